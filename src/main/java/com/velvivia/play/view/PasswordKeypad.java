/*
 * Builds, all in code, a row of six boxes above a grid of keys in four rows of three. Every key
 * click goes through press, which edits mPassword and shows a dot in one box per entered digit.
 * When the sixth digit lands, press clears its state before passing the digits to the listener.
 * The blank key gets no click listener, so it does nothing.
 */
package com.velvivia.play.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six password boxes over a digit keypad; the sixth digit hands the password to the listener.
 */
class PasswordKeypad extends LinearLayout {

    interface OnInputFinishListener {
        void onInputFinish(String password);
    }

    private static final String DELETE = "删除";
    /**
     * Keys are laid out three per row in this order, giving rows 1-3, 4-6, 7-9 and then blank, 0,
     * delete.
     */
    private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE };

    /**
     * The array length, six, is both the number of boxes and the password length that press waits
     * for.
     */
    private final TextView[] mBoxes = new TextView[6];
    private final StringBuilder mPassword = new StringBuilder();
    private final OnInputFinishListener mListener;

    PasswordKeypad(Context context, OnInputFinishListener listener) {
        super(context);
        mListener = listener;
        setOrientation(VERTICAL);
        // This is 44 dp in pixels, for example 132 px at density 3. It is used as both the box
        // height and the key row height.
        int unit = (int) (44 * getResources().getDisplayMetrics().density);
        LinearLayout boxes = new LinearLayout(context);
        for (int i = 0; i < mBoxes.length; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(1, Color.GRAY);
            mBoxes[i] = new TextView(context);
            mBoxes[i].setGravity(Gravity.CENTER);
            mBoxes[i].setTextColor(Color.BLACK);
            mBoxes[i].setBackground(border);
            boxes.addView(mBoxes[i], new LayoutParams(0, unit, 1f));
        }
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts every third key. row is never null when used, because i = 0 opens
            // the first row.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, unit));
            }
            final String key = KEYS[i];
            TextView keyView = new TextView(context);
            keyView.setText(key);
            keyView.setGravity(Gravity.CENTER);
            keyView.setTextColor(Color.BLACK);
            if (key.length() > 0) {
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        press(key);
                    }
                });
            }
            row.addView(keyView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private void press(String key) {
        // Delete on an empty password does nothing, and digits beyond six are dropped.
        if (DELETE.equals(key)) {
            if (mPassword.length() > 0) {
                mPassword.deleteCharAt(mPassword.length() - 1);
            }
        } else if (mPassword.length() < mBoxes.length) {
            mPassword.append(key);
        }
        for (int i = 0; i < mBoxes.length; i++) {
            mBoxes[i].setText(i < mPassword.length() ? "●" : "");
        }
        // Input goes on only when a digit has just filled the sixth box; delete always leaves at
        // most five digits.
        if (DELETE.equals(key) || mPassword.length() < mBoxes.length) {
            return;
        }
        // The digits are copied and the keypad is cleared before the callback, so the listener
        // gets the digits while the keypad is already empty for another try.
        String password = mPassword.toString();
        clear();
        mListener.onInputFinish(password);
    }

    void clear() {
        mPassword.setLength(0);
        for (TextView box : mBoxes) {
            box.setText("");
        }
    }
}

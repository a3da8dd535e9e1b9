/*
 * getInstance builds the payment panel in code. It has a title row with a cancel label, the amount
 * and balance formatted through PriceUtil.formatPrice, and a PasswordKeypad. The caller places the
 * view from getView. A tap on cancel calls onCancelPay, and the sixth password digit calls
 * onSurePay with the six digits.
 */
package com.velvivia.play.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvivia.play.util.PriceUtil;

/**
 * The payment panel: amount and balance over a six-digit password keypad.
 */
public class PayPasswordView {

    public interface OnPayListener {
        void onSurePay(String password);

        void onCancelPay();
    }

    private final LinearLayout mView;

    private PayPasswordView(String money, String balance, Context context, final OnPayListener listener) {
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(Color.WHITE);
        // 12 dp in pixels, used as padding on all four sides of the panel.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, padding, padding, padding);
        LinearLayout title = new LinearLayout(context);
        TextView cancel = label(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelPay();
            }
        });
        title.addView(cancel);
        // Zero width with weight 1 lets the title take the rest of the row after the cancel label.
        title.addView(label(context, "请输入支付密码"), new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mView.addView(title);
        mView.addView(label(context, "支付金额：" + PriceUtil.formatPrice(money)));
        mView.addView(label(context, "账户余额：" + PriceUtil.formatPrice(balance)));
        // The keypad has already cleared itself when this runs, so if the password is rejected it
        // can be typed again without a reset.
        mView.addView(new PasswordKeypad(context, new PasswordKeypad.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                listener.onSurePay(password);
            }
        }));
    }

    /**
     * Also used by ZCPasswordView: it builds black, centred text with 8 dp padding on each side.
     */
    static TextView label(Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.BLACK);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        return label;
    }

    /**
     * Every call builds a new panel with its own view and keypad.
     */
    public static PayPasswordView getInstance(String money, String balance, Context context, OnPayListener listener) {
        return new PayPasswordView(money, balance, context, listener);
    }

    public View getView() {
        return mView;
    }
}

package com.velvivia.play.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Offers a row of colour swatches, with an optional alpha slider and hex field; 确定 hands the
 * chosen colour to the listener.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] SWATCHES = { Color.BLACK, Color.DKGRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.BLUE, 0xFF9C27B0 };

    private int mColor;
    private OnColorChangedListener mListener;
    private boolean mAlphaSliderVisible;
    private boolean mHexValueEnabled;
    private View mPreview;
    private EditText mHex;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        mColor = initialColor;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlphaSliderVisible = visible;
    }

    public void setHexValueEnabled(boolean enabled) {
        mHexValueEnabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int unit = (int) (36 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(unit / 3, unit / 3, unit / 3, unit / 3);
        LinearLayout swatches = new LinearLayout(context);
        for (final int swatch : SWATCHES) {
            View view = new View(context);
            view.setBackgroundColor(swatch);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select((mColor & 0xFF000000) | (swatch & 0xFFFFFF));
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(unit, unit);
            params.setMargins(2, 2, 2, 2);
            swatches.addView(view, params);
        }
        root.addView(swatches);
        mPreview = new View(context);
        root.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, unit / 2));
        if (mAlphaSliderVisible) {
            SeekBar alpha = new SeekBar(context);
            alpha.setMax(255);
            alpha.setProgress(Color.alpha(mColor));
            alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    select((progress << 24) | (mColor & 0xFFFFFF));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(alpha);
        }
        if (mHexValueEnabled) {
            mHex = new EditText(context);
            mHex.setSingleLine(true);
            root.addView(mHex);
        }
        TextView ok = new TextView(context);
        ok.setText("确定");
        ok.setPadding(unit / 3, unit / 3, unit / 3, unit / 3);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHex != null) {
                    try {
                        mColor = Color.parseColor(mHex.getText().toString().trim());
                    } catch (IllegalArgumentException e) {
                        mHex.setError("#AARRGGBB");
                        return;
                    }
                }
                if (mListener != null) {
                    mListener.onColorChanged(mColor);
                }
                dismiss();
            }
        });
        root.addView(ok);
        setContentView(root);
        select(mColor);
    }

    private void select(int color) {
        mColor = color;
        mPreview.setBackgroundColor(color);
        if (mHex != null) {
            mHex.setText(String.format("#%08X", color));
        }
    }
}

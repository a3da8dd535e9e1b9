/*
 * Asks for a price in a text field. Confirm validates the text and posts it as UPDATE_PRICE on
 * EventBus, while cancel simply closes. The views are bound in onCreate, so the click handling and
 * validation depend on onCreate having run.
 */
package com.velvivia.play.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

/**
 * Desc:修改价格
 */
public class UpdatePriceDialog extends Dialog implements View.OnClickListener {

    public static final String TAG = "AssessDialog";

    private TextView tvCancel;
    private TextView tvConfirm;
    private EditText etContent;

    /**
     * Overwritten on every confirm with the trimmed text from the field.
     */
    private String content;

    public UpdatePriceDialog(Context context) {
        super(context, R.style.AssessDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_price);
        init();
    }

    private void init() {
        tvCancel = (TextView) findViewById(R.id.advice_tv_cancel);
        tvCancel.setOnClickListener(this);
        tvConfirm = (TextView) findViewById(R.id.advice_tv_confirm);
        tvConfirm.setOnClickListener(this);
        etContent = (EditText) findViewById(R.id.advice_tv_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advice_tv_confirm:
                update();
                break;
            case R.id.advice_tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Rejects empty input, text that is not a number and any value equal to zero, so "0.00" is
     * rejected too. Otherwise it posts the trimmed text itself, not the parsed number, and closes.
     */
    private void update() {
        content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            // On error the field takes focus and shows a message, and the dialog stays open so the
            // user can correct it.
            etContent.requestFocus();
            etContent.setError("价格不能为空");
        } else {
            try {
                // Comparing the parsed double with 0 catches every zero spelling, such as "0",
                // "0.0" or "00".
                if (Double.parseDouble(content) == 0) {
                    etContent.requestFocus();
                    etContent.setError("价格不能为0");
                } else {
                    EventBus.getDefault().post(EventType.UPDATE_PRICE.setObject(content));
                    dismiss();
                }
            } catch (NumberFormatException e) {
                etContent.requestFocus();
                etContent.setError("请输入正确的价格");
            }
        }
    }
}

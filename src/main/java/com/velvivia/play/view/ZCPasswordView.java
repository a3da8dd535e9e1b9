/*
 * Built like PayPasswordView's panel and using its label helper, with a radio group for the
 * channel and an account field between the amount and the keypad. The radio buttons' ids are
 * passed as the channel type, and the first button starts checked. On the sixth password digit the
 * account text is trimmed. If it is empty, a toast asks for it and the digits are dropped;
 * otherwise onSurePay receives the password, channel and account.
 */
package com.velvivia.play.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivia.play.util.PriceUtil;

/**
 * The transfer-out panel: channel (1 支付宝, 2 微信, 3 银行卡), receiving account and a six-digit
 * password keypad.
 */
public class ZCPasswordView {

    public interface OnZFListener {
        void onSurePay(String password, int type, String userName);

        void onCancelPay();
    }

    private static final String[] CHANNELS = { "支付宝", "微信", "银行卡" };

    private final LinearLayout mView;

    private ZCPasswordView(String money, final Context context, final OnZFListener listener) {
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(Color.WHITE);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, padding, padding, padding);
        LinearLayout title = new LinearLayout(context);
        TextView cancel = PayPasswordView.label(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelPay();
            }
        });
        title.addView(cancel);
        title.addView(PayPasswordView.label(context, "请输入支付密码"), new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mView.addView(title);
        mView.addView(PayPasswordView.label(context, "转出金额：" + PriceUtil.formatPrice(money)));
        final RadioGroup channels = new RadioGroup(context);
        channels.setOrientation(RadioGroup.HORIZONTAL);
        for (int i = 0; i < CHANNELS.length; i++) {
            RadioButton channel = new RadioButton(context);
            // Ids 1 to 3 follow the order of CHANNELS, so getCheckedRadioButtonId returns the
            // channel code directly.
            channel.setId(i + 1);
            channel.setText(CHANNELS[i]);
            channels.addView(channel);
        }
        // Checks id 1, the first channel, so the checked id is not -1 even if the user never taps
        // a channel.
        channels.check(1);
        mView.addView(channels);
        final EditText account = new EditText(context);
        account.setHint("请输入收款账号");
        account.setSingleLine(true);
        mView.addView(account);
        mView.addView(new PasswordKeypad(context, new PasswordKeypad.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                String userName = account.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    // The keypad has already cleared itself, so after filling in the account the
                    // user types all six digits again.
                    Toast.makeText(context, "请输入收款账号", Toast.LENGTH_SHORT).show();
                } else {
                    listener.onSurePay(password, channels.getCheckedRadioButtonId(), userName);
                }
            }
        }));
    }

    public static ZCPasswordView getInstance(String money, Context context, OnZFListener listener) {
        return new ZCPasswordView(money, context, listener);
    }

    public View getView() {
        return mView;
    }
}

/*
 * Payment dialog that shows an amount and two pay buttons whose click handlers come from the
 * caller, plus a close icon that dismisses it. The int amount passed to the constructor is turned
 * into a string and formatted by PriceUtil.formatPrice. init attaches the pay listeners once
 * during onCreate, so both setters must be called before the dialog is first shown; later calls do
 * not reach the buttons.
 */
package com.velvivia.play.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.util.PriceUtil;

public class ZRDialog extends Dialog implements View.OnClickListener {

    private View.OnClickListener mZFBOnClickListener;
    private View.OnClickListener mWXOnClickListener;
    private int money=0;

    public ZRDialog(Context context, int money) {
        super(context, R.style.PayDialog);
        this.money=money;
    }

    public void setZFBOnClickListener(View.OnClickListener onClickListener) {
        mZFBOnClickListener = onClickListener;
    }

    public void setWXOnClickListener(View.OnClickListener onClickListener) {
        mWXOnClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_zr);
        init();
    }

    private void init() {
        TextView tvMoney= (TextView) findViewById(R.id.zr_money);
        // The int is concatenated with "" to form the string that formatPrice takes.
        tvMoney.setText(PriceUtil.formatPrice(money+""));
        //关闭按钮
        findViewById(R.id.zr_iv_x).setOnClickListener(this);
        //支付宝支付
        findViewById(R.id.zr_btn_zfb).setOnClickListener(mZFBOnClickListener);
        //微信支付
        findViewById(R.id.zr_btn_wx).setOnClickListener(mWXOnClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the close icon is routed to this class; the pay buttons use the caller's
            // listeners.
            case R.id.zr_iv_x:
                dismiss();
                break;
        }
    }
}

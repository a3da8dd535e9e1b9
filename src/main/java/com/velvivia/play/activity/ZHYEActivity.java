/*
 * Shows the signed-in user's account balance and lets them move money in or out of it by an amount
 * chosen from nine radio buttons spread over three groups. The balance is held as a numeric string
 * in MyApplication.money and copied to the "login_money" preference and to tvMoney on every
 * change. The chosen amount lives in the money field and is shared by the top-up dialog, the
 * withdrawal password view, both server requests and the payment result handler. A top-up runs as
 * onClick, then ZRDialog, then ping posting pay/pay_order, then payForPing starting a payment
 * activity, then onActivityResult with request code 101. A withdrawal runs as onClick, then the
 * password view, then zhuanchu posting order/user_out_order.
 */
package com.velvivia.play.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.dialog.ZRDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.DialogWidget;
import com.velvivia.play.view.ZCPasswordView;
import com.velvivia.play.vo.zdw.AccountBalanceBean;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZHYEActivity extends BaseActivity {

    /**
     * The three groups act as one nine-option selector: checking a button in one group clears the
     * other two in MyRadioGroupOnCheckedChangedListener.
     */
    private RadioGroup radioGroup1;
    private RadioGroup radioGroup2;
    private RadioGroup radioGroup3;

    private TextView tvMoney;

    private DialogWidget mDialogWidget;

    /**
     * Set while the listener clears the other groups, so the listener calls those clears set off
     * return at once instead of changing money.
     */
    private Boolean clearingGroups = false;

    /**
     * Currently selected amount in whole units; it starts at 100, the value the first option sets.
     */
    private int money = 100;

    public static void startZHYEActivity(Context context) {
        Intent intent = new Intent(context, ZHYEActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhye);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        // Hides the action bar's right button, which this screen does not use.
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);

        setTitle("账户余额");

        tvMoney = (TextView) findViewById(R.id.yue_tv_money);

        // The request is asynchronous, so the next lines first show the cached
        // MyApplication.money; the callback overwrites it when a reply with err 1 arrives.
        getAccountBalance();

        SharedPreferencesUtil.set("login_money", MyApplication.money);
        tvMoney.setText(PriceUtil.formatPrice(MyApplication.money));

        radioGroup1 = (RadioGroup) findViewById(R.id.yue_rb_select1);
        radioGroup1.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());

        radioGroup2 = (RadioGroup) findViewById(R.id.yue_rb_select2);
        radioGroup2.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());

        radioGroup3 = (RadioGroup) findViewById(R.id.yue_rb_select3);
        radioGroup3.setOnCheckedChangeListener(new MyRadioGroupOnCheckedChangedListener());

        // When payPasstype is anything other than 1, the text of the yue_yv_key label is emptied.
        if(MyApplication.payPasstype != 1) {
            ((TextView)findViewById(R.id.yue_yv_key)).setText("");
        }
    }

    class MyRadioGroupOnCheckedChangedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Example: the user checks a button in radioGroup2, so the flag is set and groups 1
            // and 3 are cleared. Their nested callbacks see the flag and do nothing. The flag is
            // reset, and a checkedId of yue_rb_select22 then sets money to 1000.
            if(!clearingGroups) {
                clearingGroups = true;
                if(group == radioGroup1) {
                    radioGroup2.clearCheck();
                    radioGroup3.clearCheck();
                } else if (group == radioGroup2) {
                    radioGroup1.clearCheck();
                    radioGroup3.clearCheck();
                } else if (group == radioGroup3) {
                    radioGroup1.clearCheck();
                    radioGroup2.clearCheck();
                }
                clearingGroups = false;
                // A checkedId that matches no case, such as -1 from a cleared group, leaves money
                // unchanged.
                switch (checkedId) {
                    case R.id.yue_rb_select11:
                        money = 100;
                        break;
                    case R.id.yue_rb_select12:
                        money = 300;
                        break;
                    case R.id.yue_rb_select13:
                        money = 500;
                        break;
                    case R.id.yue_rb_select21:
                        money = 800;
                        break;
                    case R.id.yue_rb_select22:
                        money = 1000;
                        break;
                    case R.id.yue_rb_select23:
                        money = 1500;
                        break;
                    case R.id.yue_rb_select31:
                        money = 2000;
                        break;
                    case R.id.yue_rb_select32:
                        money = 3000;
                        break;
                    case R.id.yue_rb_select33:
                        money = 5000;
                        break;
                }
            }
        }
    }

    /**
     * Builds the GET query by hand from the login id and the token stored in preferences, then
     * updates the balance from the reply.
     */
    private void getAccountBalance(){

        HttpUtils httpUtils=new HttpUtils();
        StringBuffer sb=new StringBuffer();
        //将请求参数以name=value的格式，其中参数名与参数名的值之间加&来连接
        sb.append("userId").append("=").append(String.valueOf(MyApplication.loginId)).append("&")
                .append("token").append("=").append(SharedPreferencesUtil.get("login_token", ""));
        String url="http://server.example/lv/user/user_money?"+sb.toString();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures are only printed, so the label keeps the cached balance.
                System.out.println(error);
                System.out.println(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result=responseInfo.result;
                Gson gson=new Gson();
                AccountBalanceBean serverResult=gson.fromJson(result, AccountBalanceBean.class);
                // err is a numeric string; only 1 updates the balance, and every other code is
                // ignored.
                switch (Integer.parseInt(serverResult.err)) {
                    case 1:
                        MyApplication.money = serverResult.result.money;
                        SharedPreferencesUtil.set("login_money", MyApplication.money);
                        tvMoney.setText(PriceUtil.formatPrice(MyApplication.money));
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yue_rl_password:
                UpPayPsdActivity.startUpPayPsdActivity(this);
                break;
            case R.id.zhye_btn_zhuanchu:
                // The dialog content comes from getDecorViewDialog, built with the current amount;
                // its callbacks dismiss the dialog and null this field.
                mDialogWidget = new DialogWidget(this,
                        getDecorViewDialog());
                mDialogWidget.show();
                break;
            case R.id.zhye_btn_mingxi:
                MoneyOrderActivity.startMoneyOrderActivity(this);
                break;
            case R.id.zhye_btn_zhuanru:
                // The dialog gets the current amount. Its two buttons pass channel "2" or "1" to
                // ping, and that value is reused later by payForPing to pick the payment activity.
                final ZRDialog zr = new ZRDialog(ZHYEActivity.this, money);
                zr.setWXOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ping("2");
                        zr.dismiss();
                    }
                });
                zr.setZFBOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ping("1");
                        zr.dismiss();
                    }
                });
                zr.show();
                break;
        }
    }

    /**
     * Asks the server to create a payment order for the selected amount; type is the channel code,
     * sent as "type" and passed on to payForPing.
     */
    private void ping(final String type){

        // Each branch of the err switch and both onFailure overrides close this progress dialog.
        ProgressDialogUtil.show(this,false);

        RequestParams params=new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("money", money);
        params.put("type", type);

        HttpUtil.getInstance().post("pay/pay_order", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                try {
                    // err 1 sends the "result" object, turned back into a string, as charge data
                    // to payForPing. err 500 shows FZZDialog, and any other code shows the
                    // server's errMsg.
                    switch (jsonObject.getInt("err")) {
                        case 1:
                            ProgressDialogUtil.close();
                            JSONObject ping = jsonObject.getJSONObject("result");
                            payForPing(type, ping.toString());
                            break;
                        case 500:
                            ProgressDialogUtil.close();
                            FZZDialog.newInstance(ZHYEActivity.this).show();
                            break;
                        default:
                            ProgressDialogUtil.close();
                            ToastUtil.showToast(jsonObject.getString("errMsg"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                ProgressDialogUtil.close();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressDialogUtil.close();
            }

            // Only delegates to the base handler.
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            // Only delegates to the base handler.
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Picks the payment activity by channel. "1" and "3" target the pingplusplus PaymentActivity,
     * and "2" targets the app's own wxapi.WXPayEntryActivity. "3" also calls
     * UPPayAssistEx.installUPPayPlugin. Any other channel leaves componentName null.
     */
    private void payForPing(String channel, String data) {
        Intent intent = new Intent();
        String packageName = "com.velvivia.play";
        ComponentName componentName = null;
        if("1".equals(channel)) {
            componentName = new ComponentName(packageName, "com.pingplusplus.android.PaymentActivity");
        }
        if("2".equals(channel)) {
            componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        }
        if("3".equals(channel)) {
            componentName = new ComponentName(packageName, "com.pingplusplus.android.PaymentActivity");
            UPPayAssistEx.installUPPayPlugin(this);
        }
        intent.setComponent(componentName);
        // The charge JSON from pay/pay_order is passed under this extra key.
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
        // Request code 101 is the only code onActivityResult handles.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if(resultCode==RESULT_OK){
                    // The payment activity reports its outcome in the "pay_result" extra; only
                    // "success" credits the balance.
                    if(data.getExtras().getString("pay_result").equals("success"))
                    {
                        // The balance string is parsed as an integer and the selected amount
                        // added. For example, "1200" with money 300 becomes "1500".
                        MyApplication.money = (Integer.parseInt(MyApplication.money) + money)+"";
                        SharedPreferencesUtil.set("login_money", MyApplication.money);
                        tvMoney.setText(PriceUtil.formatPrice(MyApplication.money));
                        ToastUtil.showToast("转入成功");
                    }else{
                        ToastUtil.showToast("支付失败");
                    }
                }else if(resultCode==RESULT_CANCELED){
                    // Cancellation only shows a toast; the balance stays as it was.
                    ToastUtil.showToast("支付取消");
                }
                break;
        }
    }

    /**
     * Builds the withdrawal password view with the current amount as a string. On confirm it
     * passes the password, type and userName on to zhuanchu.
     */
    private View getDecorViewDialog() {
        return ZCPasswordView.getInstance(money+"",
                this, new ZCPasswordView.OnZFListener() {
                    @Override
                    public void onSurePay(String password, int type, String userName) {
                        // Both callbacks rely on mDialogWidget having been set in onClick before
                        // this view was shown; it is dismissed and then dropped.
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        zhuanchu(password, type, userName);
                    }

                    @Override
                    public void onCancelPay() {
                        mDialogWidget.dismiss();
                        mDialogWidget = null;
                        Toast.makeText(getApplicationContext(), "转出取消", Toast.LENGTH_SHORT).show();
                    }
                }).getView();
    }

    /**
     * Posts a withdrawal order for the selected amount with the entered payment password; userName
     * is sent as bankCard.
     */
    protected void zhuanchu(final String password, final int type, final String userName) {

        ProgressDialogUtil.show(this,false);

        RequestParams params=new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("money", money);
        params.put("type", type);
        params.put("payPass",password);
        params.put("bankCard",userName);

        HttpUtil.getInstance().post("order/user_out_order", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject jsonObject) {
                super.onSuccess(statusCode, headers, jsonObject);
                try {
                    switch (jsonObject.getInt("err")) {
                        case 1:
                            ProgressDialogUtil.close();
                            // On success the server's errMsg is still shown to the user.
                            ToastUtil.showToast(jsonObject.getString("errMsg"));
                            // Subtracts the amount from the balance string. For example, "1500"
                            // with money 500 becomes "1000", which is then saved and shown.
                            MyApplication.money = (Integer.parseInt(MyApplication.money) - money)+"";
                            SharedPreferencesUtil.set("login_money", MyApplication.money);
                            tvMoney.setText(PriceUtil.formatPrice(MyApplication.money));
                            break;
                        case 500:
                            ProgressDialogUtil.close();
                            FZZDialog.newInstance(ZHYEActivity.this).show();
                            break;
                        default:
                            ProgressDialogUtil.close();
                            ToastUtil.showToast(jsonObject.getString("errMsg"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // Both failure callbacks only close the progress dialog; no message is shown and
                // the balance is left unchanged.
                ProgressDialogUtil.close();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressDialogUtil.close();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Only delegates to the base handler.
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onFinish() {
                // Only delegates to the base handler.
                super.onFinish();
            }
        });

    }
}

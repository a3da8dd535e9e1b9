/*
 * Runs a visa order screen in one of two modes picked by the launching intent. With no order id it
 * is an entry form: the date arrives as an event-bus message, the country from a picker activity,
 * and the count and remark are read from the inputs when the button is pressed, then posted as a
 * new order. With an order id it loads that order from the server, fills and locks the fields, and
 * turns the button into a cancel action or hides it. A successful submit or cancel posts
 * ORDER_REFRESH on the event bus and closes the screen.
 */
package com.velvivia.play.activity.zdw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BaseActivity;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.activity.SelectCityOrLanguageActivity;
import com.velvivia.play.dialog.PopRQDialog;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.zdw.OrderDetailResult;
import com.velvivia.play.vo.zdw.ServerResultBean;

import de.greenrobot.event.EventBus;

public class CustomVISAOrderActivity extends BaseActivity {
    private TextView tvVisaDate;
    private TextView tvCountry;
    private EditText etNum;
    private EditText etVisaRemark;
    private Button btnPublish;
    private String country;
    /**
     * Holds the optional launch flag; only the exact value "yes" hides the button in the detail
     * mode, and null or any other value leaves the cancel action.
     */
    private String disableConfirmButton;
    /**
     * Starts as "" so that a launch without the extra is taken as the new-order mode by the
     * TextUtils.isEmpty check.
     */
    private String orderId = "";

    /**
     * Only set by the ORDER_NEWS_VISA_TIME event, so it stays null and is sent as such if no date
     * was ever chosen.
     */
    private String fromTime;
    /**
     * Captured from the inputs at the moment the button is pressed, not on every edit.
     */
    private String num;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_order);

        // Registered here and unregistered in onDestroy; onEventMainThread receives the chosen
        // date only while registered.
        EventBus.getDefault().register(this);
        // Must run before getIntentParams, which attaches a listener to btnPublish and would find
        // it null otherwise.
        initViews();
        getIntentParams();

    }

    /**
     * Chooses the mode: an empty or absent order id makes the button a submit action, a non-empty
     * one starts the detail load, which later rewires the button in setData.
     */
    private void getIntentParams() {
        Intent intents = getIntent();
        if (intents.hasExtra("orderId")) {
            orderId = intents.getExtras().getString("orderId");

        }
        if (TextUtils.isEmpty(orderId)) {
            btnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    num = etNum.getText().toString();
                    remark = etVisaRemark.getText().toString();
                    // An empty login id sends the user to the login screen instead of submitting;
                    // the typed values stay in the fields.
                    if (TextUtils.isEmpty(MyApplication.loginId)) {
                        LoginIndexActivity.startLoginIndexActivity(CustomVISAOrderActivity.this);
                    } else {
                        submitOrder();
                    }
                }
            });
        } else {
            if (intents.hasExtra("disableConfirmButton")) {
                disableConfirmButton = intents.getExtras().getString("disableConfirmButton");
            }

            // The progress dialog opened here is closed by both callbacks of getOrderFromServer.
            ProgressDialogUtil.show(mActivity, false);
            getOrderFromServer();
        }
    }


    /**
     * Fetches one order by GET with the user id, stored token and order id in the query string,
     * then hands a successful result to setData.
     */
    private void getOrderFromServer() {
        HttpUtils utils = new HttpUtils();

        StringBuilder sb = new StringBuilder();
        sb.append("userId=").append(MyApplication.loginId)
                .append("&token=").append(SharedPreferencesUtil.get("login_token", ""))
                .append("&orderId=").append(orderId);
        System.out.println("---->http://api.example/lv/order/order_detail?orderId=" + orderId);
        utils.send(HttpRequest.HttpMethod.GET,
                "http://api.example/lv/order/order_detail?" + sb.toString(),
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastUtil.showToast("网络不好");
                        ProgressDialogUtil.close();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.i("aaavv", result);

                        Gson gson = new Gson();
                        // Removes every `"":[],` sequence from the raw text before Gson parses it.
                        result = result.replace("\"\":[],", "");
                        OrderDetailResult fromJson = gson.fromJson(result, OrderDetailResult.class);
                        // An err of 1 is treated as success; every other code only shows the
                        // server's errMsg and leaves the fields unchanged.
                        switch (Integer.parseInt(fromJson.err)) {
                            case 1:
                                setData(fromJson);
                                break;

                            default:
                                ToastUtil.showToast(fromJson.errMsg);
                                break;
                        }
                        ProgressDialogUtil.close();
                    }
                });
    }

    /**
     * Posts the same user id, token and order id as form fields; on failure the screen stays open
     * and nothing is refreshed.
     */
    protected void cancelOrder() {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", MyApplication.loginId);
        params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
        params.addBodyParameter("orderId", orderId);

        utils.send(HttpRequest.HttpMethod.POST,
                "http://api.example/lv/order/delete_order",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        ToastUtil.showToast("网络不好..");
                        Log.i("aaavv", "" + exception);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        ServerResultBean fromJson = new Gson().fromJson(responseInfo.result, ServerResultBean.class);
                        switch (Integer.parseInt(fromJson.err)) {
                            case 1:
                                ToastUtil.showToast(fromJson.errMsg);
                                // Other screens listening for ORDER_REFRESH can reload their order
                                // lists before this one finishes.
                                EventBus.getDefault().post(EventType.ORDER_REFRESH);
                                finish();
                                break;
                            default:
                                ToastUtil.showToast(fromJson.errMsg);
                                break;
                        }
                    }
                });
    }

    /**
     * 填写数据
     *
     * @param fromJson
     */
    protected void setData(OrderDetailResult fromJson) {
        OrderDetailResult.ListOrder list = fromJson.result.list;
        tvVisaDate.setText(list.fromTime);
        etNum.setText(list.num);
        etVisaRemark.setText(list.remark);
        tvCountry.setText(list.country);

        // Disabling all four views makes the loaded order read-only, so the detail mode never
        // feeds edits back into a request.
        tvVisaDate.setEnabled(false);
        etNum.setEnabled(false);
        etVisaRemark.setEnabled(false);
        tvCountry.setEnabled(false);

        if (disableConfirmButton!=null&&disableConfirmButton.equals("yes")){
            btnPublish.setVisibility(View.GONE);
        }else {
            // The button that submitted in the new-order mode is reused here: its text changes and
            // its listener is replaced so a press cancels this order.
            btnPublish.setText("取消订单");
            btnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder();
                }
            });
        }


    }

    /**
     * Opens the blank form; no extras means orderId stays "".
     */
    public static void startCustomVISAOrderActivity(Context ctx) {
        Intent intent = new Intent(ctx, CustomVISAOrderActivity.class);
        ctx.startActivity(intent);
    }

    public static void startCustomVISAOrderActivity(Context ctx, String orderId) {
        Intent intent = new Intent(ctx, CustomVISAOrderActivity.class);
        intent.putExtra("orderId", orderId);
        Log.i("aaavv", "id--->" + orderId);
        ctx.startActivity(intent);
    }

    /**
     * Same as the two-argument overload, plus the flag that setData checks against "yes" to hide
     * the button.
     */
    public static void startCustomVISAOrderActivity(Context ctx, String orderId, String disableConfirmButton) {
        Intent intent = new Intent(ctx, CustomVISAOrderActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("disableConfirmButton", disableConfirmButton);
        Log.i("aaavv", "id--->" + orderId);
        ctx.startActivity(intent);
    }

    private void initViews() {
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
        TextView tvTitle = (TextView) findViewById(R.id.actionbar_layout_tv_title);
        tvTitle.setText("签证");
        tvTitle.setTextColor(getResources().getColor(R.color.rb_screenig_selecotr));

        tvVisaDate = (TextView) findViewById(R.id.tv_visa_date);
        etNum = (EditText) findViewById(R.id.et_num);
        etVisaRemark = (EditText) findViewById(R.id.et_visa_remark);
        tvCountry = (TextView) findViewById(R.id.tv_visa_country);
        btnPublish = (Button) findViewById(R.id.btn_pubish_visa_order);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The date picker reports back through the event bus, not through a return value; see
            // onEventMainThread.
            case R.id.tv_visa_date:
                PopRQDialog dialog = new PopRQDialog(this);
                dialog.showDialog(6);
                break;
            case R.id.tv_visa_country:
                // Request code 4023 must match the case in onActivityResult, which reads the
                // picked name.
                SelectCityOrLanguageActivity.startSelectAddressActivityForResult(this, "", 4023);
                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4023:
                // A cancelled picker or a result without "name" leaves the previous country in
                // place.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("name")) {
                    country = data.getStringExtra("name");
                    tvCountry.setText(country);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Posts the new order using fromTime and country from their asynchronous sources and num and
     * remark captured at click time; success refreshes listeners and finishes, any other err only
     * shows errMsg.
     */
    private void submitOrder() {
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", MyApplication.loginId);
        params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
        params.addBodyParameter("fromTime", fromTime);
        params.addBodyParameter("country", country);
        params.addBodyParameter("num", num);
        params.addBodyParameter("remark", remark);

        utils.send(HttpRequest.HttpMethod.POST, "http://api.example/lv/order/embassy_order", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String message) {
                ToastUtil.showToast("网络不好");
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String resultStr = info.result;
                Gson gson = new Gson();
                ServerResultBean result = gson.fromJson(resultStr, ServerResultBean.class);
                switch (Integer.parseInt(result.err)) {
                    case 1:
                        ToastUtil.showToast(result.errMsg);
                        EventBus.getDefault().post(EventType.ORDER_REFRESH);
                        finish();
                        break;
                    default:
                        ToastUtil.showToast(result.errMsg);
                        break;
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to, or holding
        // on to, a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(EventType eventType) {
        switch (eventType) {
            // The event's object is both shown and stored, so the displayed date and the submitted
            // fromTime stay equal.
            case ORDER_NEWS_VISA_TIME:
                tvVisaDate.setText(eventType.getObject().toString());
                fromTime = eventType.getObject().toString();
                break;

            default:
                break;
        }
    }
}

/*
 * Shows a custom trip form that either creates a new trip order or displays an existing one
 * read-only with an option to cancel it. The launch extras decide the mode: with no orderId the
 * user picks dates, a country-city destination and a traffic mode, and the publish button posts
 * them. With an orderId the order is fetched, setData fills and locks the form, and the button
 * either cancels the order or is hidden. Dates arrive as EventBus events, the destination as an
 * activity result and traffic from the radio group, all held in fields until publishOrder reads
 * them. A successful publish or cancel posts ORDER_REFRESH and closes the screen.
 */
package com.velvivia.play.activity.zdw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.velvivia.play.activity.CountryCityActivity;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.dialog.PopRQDialog;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.zdw.OrderDetailResult;
import com.velvivia.play.vo.zdw.SearchResultInfo;
import com.velvivia.play.vo.zdw.ServerResultBean;

import de.greenrobot.event.EventBus;

/**
 * 定制旅游
 */
public class CustomTourismActivity extends BaseActivity {

    private EditText etRemark;
    private TextView tvCityCounty;
    private TextView tvStartDate;
    private TextView tvTitle;

    /*旅游时间的结束时间*/
    private TextView tvEndDate;
    /*1为徒步，2为驾车，3为大巴*/
    private int traffic = 1;
    private RadioGroup rgTraffic;

    /**
     * Form values sent by publishOrder: fromTime and endTime are set only in onEventMainThread,
     * country and city only in onActivityResult, and remark is read from etRemark when the publish
     * button is clicked.
     */
    private String fromTime;
    private String endTime;
    private String country;
    private String city;
    private String remark;
    private Button btnPublish;

    /**
     * When non-empty, the screen shows an existing order read-only instead of a blank form; it is
     * set only in getIntentParams.
     */
    private String orderId;//订单id（可选）
    private String disableConfirmButton;//"yes"-隐藏底部按钮

    /**
     * Opens a blank form for a new trip order.
     */
    public static void startCustomTourismActivity(Context ctx) {
        Intent intent = new Intent(ctx, CustomTourismActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Opens the saved order with this id, and the bottom button becomes a cancel-order button.
     */
    public static void startCustomTourismActivity(Context ctx, String orderId) {
        Intent intent = new Intent(ctx, CustomTourismActivity.class);
        intent.putExtra("orderId", orderId);
        ctx.startActivity(intent);
    }

    /**
     * Passing "yes" as the third argument hides the bottom button entirely; any other value
     * behaves like the two-argument form.
     */
    public static void startCustomTourismActivity(Context ctx, String orderId, String disableConfirmButton) {
        Intent intent = new Intent(ctx, CustomTourismActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("disableConfirmButton", disableConfirmButton);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tourism);
        // initViews must run first: it binds the views that setData fills and registers with
        // EventBus, which onDestroy undoes.
        initViews();
        getIntentParams();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the extras. disableConfirmButton is read only when an orderId is present, so without
     * an id it stays null and the new-order form is shown. The progress dialog shown here is
     * closed by either callback of getOrderFromServer.
     */
    private void getIntentParams() {
        Intent intents = getIntent();
        if (intents.hasExtra("orderId")) {
            orderId = intents.getExtras().getString("orderId");
        }
        if (!TextUtils.isEmpty(orderId)) {
            if (intents.hasExtra("disableConfirmButton")) {
                disableConfirmButton = intents.getExtras().getString("disableConfirmButton");
            }
            getOrderFromServer();
            ProgressDialogUtil.show(mActivity, false);
        }
    }

    /**
     * Fetches one order by GET, sending the user id, the stored login token and orderId in the
     * query string. A reply whose err is 1 is rendered by setData, and any other err shows errMsg
     * as a toast. Both success and failure close the progress dialog opened in getIntentParams.
     */
    public void getOrderFromServer() {
        HttpUtils utils = new HttpUtils();
        StringBuilder sb = new StringBuilder();
        sb.append("userId=").append(MyApplication.loginId).append("&token=").append(SharedPreferencesUtil.get("login_token", "")).append("&orderId=").append(orderId);
        utils.send(HttpRequest.HttpMethod.GET, "http://api.example/lv/order/order_detail?" + sb.toString(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtil.showToast("网络不好");
                ProgressDialogUtil.close();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                /*数据解析*/
                String result = responseInfo.result.replace("\"list\":[],", "");
                // The replace above removes an empty "list" array together with its trailing
                // comma, so Gson is not handed an empty array where OrderDetailResult expects an
                // object.
                OrderDetailResult order = new Gson().fromJson(result, OrderDetailResult.class);

                switch (Integer.parseInt(order.err)) {
                    case 1:
                        setData(order);
                        break;
                    default:
                        ToastUtil.showToast(order.errMsg);
                        break;
                }
                ProgressDialogUtil.close();
            }
        });
    }

    /*加载数据*/
    protected void setData(OrderDetailResult order) {
        // Fills the form from a fetched order and locks it. The date rows, the destination row,
        // the remark and, through setRadioButton, the traffic buttons are all disabled, so nothing
        // on screen can be edited.
        Log.i("aaavv", "lv--->" + order);

        tvTitle.setText("旅游详情");
        OrderDetailResult.ListOrder list = order.result.list;
        etRemark.setText(list.remark);
        tvCityCounty.setText(list.country + "-" + list.city);
        tvStartDate.setText(list.fromTime);
        tvEndDate.setText(list.endTime);

        findViewById(R.id.ll_bengin_time).setEnabled(false);
        findViewById(R.id.ll_end_time).setEnabled(false);
        findViewById(R.id.ll_selector_destination).setEnabled(false);
        etRemark.setEnabled(false);

        setRadioButton(order);


        // Only the exact string "yes" hides the button. Otherwise the publish listener that
        // initViews attached is replaced with one that calls cancelOrder.
        if (disableConfirmButton != null && disableConfirmButton.equals("yes")) {
            btnPublish.setVisibility(View.GONE);
        } else {
            btnPublish.setText("取消订单");
            btnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder();
                }
            });
        }
    }

    /*取消订单*/
    protected void cancelOrder() {
        // POSTs the user id, token and orderId to the delete endpoint. On err 1 the screen closes
        // and ORDER_REFRESH is posted on the default EventBus for other subscribers; this
        // activity's own onEventMainThread ignores that type.
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", MyApplication.loginId);
        params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
        params.addBodyParameter("orderId", orderId);

        utils.send(HttpRequest.HttpMethod.POST, "http://api.example/lv/order/delete_order", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast("网络不好..");
                Log.i("aaavv", "" + error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                ServerResultBean fromJson = new Gson().fromJson(result, ServerResultBean.class);
                switch (Integer.parseInt(fromJson.err)) {
                    case 1:
                        ToastUtil.showToast(fromJson.errMsg);
                        finish();
                        EventBus.getDefault().post(EventType.ORDER_REFRESH);
                        break;
                    default:
                        ToastUtil.showToast(fromJson.errMsg);
                        break;
                }
            }
        });
    }

    /**
     * Maps the stored traffic code to a button: "1" picks rb_tubu, "2" picks rb_jiaoche and any
     * other value picks rb_daba. The chosen button is scaled to 1.2, setScale resets the other
     * two, and then all three are disabled. Example: traffic "2" checks rb_jiaoche and unchecks
     * rb_tubu and rb_daba.
     */
    private void setRadioButton(OrderDetailResult order) {
        String tras = order.result.list.traffic;
        // 1，2，3
        if (tras.equals("1")) {
            RadioButton rbCheck = (RadioButton) findViewById(R.id.rb_tubu);
            rbCheck.setChecked(true);
            rbCheck.setScaleX(1.2f);
            rbCheck.setScaleY(1.2f);
            setScale(R.id.rb_daba, R.id.rb_jiaoche);
        } else if (tras.equals("2")) {
            RadioButton rbCheck = (RadioButton) findViewById(R.id.rb_jiaoche);
            rbCheck.setScaleX(1.2f);
            rbCheck.setScaleY(1.2f);
            rbCheck.setChecked(true);
            setScale(R.id.rb_tubu, R.id.rb_daba);
        } else {
            RadioButton rbCheck = (RadioButton) findViewById(R.id.rb_daba);
            rbCheck.setScaleX(1.2f);
            rbCheck.setScaleY(1.2f);
            rbCheck.setChecked(true);
            setScale(R.id.rb_tubu, R.id.rb_jiaoche);
        }
        findViewById(R.id.rb_tubu).setEnabled(false);
        findViewById(R.id.rb_daba).setEnabled(false);
        findViewById(R.id.rb_jiaoche).setEnabled(false);
    }

    /*初始化视图，注册监听*/
    private void initViews() {
        // This registration pairs with the unregister in onDestroy, and picked dates arrive
        // through onEventMainThread.
        EventBus.getDefault().register(this);
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.actionbar_layout_tv_title);
        tvTitle.setText("旅游");
        tvTitle.setTextColor(getResources().getColor(R.color.rb_screenig_selecotr));
        etRemark = (EditText) findViewById(R.id.et_remark);
        tvCityCounty = (TextView) findViewById(R.id.tv_city_county);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        rgTraffic = (RadioGroup) findViewById(R.id.rg_selector_traffic);

        rgTraffic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is read back from the group. In each branch the picked button
                // grows to 1.2, setScale shrinks and unchecks the other two, and traffic takes the
                // code that publishOrder sends: rb_tubu is 1, rb_jiaoche is 2 and rb_daba is 3. An
                // id outside these three leaves traffic unchanged.
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                RadioButton rbCheck = (RadioButton) findViewById(checkedRadioButtonId);
                switch (checkedRadioButtonId) {
                    case R.id.rb_tubu:
                        rbCheck.setScaleX(1.2f);
                        rbCheck.setScaleY(1.2f);
                        setScale(R.id.rb_daba, R.id.rb_jiaoche);
                        traffic = 1;
                        break;
                    case R.id.rb_jiaoche:
                        rbCheck.setScaleX(1.2f);
                        rbCheck.setScaleY(1.2f);
                        setScale(R.id.rb_tubu, R.id.rb_daba);
                        traffic = 2;
                        break;
                    case R.id.rb_daba:
                        rbCheck.setScaleX(1.2f);
                        rbCheck.setScaleY(1.2f);
                        setScale(R.id.rb_tubu, R.id.rb_jiaoche);
                        traffic = 3;
                        break;
                }
            }
        });

        btnPublish = (Button) findViewById(R.id.btn_pubish_order);
        // initViews runs before getIntentParams, so orderId is still unset here and the publish
        // listener is always attached; for an existing order, setData replaces it later.
        if (TextUtils.isEmpty(orderId)) {
            btnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remark = etRemark.getText().toString();
                    // Without a login id the user is sent to the login screen instead of
                    // publishing; remark has already been captured either way.
                    if (TextUtils.isEmpty(MyApplication.loginId)) {
                        LoginIndexActivity.startLoginIndexActivity(CustomTourismActivity.this);
                    } else {
                        publishOrder();
                    }
                }
            });
        }
    }

    /*把其他按钮状态设置为正常*/
    protected void setScale(int firstId, int secondId) {
        // Unchecks the two given buttons and resets them to normal scale, leaving the third as the
        // only enlarged one.
        RadioButton rb1 = (RadioButton) findViewById(firstId);
        RadioButton rb2 = (RadioButton) findViewById(secondId);

        rb1.setChecked(false);
        rb2.setChecked(false);

        rb1.setScaleX(1f);
        rb1.setScaleY(1f);
        rb2.setScaleX(1f);
        rb2.setScaleY(1f);
    }

    /**
     * EventBus delivers these on the main thread. The payload's toString is both shown and stored,
     * so the stored string is exactly what publishOrder sends as fromTime or endTime.
     */
    public void onEventMainThread(EventType eventType) {
        switch (eventType) {
            case NEWS_LV_TIME:
                tvStartDate.setText(eventType.getObject().toString());
                fromTime = eventType.getObject().toString();
                break;
            case NEWS_LV_END_TIME:
                tvEndDate.setText(eventType.getObject().toString());
                this.endTime = eventType.getObject().toString();
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Each row opens its own picker; 3547 is the request code that onActivityResult matches.
        switch (view.getId()) {

            case R.id.ll_bengin_time:
                new PopRQDialog(this).showDialog(5);
                break;
            case R.id.ll_end_time:
                new PopRQDialog(this).showDialog(4);
                break;
            case R.id.ll_selector_destination:
                CountryCityActivity.startCountryCityActivityForResult(this, 3547);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 3547:
                // The picker returns one "country-city" string. For example, "Japan-Tokyo" splits
                // into country "Japan" and city "Tokyo", while the full string is shown unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    String citys = intent.getStringExtra("name");
                    String[] split = citys.split("-");
                    country = split[0];
                    city = split[1];

                    tvCityCounty.setText(citys);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * 发布订单
     */
    private void publishOrder() {
        // POSTs the collected form to the trip order endpoint, with traffic as its numeric code.
        // On err 1 the server message is shown, ORDER_REFRESH is posted and the screen closes.
        // Other codes only show errMsg, and a network failure shows a toast and logs the error, so
        // the form stays open for another try.
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();

        params.addBodyParameter("userId", MyApplication.loginId);
        params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
        params.addBodyParameter("fromTime", fromTime);
        params.addBodyParameter("endTime", endTime);
        params.addBodyParameter("country", country);
        params.addBodyParameter("city", city);
        params.addBodyParameter("traffic", String.valueOf(traffic));
        params.addBodyParameter("remark", remark);

        utils.send(HttpRequest.HttpMethod.POST, "http://api.example/lv/order/trip_order", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showToast("网络不好..");
                Log.i("aaavv", "" + error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                /*数据解析*/
                String resultStr = responseInfo.result;
                Gson gson = new Gson();
                SearchResultInfo results = gson.fromJson(resultStr, SearchResultInfo.class);

                switch (Integer.parseInt(results.err)) {
                    case 1:
                        ToastUtil.showToast(results.errMsg);
                        EventBus.getDefault().post(EventType.ORDER_REFRESH);
                        finish();
                        break;
                    default:
                        ToastUtil.showToast(results.errMsg);
                        break;
                }
            }
        });
    }

}

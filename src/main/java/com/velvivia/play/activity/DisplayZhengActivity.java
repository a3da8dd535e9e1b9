/*
 * Shows one order's details from news/new_ticket_detail and offers one action button whose
 * behaviour depends on the type extra. type 0, which is also the default when the extra is absent,
 * makes the button cancel the order through news/new_delete_order. Any other value relabels the
 * button and makes it open HFActivity with "2" and the order id, then close this screen. onCreate
 * must read the extras before calling initView, because initView picks the button label from type.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.EventType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayZhengActivity extends BaseActivity {

    private static final String TAG = "DisplayZhengActivity";

    private String orderId = "";
    /**
     * 0 selects cancel mode; any nonzero value selects reply mode, both in initView's label and in
     * onClick's branch.
     */
    private int type = 0;

    private TextView tvBeginAddress;
    private TextView tvEndAddress;
    private TextView tvBeginTime;
    private TextView tvEndTime;
    private TextView tvNum;
    private TextView btn;

    /**
     * The keys "orderId" and "type" must match the ones getIntentParams reads back.
     */
    public static void startDisplayZhengActivity(Context context, String orderId, int type) {
        Intent intent = new Intent(context, DisplayZhengActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zheng_display);

        getIntentParams();
        initView();
        getData();
    }

    /**
     * Each field is overwritten only when its extra exists, so a missing key keeps the defaults:
     * an empty orderId and type 0.
     */
    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("orderId")) {
                orderId = intent.getStringExtra("orderId");
            }
            if (intent.hasExtra("type")) {
                type = intent.getIntExtra("type", 0);
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle("订单详情");
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);

        tvBeginAddress = (TextView) findViewById(R.id.qianzheng_tv_begin_address);
        // The start location is fixed text set here; only the destination comes from the server
        // response.
        tvBeginAddress.setText("中国");
        tvEndAddress = (TextView) findViewById(R.id.qianzheng_tv_end_address);
        tvBeginTime = (TextView) findViewById(R.id.qianzheng_tv_begin_time);
        tvEndTime = (TextView) findViewById(R.id.qianzheng_tv_end_time);
        tvNum = (TextView) findViewById(R.id.qianzheng_tv_num);
        btn = (TextView) findViewById(R.id.qianzheng_btn_send);

        // Depends on getIntentParams having run first. With type 0 the button keeps its layout
        // text.
        if (type != 0) {
            btn.setText("编辑回复");
        }
    }

    /**
     * The button's action is chosen by type at click time, not when the view is bound.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qianzheng_btn_send:
                if (type == 0) {
                    cancel();
                } else {
                    // finish() follows the launch so that Back from HFActivity does not return to
                    // this detail screen.
                    HFActivity.startHFActivity(this, "2", orderId);
                    finish();
                }
                break;
        }
    }

    /**
     * Sends status as the constant "1" along with userId and orderId. Only err 1 has a branch
     * here, so any other code, 500 included, just shows errMsg as a toast. Network errors go to
     * the empty error listener.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyApplication.loginId);
        params.put("orderId", orderId);
        params.put("status", "1");

        HttpUtil.getInstance().requestGetJson("news/new_ticket_detail", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    switch (result.getInt("err")) {
                        case 1:
                            JSONObject list = result.getJSONObject("result").getJSONObject("list");

                            tvEndAddress.setText(list.getString("toCountry"));
                            // Unlike the other detail screen, num is shown with no suffix.
                            tvBeginTime.setText(list.getString("time_one"));
                            tvEndTime.setText(list.getString("time_two"));
                            tvNum.setText(list.getString("num"));

                            break;
                        default:
                            ToastUtil.showToast(result.getString("errMsg"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, false, TAG);
    }

    /**
     * Sends the same delete request as the other detail screen, but has no 500 branch: every non-1
     * err shows errMsg and closes the progress dialog. On success it posts REFRESH_ORDER and
     * finishes, as that screen does.
     */
    private void cancel() {
        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("orderId", orderId);

        HttpUtil.getInstance().post("news/new_delete_order", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.close();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                try {
                    switch (result.getInt("err")) {
                        case 1:
                            ToastUtil.showToast(result.getString("errMsg"));
                            EventBus.getDefault().post(EventType.REFRESH_ORDER);
                            ProgressDialogUtil.close();
                            finish();
                            break;
                        default:
                            ToastUtil.showToast(result.getString("errMsg"));
                            ProgressDialogUtil.close();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ProgressDialogUtil.close();
                }
                // Called after the switch on every path, including after a JSONException.
                super.onSuccess(statusCode, headers, result);
            }
        });
    }
}

/*
 * Shows the details of one order, fetched by its id, and lets the user cancel that order. The
 * launcher puts the order id into the Intent. onCreate reads it into orderId, binds the views, and
 * then sends a GET request. That request's callback fills the text fields and highlights at most
 * one option in each of four groups by setting its background. The cancel button posts the same
 * userId and orderId to a delete endpoint; on success it posts REFRESH_ORDER on the default
 * EventBus and closes the screen. orderId is the only state that the load and cancel requests
 * share.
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
import com.velvivia.play.dialog.FZZDialog;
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

public class DisplaySRActivity extends BaseActivity {

    private static final String TAG = "DisplaySRActivity";

    /**
     * Stays an empty string when the launching Intent has no orderId extra, and both requests then
     * send that value unchanged.
     */
    private String orderId = "";
    private TextView btnSend;
    private TextView btChat;

    private TextView tvCountry;
    private TextView tvLanguage;
    private TextView tvCity;
    private TextView etRemark;
    private TextView tvBeginTime;
    private TextView tvDayNum;
    private TextView tvRenNum;

    private TextView tvTravelLuxury;
    private TextView tvTravelEconomy;
    private TextView tvTravelBusiness;
    private TextView tvTravelMore;

    private TextView tvTrafficWalk;
    private TextView tvTrafficCar;
    private TextView tvTrafficMinibus;
    private TextView tvTrafficMore;

    private TextView tvReceiveAirport;
    private TextView tvReceiveStation;
    private TextView tvReceiveAgreed;
    private TextView tvReceiveMore;

    private TextView tvTranslateNormal;
    private TextView tvTranslateBusiness;


    /**
     * Stores the id under the "orderId" key that getIntentParams reads back, so the two keys must
     * stay identical.
     */
    public static void startDisplaySRActivity(Context context, String orderId) {
        Intent intent = new Intent(context, DisplaySRActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sr_display);

        // getIntentParams must run before getData, which sends orderId. initView must also run before
        // getData so the response callback finds the views already bound.
        getIntentParams();
        initView();
        getData();
    }

    /**
     * Copies the extra only when it is present, so a null Intent or a missing extra leaves orderId
     * at its default and no exception is thrown.
     */
    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("orderId")) {
                orderId = intent.getStringExtra("orderId");
            }
        }
    }

    /**
     * Binds every view that the getData callback writes to and wires the bottom button to
     * cancel(). The right action-bar button is hidden because this screen has no action for it.
     */
    @Override
    protected void initView() {
        super.initView();

        setTitle("订单详情");
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);

        btnSend = (TextView) findViewById(R.id.sr_tv_fa);
        // Set in code, so this replaces whatever text the layout gives this view.
        btnSend.setText("订单取消");
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        tvCountry = (TextView) findViewById(R.id.sr_tv_country);
        tvLanguage = (TextView) findViewById(R.id.sr_tv_language);
        tvCity = (TextView) findViewById(R.id.sr_tv_city);
        etRemark = (TextView) findViewById(R.id.sr_et_remark);
        tvBeginTime = (TextView) findViewById(R.id.sr_tv_begintime);
        tvDayNum = (TextView) findViewById(R.id.sr_tv_daynum);
        tvRenNum = (TextView) findViewById(R.id.sr_tv_rennum);

        tvTravelLuxury = (TextView) findViewById(R.id.you_tv_hhy);
        tvTravelEconomy = (TextView) findViewById(R.id.you_tv_jjy);
        tvTravelBusiness = (TextView) findViewById(R.id.you_tv_swy);
        tvTravelMore = (TextView) findViewById(R.id.you_tv_geng);

        tvTrafficWalk = (TextView) findViewById(R.id.jt_tv_tb);
        tvTrafficCar = (TextView) findViewById(R.id.jt_tv_qc);
        tvTrafficMinibus = (TextView) findViewById(R.id.jt_tv_zb);
        tvTrafficMore = (TextView) findViewById(R.id.jt_tv_geng);

        tvReceiveAirport = (TextView) findViewById(R.id.jie_tv_jc);
        tvReceiveStation = (TextView) findViewById(R.id.jie_tv_cz);
        tvReceiveAgreed = (TextView) findViewById(R.id.jie_tv_yd);
        tvReceiveMore = (TextView) findViewById(R.id.jie_tv_geng);

        tvTranslateNormal = (TextView) findViewById(R.id.fy_tv_bt);
        tvTranslateBusiness = (TextView) findViewById(R.id.fy_tv_sw);
    }

    /**
     * No case is handled here: the only clickable control on this screen gets its own listener in
     * initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Builds a String map of userId (taken from MyApplication.loginId) and orderId and passes it
     * to HttpUtil's Volley-based GET helper along with TAG. The response is dispatched on err: 1
     * fills the screen, 500 does nothing, and any other value shows the server's errMsg as a
     * toast. The error listener is empty, so a network failure leaves the screen showing only its
     * layout defaults.
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyApplication.loginId);
        params.put("orderId", orderId);

        HttpUtil.getInstance().requestGetJson("news/new_tour_detail_no", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    switch (result.getInt("err")) {
                        case 1:
                            // Every displayed field comes from result.list. If either level is
                            // missing, getJSONObject throws into the catch below, and no view
                            // changes.
                            JSONObject list = result.getJSONObject("result").getJSONObject("list");

                            // These setters run in order, so a JSONException on a later key keeps
                            // the text already set on earlier views. For example, if "remark" is
                            // missing, country, city, time, count and days are filled, but remark
                            // and language keep their layout text.
                            tvCountry.setText(list.getString("toCountry"));
                            tvCity.setText(list.getString("toCity"));
                            tvBeginTime.setText(list.getString("time"));
                            // The count gets the 人 suffix; for example, "3" is shown as "3人".
                            tvRenNum.setText(list.getString("num") + "人");
                            tvDayNum.setText(list.getString("playTime"));
                            etRemark.setText(list.getString("remark"));
                            tvLanguage.setText(list.getString("language"));

                            // translate 1 highlights tvTranslateNormal and 2 highlights tvTranslateBusiness.
                            // Any other value highlights neither.
                            if (list.getInt("translate") == 1) {
                                tvTranslateNormal.setBackgroundResource(R.drawable.sr_bg_7);
                            } else if (list.getInt("translate") == 2) {
                                tvTranslateBusiness.setBackgroundResource(R.drawable.sr_bg_7);
                            }

                            // receive 1 to 4 selects tvReceiveAirport to tvReceiveMore. Values outside that
                            // range leave the whole group unhighlighted. Backgrounds are only ever set, never
                            // reset, so each group relies on this running once per screen.
                            switch (list.getInt("receive")) {
                                case 1:
                                    tvReceiveAirport.setBackgroundResource(R.drawable.sr_bg_5);
                                    break;
                                case 2:
                                    tvReceiveStation.setBackgroundResource(R.drawable.sr_bg_5);
                                    break;
                                case 3:
                                    tvReceiveAgreed.setBackgroundResource(R.drawable.sr_bg_5);
                                    break;
                                case 4:
                                    tvReceiveMore.setBackgroundResource(R.drawable.sr_bg_5);
                                    break;
                            }

                            // traffic 1 to 4 maps to tvTrafficWalk to tvTrafficMore in the same way.
                            switch (list.getInt("traffic")) {
                                case 1:
                                    tvTrafficWalk.setBackgroundResource(R.drawable.sr_bg_3);
                                    break;
                                case 2:
                                    tvTrafficCar.setBackgroundResource(R.drawable.sr_bg_3);
                                    break;
                                case 3:
                                    tvTrafficMinibus.setBackgroundResource(R.drawable.sr_bg_3);
                                    break;
                                case 4:
                                    tvTrafficMore.setBackgroundResource(R.drawable.sr_bg_3);
                                    break;
                            }

                            // travel 1 to 4 maps to tvTravelLuxury to tvTravelMore in the same way.
                            switch (list.getInt("travel")) {
                                case 1:
                                    tvTravelLuxury.setBackgroundResource(R.drawable.sr_bg_2);
                                    break;
                                case 2:
                                    tvTravelEconomy.setBackgroundResource(R.drawable.sr_bg_2);
                                    break;
                                case 3:
                                    tvTravelBusiness.setBackgroundResource(R.drawable.sr_bg_2);
                                    break;
                                case 4:
                                    tvTravelMore.setBackgroundResource(R.drawable.sr_bg_2);
                                    break;
                            }

                            break;
                        // Here err 500 is accepted silently, whereas cancel() opens an FZZDialog
                        // for the same code.
                        case 500:
                            break;
                        default:
                            // errMsg is read with getString, so a response without it throws into
                            // the catch, and no toast appears.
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
     * Uses HttpUtil's loopj post with RequestParams and a JsonHttpResponseHandler, not the Volley
     * GET path that getData uses. ProgressDialogUtil.close is called on a JSON failure, on err 1,
     * on any other code and on a parse error. For err 500 an FZZDialog is shown instead.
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
                            // Posted before finish(), so subscribers on the default EventBus get
                            // REFRESH_ORDER before this screen goes away.
                            EventBus.getDefault().post(EventType.REFRESH_ORDER);
                            ProgressDialogUtil.close();
                            finish();
                            break;
                        case 500:
                            // DisplaySRActivity.this is needed because a bare this here would be
                            // the anonymous handler, not a Context.
                            FZZDialog.newInstance(DisplaySRActivity.this).show();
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
                // Runs after the switch on every path, including the JSONException path, so the
                // parent handler always sees the response.
                super.onSuccess(statusCode, headers, result);
            }
        });
    }
}

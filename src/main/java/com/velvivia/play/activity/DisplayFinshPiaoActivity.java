/*
 * Shows the read-only details of one ticket order, identified by the order id and type passed in
 * the intent. onCreate reads the extras, binds the views and then requests the order detail. On
 * success, the "type" inside the response picks the layout: 5 is filled as an admission ticket by
 * initMP, and any other value goes to the initView overload for plane or other tickets, one-way or
 * round trip. The formatted price and the content text are filled after either layout.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayFinshPiaoActivity extends BaseActivity {
	private static final String TAG = "DisplayHFPiaoActivity";
	
	private TextView tv1;
	private TextView tv2;
	private TextView tvKey1;
	private TextView tvKey2;
	private TextView tvKey3;
	private TextView tvValue1;
	private TextView tvValue2;
	private TextView tvValue3;
	private TextView tvValue4;
	private TextView tvValue5;
	private TextView tvValue6;
	private RelativeLayout rl4;
	private RelativeLayout rl5;
	private View line;
	private RelativeLayout rl6;
	private TextView tvPrice;
	private EditText tvHF;
	
	private String orderId = "";
	/**
	 * Defaults to 1 when the intent has no "type" extra.
	 */
	private int type = 1;

	public static void startDisplayFinshPiaoActivity(Context context,String orderId,int type) {
		Intent intent = new Intent(context,DisplayFinshPiaoActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hf_piao_display);
		getIntentParams();
		initView();
		// Runs after initView because the response callback writes into the views bound there.
		getData();
	}

	private void getIntentParams() {
		// 获取请求数据
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("orderId")) {
				orderId = intent.getStringExtra("orderId");
			}
			if (intent.hasExtra("type")) {
				type = intent.getIntExtra("type",1);
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("订单详情");
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		tv1 = (TextView) findViewById(R.id.spinner1);
		tv2 = (TextView) findViewById(R.id.spinner2);
		tvKey1 = (TextView) findViewById(R.id.goupiao_tv_key1);
		tvKey2 = (TextView) findViewById(R.id.goupiao_tv_key2);
		tvKey3 = (TextView) findViewById(R.id.goupiao_tv_key3);
		tvValue1 = (TextView) findViewById(R.id.goupiao_tv_value1);
		tvValue2 = (TextView) findViewById(R.id.goupiao_tv_value2);
		tvValue3 = (TextView) findViewById(R.id.goupiao_tv_value3);
		tvValue4 = (TextView) findViewById(R.id.goupiao_tv_value4);
		tvValue5 = (TextView) findViewById(R.id.goupiao_tv_value5);
		tvValue6 = (TextView) findViewById(R.id.goupiao_tv_value6);
		rl4 = (RelativeLayout) findViewById(R.id.goupiao_rl_4);
		rl5 = (RelativeLayout) findViewById(R.id.goupiao_rl_5);
		line = findViewById(R.id.goupiao_line_1);
		rl6 = (RelativeLayout) findViewById(R.id.goupiao_rl_6);
		tvPrice = (TextView) findViewById(R.id.qianzheng_price);
		tvHF = (EditText) findViewById(R.id.qianzheng_content);
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		findViewById(R.id.qianzheng_chat).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_layout_btn_right:
			break;
		}
	}
	/**
	 * Sends the type from the intent; the layout is chosen by the type in the response instead.
	 */
	private void getData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		params.put("type", type+"");
		String url = "news/pay_ticket_detail";
		HttpUtil.getInstance().requestGetJson(url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							int err = response.getInt("err");
							switch (err) {
							case 1:
								JSONObject jList = response.getJSONObject("result").getJSONObject("list");
								// This local variable shadows the field, so only the response's
								// type decides the layout below.
								int type = jList.getInt("type");
								if(type == 5){
//									门票
									initMP(jList.getString("toCountry") + "--"+ jList.getString("toCity"), jList.getString("toAddress"), jList.getString("time_one"), jList.getString("num"));
								}else{
									// The response's "status" is passed as isSingle, and from/to
									// are built as "country--city".
									initView(type,jList.getInt("status"),jList.getString("fromCountry")+"--"+jList.getString("fromCity"),jList.getString("toCountry")+"--"+jList.getString("toCity"),jList.getString("time_one"),jList.getString("num"),jList.getString("time_three"));
								}
								
								tvPrice.setText(PriceUtil.formatPrice(jList.getString("money")));
								tvHF.setText(jList.getString("content"));
								break;
							default:
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Network errors are ignored, so the views keep the values from the layout.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, false, TAG);
	}
	/**
	 * Sets the label to plane ticket for type 3 and to other ticket for any other value. When
	 * isSingle is 1 (one way), rows 1–4 are filled with the count in row 4. Otherwise (round
	 * trip), row 4 is hidden, rows 5 and 6 and the divider are shown, the return time goes to row
	 * 5 and the count moves to row 6.
	 */
	private void initView(int type,int isSingle,String from,String to,String time,String num,String returnTime){
		if(type == 3){
			tv1.setText("机票");
		}else{

			tv1.setText("车票");
		}
		tv2.setVisibility(View.VISIBLE);
//		isSingle 1 单程，否则往返
		if(isSingle == 1){
			//		单程
			tv2.setText("单程");
			tvValue1.setText(from);
			tvValue2.setText(to);
			tvValue3.setText(time);
			tvValue4.setText(num);
		}else{
//		往返
			tv2.setText("往返");
			rl4.setVisibility(View.GONE);
			rl5.setVisibility(View.VISIBLE);
			rl6.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tvValue1.setText(from);
			tvValue2.setText(to);
			tvValue3.setText(time);
			tvValue5.setText(returnTime);
			tvValue6.setText(num);
		}
	}
	/**
	 * Relabels the first three keys as city, spot and time, hides the trip-kind label, and puts
	 * the count in row 4; round-trip rows are not touched.
	 */
	private void initMP(String place,String spot,String time,String num){
		tv1.setText("门票");
		tv2.setVisibility(View.GONE);
		tvKey1.setText("城市：");
		tvKey2.setText("景点：");
		tvKey3.setText("时间：");
		tvValue1.setText(place);
		tvValue2.setText(spot);
		tvValue3.setText(time);
		tvValue4.setText(num);
	}
}

/*
 * Shows one ticket order, loaded by orderId, with a single action button whose role depends on the
 * type extra. onCreate reads the extras, binds the views, relabels the button for a nonzero type
 * and requests the order detail. The type field in the response then picks the layout: an
 * admission-ticket layout for 5, otherwise a flight or vehicle-ticket layout with one-way and
 * return variants. With type 0 the button posts a cancellation that broadcasts REFRESH_ORDER and
 * finishes. With any other type it opens HFActivity to reply and finishes. A response code of 500
 * from either request opens FZZDialog.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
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

/**
 * 我的机票、车票 显示
 */
public class DisplayPiaoActivity extends BaseActivity {

	private static final String TAG = "DisplayPiaoActivity";
	private String orderId = "";
	/**
	 * Comes from the intent and defaults to 0. It decides only the button's text and action; the
	 * layout follows the type in the server response.
	 */
	private int type = 0;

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
	private TextView btn;
	private RelativeLayout rl6;

	private View line;

	public static void startDisplayPiaoActivity(Context context,
			String orderId, int type) {
		Intent intent = new Intent(context, DisplayPiaoActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_piao_display);
		getIntentParams();
		initView();
		getData();
	}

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
		btn = (TextView) findViewById(R.id.goupiao_tv_send);
		// For type 0 the button keeps the text set in the layout and acts as cancel.
		if (type != 0) {
			btn.setText("编辑回复");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goupiao_tv_send: {
			if (type == 0) {
				// 取消订单
				cancel();
			} else {
				// 回复
				HFActivity.startHFActivity(this, type + "", orderId);
				finish();
			}
		}
			break;
		default:
			break;
		}
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		// The status sent is fixed at "1".
		params.put("status", "1");
		HttpUtil.getInstance().requestGetJson("news/new_ticket_detail", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							switch (response.getInt("err")) {
							case 1:
								JSONObject jsonObject = response
										.getJSONObject("result").getJSONObject(
												"list");
								// This local type shadows the field, so the layout depends on the
								// server value even when it differs from the intent extra.
								int type = jsonObject.getInt("type");
								if (type == 5) {
									// 门票
									initMP(jsonObject.getString("toCountry")
											+ "--"
											+ jsonObject.getString("toCity"),
											jsonObject.getString("toAddress"),
											jsonObject.getString("time_one"),
											jsonObject.getString("num"));
								} else {
									// Calls the seven-argument overload, not the no-argument
									// initView override; isSingle comes from the response's status
									// field.
									initView(jsonObject.getInt("type"),
											jsonObject.getInt("status"),
											jsonObject.getString("fromCountry")
													+ "--"
													+ jsonObject
															.getString("fromCity"),
											jsonObject.getString("toCountry")
													+ "--"
													+ jsonObject
															.getString("toCity"),
											jsonObject.getString("time_one"),
											jsonObject.getString("num"),
											jsonObject.getString("time_three"));
								}
								break;
							// Code 500 shows FZZDialog instead of the server message.
							case 500:
								FZZDialog.newInstance(DisplayPiaoActivity.this)
										.show();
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

					// Network errors are ignored and the views keep the layout's defaults.
					@Override
					public void onErrorResponse(VolleyError error) {

					}

				}, false, TAG);
	}

	/**
	 * 取消订单
	 */
	private void cancel() {
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);

		// Sends only userId and orderId. The server reply decides whether the order screen is
		// closed.
		HttpUtil.getInstance().post("news/new_delete_order", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ProgressDialogUtil.close();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							switch (response.getInt("err")) {
							// On success, subscribers to REFRESH_ORDER reload their lists before
							// this screen finishes.
							case 1:
								ToastUtil.showToast(response.getString("errMsg"));
								EventBus.getDefault().post(
										EventType.REFRESH_ORDER);
								ProgressDialogUtil.close();
								finish();
								break;
							case 500:
								FZZDialog.newInstance(DisplayPiaoActivity.this)
										.show();
								break;
							default:
								ToastUtil.showToast(response.getString("errMsg"));
								ProgressDialogUtil.close();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDialogUtil.close();
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * @param type
	 *            3 机票，其他 车票
	 * @param isSingle
	 *            1 单程，其他 往返
	 */
	private void initView(int type, int isSingle, String fromPlace,
			String toPlace, String departTime, String num, String returnTime) {

		// 3 selects the flight label; every other value, such as 1 or 4, shows the vehicle-ticket
		// label.
		if (type == 3) {
			tv1.setText("机票");
		} else {
			tv1.setText("车票");
		}
		tv2.setVisibility(View.VISIBLE);
		// For example, status 1 takes the one-way branch and fills rows 1–4, and status 2 takes
		// the return branch.
		if (isSingle == 1) {
			// 单程
			tv2.setText("单程");
			tvValue1.setText(fromPlace);
			tvValue2.setText(toPlace);
			tvValue3.setText(departTime);
			tvValue4.setText(num);
		} else {
			// 往返
			tv2.setText("往返");
			// The return layout hides row 4 and shows rows 5 and 6, so the return time goes to
			// value5 and the ticket count moves to value6.
			rl4.setVisibility(View.GONE);
			rl5.setVisibility(View.VISIBLE);
			rl6.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tvValue1.setText(fromPlace);
			tvValue2.setText(toPlace);
			tvValue3.setText(departTime);
			tvValue5.setText(returnTime);
			tvValue6.setText(num);
		}

	}

	/**
	 * Reuses the first four rows for an admission ticket, relabels keys 1–3 and hides tv2. place
	 * arrives as country and city joined by "--".
	 */
	private void initMP(String place, String address, String time, String num) {
		tv1.setText("门票");
		tv2.setVisibility(View.GONE);
		tvKey1.setText("城市：");
		tvKey2.setText("景点：");
		tvKey3.setText("时间：");
		tvValue1.setText(place);
		tvValue2.setText(address);
		tvValue3.setText(time);
		tvValue4.setText(num);
	}

}

/*
 * Shows one ticket order (plane, train or attraction ticket) and, depending on the launch type,
 * either lets the user complete it or edit its reply text and price. onCreate registers with
 * EventBus, reads orderId and type from the Intent, lays out the views for that type, then getData
 * loads the order and stores the phone, chat and price fields that later clicks use. The button
 * calls confirm for type 1, which marks the order finished, or update for type 3, which sends the
 * edited content and money. Price edits arrive as UPDATE_PRICE events in onEventMainThread, and
 * the EventBus registration is removed in onDestroy.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.dialog.PJStarsDialog;
import com.velvivia.play.dialog.UpdatePriceDialog;
import com.velvivia.play.util.ActivityUtil;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.PriceUtil;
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
 * 
 *  
 * @Description:回复票务
 */
public class DisplayHFPiaoActivity extends BaseActivity {

	// debug
	private static final String TAG = "DisplayHFPiaoActivity";

	// view
	private TextView btn, tvValue1, tvValue2, tvValue3, tvValue4, tvValue5,
			tvValue6, tv1, tv2, tvKey1, tvKey2, tvKey3, tvPrice;
	private RelativeLayout rl4, rl5, rl6;
	private View line;
	private EditText tvHF;

	// data
	private String orderId = "";
	private String phone = "";
	private String userChat = "";
	private String userImg = "";
	private String userName = "";
	private String money = "0.00";
	private String content = "";
	/**
	 * Launch mode: 1 shows the finish button and phone entry, 3 turns the screen into an editor,
	 * and any other value leaves the button with no action.
	 */
	private int type = 1;

	/**
	 * 启动此Activity
	 * 
	 * @param context
	 * @param orderId
	 * 
	 */
	public static void startDisplayHFPiaoActivity(Context context,
			String orderId, int type) {
		Intent intent = new Intent(context, DisplayHFPiaoActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets onEventMainThread receive UPDATE_PRICE; it is paired with the
		// unregister in onDestroy so the destroyed Activity is not kept as a subscriber.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_hf_piao_display);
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
				type = intent.getIntExtra("type", 1);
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
		btn = (TextView) findViewById(R.id.qianzheng_btn);
		tvPrice = (TextView) findViewById(R.id.qianzheng_price);
		tvHF = (EditText) findViewById(R.id.qianzheng_content);
		// initView runs after getIntentParams, so type already holds the launch value when
		// choosing which controls to show.
		if (type == 1) {
			btn.setVisibility(View.VISIBLE);
			findViewById(R.id.qianzheng_phone).setVisibility(View.VISIBLE);
		} else if(type == 3) {
			btn.setVisibility(View.VISIBLE);
			btn.setText("修改价格");
			tvHF.setEnabled(true);
			findViewById(R.id.qianzheng_chat).setVisibility(View.GONE);
			findViewById(R.id.qianzheng_phone).setVisibility(View.GONE);
			tvPrice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The dialog does not change money itself; the price field and money only
					// change when onEventMainThread handles UPDATE_PRICE.
					new UpdatePriceDialog(DisplayHFPiaoActivity.this).show();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.qianzheng_btn:
			if (type == 1) {
				confirm();
			} else if (type == 3) {
				update();
			}
			break;
		case R.id.qianzheng_phone:
			ActivityUtil.phone(this, phone);
			break;
		case R.id.qianzheng_chat:
			ChatActivity.startChatActivity(this, userChat, userName, userImg);
			break;
		default:
			break;
		}
	}

	// 修改订单
	private void update() {
		// Sends the trimmed reply text together with money, which holds either the raw price from
		// getData or the value set by the last UPDATE_PRICE event.
		content = tvHF.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		params.put("content", content);
		params.put("money", money);
		// The request type is always "2", whatever the screen's own type field holds.
		params.put("type", "2");
		HttpUtil.getInstance().post("replay/replay_edit_order", params,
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
							case 1:
								ToastUtil.showToast(response
										.getString("errMsg"));
								ProgressDialogUtil.close();
								// The screen closes only on err == 1; other codes show errMsg and
								// stay open for another try.
								finish();
								break;
							default:
								ToastUtil.showToast(response
										.getString("errMsg"));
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

	// 获取订单数据
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		params.put("type", type + "");
		String url = "news/pay_ticket_detail";
		// Type 3 loads from a different endpoint, but both responses are parsed with the same
		// field names.
		if(type == 3) {
			url = "news/new_ticket_detail";
		}
		HttpUtil.getInstance().requestGetJson(url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							switch (response.getInt("err")) {
							case 1:
								JSONObject js = response.getJSONObject("result")
										.getJSONObject("list");
								// This local type comes from the order data and hides the
								// launch-type field within this callback; 5 selects the
								// attraction-ticket layout.
								int type = js.getInt("type");
								if (type == 5) {// 门票
									initMP(
											js.getString("toCountry")
													+ "--"
													+ js.getString("toCity"),
											js.getString("toAddress"),
											js.getString("time_one"),
											js.getString("num"));
								} else {
									// The order's status is passed as isSingle, so status 1 gives
									// the one-way layout and any other value gives the round trip.
									initView(
											type,
											js.getInt("status"),
											js.getString("fromCountry") + "--"
													+ js.getString("fromCity"),
											js.getString("toCountry")
													+ "--"
													+ js.getString("toCity"),
											js.getString("time_one"),
											js.getString("num"),
											js.getString("time_three"));
								}
								tvPrice.setText(PriceUtil.formatPrice(js
										.getString("money")));
								// Keeps the unformatted server value, because update posts money
								// as it is.
								money = js.getString("money");
								tvHF.setText(js.getString("content"));
								// These are read only by the phone and chat clicks, which get
								// empty strings if they fire before this response arrives.
								phone = js.getString("phone");
								userChat = js.getString("login_name");
								userName = js.getString("name");
								userImg = js.getString("img");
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

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, false, TAG);

	}

	// 完成订单
	private void confirm() {

		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressDialogUtil.close();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					switch (response.getInt("err")) {
					case 1:// 成功
						ToastUtil.showToast(response.getString("errMsg"));
						// Other screens subscribed to REFRESH_ORDER can reload their order lists
						// after the finish succeeds.
						EventBus.getDefault().post(EventType.REFRESH_ORDER);
						new PJStarsDialog(DisplayHFPiaoActivity.this, orderId,
								response.getJSONObject("result").getString(
										"userId")).show();
						Log.i("aaavv", "pj------------");
						ProgressDialogUtil.close();
						break;

					// Handled the same way as default: the message is shown and the finally block
					// closes the progress dialog.
					case 500:
						ToastUtil.showToast(response.getString("errMsg"));
						break;
					default:
						ToastUtil.showToast(response.getString("errMsg"));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, including a JSONException, so the progress dialog is
					// closed even when the earlier close in case 1 was skipped.
					ProgressDialogUtil.close();
				}

				super.onSuccess(statusCode, headers, response);
			}
		};

		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		HttpUtil.getInstance().post("pay/pay_order_finish", params, handler);

	}

	/**
	 * For type 3 the label reads 机票, otherwise 车票. One way fills values 1 to 4; a round trip hides
	 * row 4, shows rows 5 and 6 and the divider, and moves the count to value 6.
	 */
	private void initView(int type, int isSingle, String fromText,
			String toText, String timeOne, String num, String timeThree) {
		if (type == 3) {
			tv1.setText("机票");
		} else {
			tv1.setText("车票");
		}
		tv2.setVisibility(View.VISIBLE);
		if (isSingle == 1) {// 单程
			tv2.setText("单程");

			tvValue1.setText(fromText);
			tvValue2.setText(toText);
			tvValue3.setText(timeOne);
			tvValue4.setText(num);
		} else {// 往返
			tv2.setText("往返");
			rl4.setVisibility(View.GONE);
			rl5.setVisibility(View.VISIBLE);
			rl6.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tvValue1.setText(fromText);
			tvValue2.setText(toText);
			tvValue3.setText(timeOne);
			tvValue5.setText(timeThree);
			tvValue6.setText(num);
		}
	}

	/**
	 * Reuses the first four rows with their keys renamed to city, sight and time. The city text
	 * arrives as country and city joined by "--".
	 */
	private void initMP(String country, String address, String time, String num) {
		tv1.setText("门票");
		tv2.setVisibility(View.GONE);
		tvKey1.setText("城市：");
		tvKey2.setText("景点：");
		tvKey3.setText("时间：");
		tvValue1.setText(country);
		tvValue2.setText(address);
		tvValue3.setText(time);
		tvValue4.setText(num);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching views that are being
		// torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		case UPDATE_PRICE:
			tvPrice.setText(PriceUtil.formatPrice(eventType.getObject().toString()));
			// Drops the first character of the shown text, so money depends on the formatted price
			// having a single leading prefix character; for example, if "¥12.00" is shown, money
			// becomes "12.00".
			money = tvPrice.getText().toString().substring(1);
			break;

		default:
			break;
		}
	};

}

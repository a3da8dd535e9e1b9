/*
 * Shows the details of a ticket reply for an order and lets the user pay it from their balance
 * with a payment password. onCreate reads repayId, plus img and name when both are given, binds
 * the views, then getData loads "news/ticket_reply_detail". A successful load renders either an
 * admission-ticket layout (type 5) or a plane/coach layout. It also stores money, orderId, phone
 * and login_name in fields that the pay, phone and chat actions read later. Pressing the pay
 * button opens a password dialog; confirming calls comfirm, which posts to "pay/pay_balance_order"
 * and, on success, broadcasts REFRESH_ORDER through EventBus and closes the screen.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.ActivityUtil;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.DialogWidget;
import com.velvivia.play.view.PayPasswordView;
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
 * 展示订单详细信息的界面
 */
public class DisplayPayPiaoActivity extends BaseActivity {
	private static final String TAG = "DisplayHFPiaoActivity";
	private TextView tv1, tv2, tvKey1, tvKey2, tvKey3, tvValue1, tvValue2,
			tvValue3, tvValue4, tvValue5, tvValue6, tvPrice;
	private EditText tvHF;
	private View line;
	private RelativeLayout rl4, rl5, rl6;
	/**
	 * Sent as "replyId" when loading and as "rpId" when paying.
	 */
	private String repayId = "";
	/**
	 * Empty until getData succeeds; only comfirm reads it.
	 */
	private String orderId = "";
	private String phone = "";
	private String userChat = "";
	private TextView btn;
	/**
	 * "0" until the detail loads; the raw string both feeds the password dialog and is sent as the
	 * payment amount.
	 */
	private String money = "0";
	/**
	 * img and name stay null with the one-argument starter and are used only for the chat screen.
	 */
	private String img;
	private String name;

	private DialogWidget mDialogWidget;

	public static void startDisplayPayPiaoActivity(Context context,
			String repayId, String img, String name) {
		Intent intent = new Intent(context, DisplayPayPiaoActivity.class);
		intent.putExtra("repayId", repayId);
		intent.putExtra("img", img);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	public static void startDisplayPayPiaoActivity(Context context, String repayId) {
		Intent intent = new Intent(context, DisplayPayPiaoActivity.class);
		intent.putExtra("repayId", repayId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hf_piao_display);
		getIntentParams();
		initView();
		getData();
	}

	/**
	 * 获取传递过来的参数
	 * 
	 */
	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("repayId")) {
			repayId = intent.getStringExtra("repayId");
		}
		// Both extras must be present, so a caller cannot set just one of them.
		if (intent != null && intent.hasExtra("img")
				&& intent.hasExtra("name")) {
			img = intent.getStringExtra("img");
			name = intent.getStringExtra("name");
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

		btn.setVisibility(View.VISIBLE);
		btn.setText("确定支付");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.qianzheng_btn:
			// A fresh dialog is built on each click and kept in the field, so the pay listener's
			// callbacks can dismiss it and clear the reference.
			mDialogWidget = new DialogWidget(this, getDecorViewDialog());
			mDialogWidget.show();
			break;

		case R.id.qianzheng_phone:
			ActivityUtil.phone(this, phone);
			break;

		case R.id.qianzheng_chat:
			// Without a login id the user is sent to the login screen instead of chat.
			if (TextUtils.isEmpty(MyApplication.loginId)) {
				LoginIndexActivity.startLoginIndexActivity(this);// 页面跳转
			} else {
				ChatActivity.startChatActivity(this, userChat, name, img);
			}
			break;
		default:
			break;
		}
	}

	private View getDecorViewDialog() {
		// The password view gets the loaded order amount and the balance held in
		// MyApplication.money.
		return PayPasswordView.getInstance(money, MyApplication.money, this,
				new PayPasswordView.OnPayListener() {
					@Override
					public void onSurePay(final String password) {
						// The dialog is dismissed before the payment request starts, so it cannot
						// be confirmed twice.
						mDialogWidget.dismiss();
						mDialogWidget = null;
						comfirm(password);
					}

					@Override
					public void onCancelPay() {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						Toast.makeText(getApplicationContext(), "交易已取消",
								Toast.LENGTH_SHORT).show();
					}
				}).getView();
	}

	// -------------------------load data-----------------------------
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("replyId", repayId);
		String url = "news/ticket_reply_detail";

		HttpUtil.getInstance().requestGetJson(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							switch (response.getInt("err")) {
							case 1:
								JSONObject jsonObject = response
										.getJSONObject("result").getJSONObject(
												"list");
								// Type 5 is an admission ticket and goes to initMP; all other
								// types use the trip layout, with status as the one-way/return
								// flag. Places join country and city, e.g. "China" and "Beijing"
								// become "China--Beijing".
								int type = jsonObject.getInt("type");
								if (type == 5) {
									initMP(jsonObject.getString("toCountry")
											+ "--"
											+ jsonObject.getString("toCity"),
											jsonObject.getString("toAddress"),
											jsonObject.getString("time_one"),
											jsonObject.getString("num"));
								} else {
									initView(
											type,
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
								// The displayed price goes through PriceUtil, while the
								// unformatted string is kept in money for the payment request.
								tvPrice.setText(PriceUtil
										.formatPrice(jsonObject
												.getString("money")));
								money = jsonObject.getString("money");
								orderId = jsonObject.getString("orderId");

								tvHF.setText(jsonObject.getString("content"));
								phone = jsonObject.getString("phone");
								userChat = jsonObject.getString("login_name");
								break;
							default:
								// Any err other than 1 shows the server's errMsg and leaves the
								// fields at their defaults.
								ToastUtil.showToast(response
										.getString("errMsg"));
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Load failures are ignored, so money stays "0" and orderId stays empty.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, false, TAG);
	}

	// -----------------------确定支付--------------------------

	private void comfirm(String password) {
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		params.put("rpId", repayId);
		params.put("orderId", orderId);
		// The status is always "1" for this payment call.
		params.put("status", "1");
		params.put("payPass", password);
		params.put("money", money);

		HttpUtil.getInstance().post("pay/pay_balance_order", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// The progress dialog is closed before deferring to the handler's default
						// failure handling.
						ProgressDialogUtil.close();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject result) {
						try {
							switch (result.getInt("err")) {
							case 1:
								// On success the server message is shown, REFRESH_ORDER tells
								// subscribers to reload their order lists, and the screen
								// finishes.
								ToastUtil.showToast(result.getString("errMsg"));
								EventBus.getDefault().post(
										EventType.REFRESH_ORDER);
								ProgressDialogUtil.close();
								finish();
								break;
							case 500:
								// err 500 shows FZZDialog instead of a toast.
								ProgressDialogUtil.close();
								FZZDialog.newInstance(
										DisplayPayPiaoActivity.this).show();
								break;
							default:
								ToastUtil.showToast(result.getString("errMsg"));
								ProgressDialogUtil.close();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Closing the dialog here too keeps a malformed reply from leaving it
							// open.
							ProgressDialogUtil.close();
						}
						super.onSuccess(statusCode, headers, result);
					}
				});
	}

	// ----------------------- 初始化界面--------------------------
	private void initView(int type, int isSingle, String from, String to,
			String time, String num, String time2) {
		// Only type 3 is labelled as a plane ticket; every other type reaching here (type 5 never
		// does) is labelled as a coach ticket.
		if (type == 3) {
			tv1.setText("机票");
		} else {
			tv1.setText("车票");
		}
		tv2.setVisibility(View.VISIBLE);
		// Status 1 is one-way and fills rows 1 to 4. Any other value is a return trip: it hides
		// row 4, shows rows 5 and 6 and the divider, puts the return time in tvValue5 and moves
		// the count to tvValue6.
		if (isSingle == 1) {
			tv2.setText("单程");
			tvValue1.setText(from);
			tvValue2.setText(to);
			tvValue3.setText(time);
			tvValue4.setText(num);
		} else {
			tv2.setText("往返");
			rl4.setVisibility(View.GONE);
			rl5.setVisibility(View.VISIBLE);
			rl6.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tvValue1.setText(from);
			tvValue2.setText(to);
			tvValue3.setText(time);
			tvValue5.setText(time2);
			tvValue6.setText(num);
		}
	}

	private void initMP(String address, String mark, String time, String num) {
		tv1.setText("门票");
		// Admission tickets have no trip direction, so the second selector is hidden and the first
		// three keys are relabelled as city, scenic spot and time.
		tv2.setVisibility(View.GONE);
		tvKey1.setText("城市：");
		tvKey2.setText("景点：");
		tvKey3.setText("时间：");

		tvValue1.setText(address);
		tvValue2.setText(mark);
		tvValue3.setText(time);
		tvValue4.setText(num);
	}
}

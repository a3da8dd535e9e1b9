/*
 * Shows one reply's order details, loaded by repayId, and lets the user pay for it from their
 * balance with a pay password. onCreate registers with EventBus, reads the extras, binds the views
 * and requests the detail. That response fills the views and stores money, phone, userChat and
 * orderId, which later clicks and the payment request read. The pay button opens a password dialog
 * whose confirm callback posts the payment, and a successful payment broadcasts REFRESH_ORDER and
 * closes the screen. UPDATE_PRICE events, handled on the main thread, replace both the shown price
 * and the amount that payment sends.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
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

public class DisplayPayZhengActivity extends BaseActivity {

	private static final String TAG = "DisplayZhengActivity";
	private TextView tvBeginAddress;
	private TextView tvEndAddress;
	private TextView tvBeginTime;
	private TextView tvEndTime;
	private TextView tvNum;
	private TextView tvPrice;
	private EditText tvHF;
	private TextView btn;

	/**
	 * Both ids start as empty strings. repayId is set from the extras and orderId from the detail
	 * response.
	 */
	private String repayId = "";
	private String orderId = "";

	private DialogWidget mDialogWidget;
	private String phone = "";
	private String userChat = "";

	/**
	 * Holds the unformatted amount from the server or from UPDATE_PRICE. It starts at "0", so a
	 * dialog opened before the detail arrives shows zero.
	 */
	private String money = "0";
	private String img;
	private String name;

	/**
	 * img and name are forwarded to ChatActivity by the chat button. The two-argument overload
	 * below leaves both null.
	 */
	public static void startDisplayPayZhengActivity(Context context,
			String repayId, String img, String name) {
		Intent intent = new Intent(context, DisplayPayZhengActivity.class);
		intent.putExtra("repayId", repayId);
		intent.putExtra("img", img);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	public static void startDisplayPayZhengActivity(Context context,
			String repayId) {
		Intent intent = new Intent(context, DisplayPayZhengActivity.class);
		intent.putExtra("repayId", repayId);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the request goes out so UPDATE_PRICE events are received from the
		// start. The matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_hf_zheng_display);
		// Extras must be read before getData, because the request is keyed by repayId.
		getIntentParams();
		initView();
		getData();
	}

	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("repayId")) {
			repayId = intent.getStringExtra("repayId");
		}
		// img and name are taken only when both extras are present; otherwise both stay null.
		if (intent != null && intent.hasExtra("img") && intent.hasExtra("name")) {
			img = intent.getStringExtra("img");
			name = intent.getStringExtra("name");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("订单详情");
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		tvBeginAddress = (TextView) findViewById(R.id.qianzheng_tv_begin_address);
		// The begin address is fixed text and is not filled from the response.
		tvBeginAddress.setText("中国");
		tvEndAddress = (TextView) findViewById(R.id.qianzheng_tv_end_address);
		tvBeginTime = (TextView) findViewById(R.id.qianzheng_tv_begin_time);
		tvEndTime = (TextView) findViewById(R.id.qianzheng_tv_end_time);
		tvNum = (TextView) findViewById(R.id.qianzheng_tv_num);
		tvPrice = (TextView) findViewById(R.id.qianzheng_price);
		tvHF = (EditText) findViewById(R.id.qianzheng_content);
		btn = (TextView) findViewById(R.id.qianzheng_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setText("确认支付");
	}

	/**
	 * Builds the password view from the current money and MyApplication.money. Each callback
	 * dismisses the dialog and clears mDialogWidget, so the next button press builds a fresh one.
	 */
	private View getDecorViewDialog() {
		return PayPasswordView.getInstance(money, MyApplication.money, this,
				new PayPasswordView.OnPayListener() {

					@Override
					public void onSurePay(String password) {
						mDialogWidget.dismiss();
						mDialogWidget = null;
						confirm(password);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qianzheng_btn: {
			// A new dialog is created on every press, so it picks up any price change made since
			// the last one.
			mDialogWidget = new DialogWidget(this, getDecorViewDialog());
			mDialogWidget.show();
		}
			break;
		case R.id.qianzheng_phone: {
			ActivityUtil.phone(this, phone);
		}
			break;
		case R.id.qianzheng_chat: {
			// Chat needs a logged-in user; an empty loginId sends the user to the login screen
			// instead.
			if (TextUtils.isEmpty(MyApplication.loginId)) {
				LoginIndexActivity.startLoginIndexActivity(this);
			} else {
				ChatActivity.startChatActivity(this, userChat, name, img);
			}
		}
		default:
			break;
		}
	}

	/**
	 * 确认支付
	 * 
	 * @param password
	 */
	private void confirm(String password) {
		// orderId and money come from the detail response, so paying before that response arrives
		// sends an empty orderId and "0".
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		params.put("rpId", repayId);
		params.put("orderId", orderId);
		params.put("status", "1");
		params.put("payPass", password);
		params.put("money", money);

		HttpUtil.getInstance().post("pay/pay_balance_order", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						ProgressDialogUtil.close();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// err 1 is success: the server message is shown, REFRESH_ORDER tells
							// subscribers to reload their orders, and the activity finishes. Any
							// other code shows the message and keeps the screen open.
							switch (response.getInt("err")) {
							case 1:
								ToastUtil.showToast(response.getString("errMsg"));
								EventBus.getDefault().post(EventType.REFRESH_ORDER);
								ProgressDialogUtil.close();
								finish();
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

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		// The server key is "replyId", but the value sent is repayId.
		params.put("replyId", repayId);

		String url = "news/ticket_reply_detail";
		HttpUtil.getInstance().requestGetJson(url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only err 1 carries a result; its result.list object holds every
							// field read below, and a missing key throws JSONException, which
							// skips the remaining assignments.
							switch (response.getInt("err")) {
							case 1:
								JSONObject jsonObject = response
										.getJSONObject("result").getJSONObject(
												"list");
								tvEndAddress.setText(jsonObject
										.getString("toCountry"));
								tvBeginTime.setText(jsonObject
										.getString("time_one"));
								tvEndTime.setText(jsonObject
										.getString("time_two"));
								tvNum.setText(jsonObject.getString("num"));
								tvPrice.setText(PriceUtil
										.formatPrice(jsonObject
												.getString("money")));
								// tvPrice shows the formatted amount, while money keeps the raw
								// string that the dialog and confirm use.
								money = jsonObject.getString("money");
								tvHF.setText(jsonObject.getString("content"));
								phone = jsonObject.getString("phone");
								userChat = jsonObject.getString("login_name");
								orderId = jsonObject.getString("orderId");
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

					// Network errors are ignored, so the views stay empty and the fields keep
					// their defaults.
					@Override
					public void onErrorResponse(VolleyError error) {

					}

				}, false, "DisplayZhengActivity");
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(EventType type) {
		switch (type) {
		case UPDATE_PRICE:
			tvPrice.setText(PriceUtil.formatPrice(type.getObject().toString()));
			// Drops the first character of the formatted text, so money becomes whatever PriceUtil
			// produced after its leading character, not the raw event value.
			money = tvPrice.getText().toString().substring(1);
			break;

		default:
			break;
		}
	}

}

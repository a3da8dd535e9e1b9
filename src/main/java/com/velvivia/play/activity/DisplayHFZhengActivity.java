/*
 * Shows one order's details, with a mode picked by the launch extra "type": 1 lets the user
 * confirm the order, and 3 lets them edit the reply text and quoted price. onCreate reads the
 * extras, binds the views and then loads the order. The server response fills the views and the
 * money, phone and chat fields that the button handlers later send or use. Price edits come back
 * through EventBus as UPDATE_PRICE events, so registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

public class DisplayHFZhengActivity extends BaseActivity {

	/**
	 * Passed as the request tag to the detail request in getData.
	 */
	private static final String TAG = "DisplayZhengActivity";
	private TextView tvBeginAddress, tvEndAddress, tvBeginTime, tvEndTime,
			tvNum, tvPrice, btn;
	private EditText tvHF;
	private String orderId = "";
	private String phone = "";
	private String userChat = "";
	private String userImg = "";
	private String userName = "";
	/**
	 * The "0.00" default stays only if the detail load fails, and in that case the button is
	 * disabled so this default is never sent as a new price.
	 */
	private String money = "0.00", content = "";
	/**
	 * Only 1 and 3 change the layout and button behaviour, and 3 also selects a different detail
	 * URL; other values leave the layout defaults in place.
	 */
	private int type = 0;

	// 订单详情
	public static void startDisplayHFZhengActivity(Context context,
			String orderId, int type) {
		// Both extras are optional on the receiving side, and getIntentParams keeps the field
		// defaults when either one is absent.
		Intent intent = new Intent(context, DisplayHFZhengActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_hf_zheng_display);
		// Must run before initView, which branches on type, and getData must run after initView
		// because its callbacks write into the bound views.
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
		findViewById(R.id.actionbar_layout_btn_right)
				.setVisibility(View.GONE);
		tvBeginAddress = (TextView) findViewById(R.id.qianzheng_tv_begin_address);
		// The start location is fixed text, and the detail response never overwrites it.
		tvBeginAddress.setText("中国");
		tvEndAddress = (TextView) findViewById(R.id.qianzheng_tv_end_address);
		tvBeginTime = (TextView) findViewById(R.id.qianzheng_tv_begin_time);
		tvEndTime = (TextView) findViewById(R.id.qianzheng_tv_end_time);
		tvNum = (TextView) findViewById(R.id.qianzheng_tv_num);
		tvPrice = (TextView) findViewById(R.id.qianzheng_price);
		tvHF = (EditText) findViewById(R.id.qianzheng_content);
		btn = (TextView) findViewById(R.id.qianzheng_btn);
		// In type 3 the phone and chat views are hidden and the reply field becomes editable, so
		// that mode edits the quote instead of contacting the user.
		if (type == 1) {
			btn.setVisibility(View.VISIBLE);
			findViewById(R.id.qianzheng_phone).setVisibility(View.VISIBLE);
		} else if (type == 3) {
			btn.setVisibility(View.VISIBLE);
			btn.setText("修改报价");
			tvHF.setEnabled(true);
			findViewById(R.id.qianzheng_phone).setVisibility(View.GONE);
			findViewById(R.id.qianzheng_chat).setVisibility(View.GONE);
			// Only in type 3 is the price tappable, and the dialog's result returns through the
			// UPDATE_PRICE event rather than a callback here.
			tvPrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new UpdatePriceDialog(DisplayHFZhengActivity.this).show();
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		// The confirm/update button has one id, and what it does depends on type.
		switch (view.getId()) {
		case R.id.qianzheng_btn:
			if (type == 1) {
				confirm();
			} else if (type == 3) {
				// 修改报价
				update();
			}
			break;
		case R.id.qianzheng_phone:
			ActivityUtil.phone(this, phone);
			break;
		case R.id.qianzheng_chat:
			ChatActivity.startChatActivity(this, userChat, userName, userImg);
			break;
		}
	}

	/**
	 * 修改报价
	 */
	private void update() {
		// Reads the reply text when the request is sent, so any edits made after loading are
		// included, trimmed of outer whitespace.
		content = tvHF.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		params.put("content", content);
		// Sends the last money value set, either from the loaded detail or from a later
		// UPDATE_PRICE event.
		params.put("money", money);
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
							JSONObject result) {
						try {
							// The server reports success as err == 1, and any other value is shown
							// to the user through errMsg.
							switch (result.getInt("err")) {
							case 1:
								ToastUtil.showToast(result.getString("errMsg"));
								ProgressDialogUtil.close();
								// The rating dialog needs the other party's userId, which comes
								// from the response's result object; if that key is missing, the
								// JSONException branch runs and no dialog appears.
								PJStarsDialog stars = new PJStarsDialog(DisplayHFZhengActivity.this,
										orderId,
										result.getJSONObject("result")
												.getString("userId"));
								// 评价框关闭后再关闭页面
								stars.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										finish();
									}
								});
								stars.show();
								Log.i("aaavv", "pj------DisplayHFZhengActivity------");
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
						super.onSuccess(statusCode, headers, result);
					}
				});
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		// The type is sent as a decimal string, for example 3 becomes "3".
		params.put("type", type + "");
		String url = "news/pay_ticket_detail";
		if (type == 3) {
			url = "news/new_ticket_detail";
		}
		HttpUtil.getInstance().requestGetJson(url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							switch (response.getInt("err")) {
							case 1:
								// The order fields sit two levels down, at result.list, and every
								// getString call here throws if its key is missing, which skips
								// the remaining assignments.
								JSONObject json = response
										.getJSONObject("result").getJSONObject(
												"list");
								tvEndAddress.setText(json
										.getString("toCountry"));
								tvBeginTime.setText(json.getString("time_one"));
								tvEndTime.setText(json.getString("time_two"));
								tvNum.setText(json.getString("num"));
								tvPrice.setText(PriceUtil
										.formatPrice(json.getString("money")));
								// Kept as the raw server string and not the formatted display
								// text, so it can be sent back unchanged by update.
								money = json.getString("money");
								tvHF.setText(json.getString("content"));

								// These values feed the phone and chat click handlers; until the
								// load succeeds they stay empty strings.
								phone = json.getString("phone");
								userChat = json.getString("login_name");
								userName = json.getString("name");
								userImg = json.getString("img");

								break;
							default:
								ToastUtil.showToast(response.getString("errMsg"));
								btn.setEnabled(false); // 没有取到报价，不能用默认值去修改
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network or HTTP failure disables the button for the same reason as a
						// non-1 err.
						ToastUtil.showToast("加载失败，请稍后重试");
						btn.setEnabled(false); // 没有取到报价，不能用默认值去修改
					}
				}, false, TAG);

	}

	/**
	 * 确认订单
	 */
	private void confirm() {
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		String url = "pay/pay_order_finish";
		// Confirmation sends only the user and order ids, with no price or content.
		HttpUtil.getInstance().post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressDialogUtil.close();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject result) {
				try {
					switch (result.getInt("err")) {
					case 1:
						ToastUtil.showToast(result.getString("errMsg"));
						// Tells other subscribers to reload their order lists; unlike update, this
						// page stays open after the rating dialog.
						EventBus.getDefault().post(EventType.REFRESH_ORDER);
						new PJStarsDialog(
								DisplayHFZhengActivity.this,
								orderId,
								result.getJSONObject("result").getString(
										"userId")).show();
						ProgressDialogUtil.close();
						break;
					case 500:
						ToastUtil.showToast(result.getString("errMsg"));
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
				// The parent handler is called after the result is handled, as it is in update.
				super.onSuccess(statusCode, headers, result);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregistering here balances the register call in onCreate, so the bus stops holding this
		// activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers posted EventType values here on the main thread, so views can be changed
	 * directly; only UPDATE_PRICE is handled.
	 */
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		// money is taken from the displayed formatted text with its first character dropped, so it
		// depends on formatPrice adding exactly one leading character.
		case UPDATE_PRICE:
			tvPrice.setText(PriceUtil.formatPrice(eventType.getObject()
					.toString()));
			// 更新价格
			money = tvPrice.getText().toString().substring(1);
			break;
		}
	}
}

/*
 * A visa application form that collects a destination country, begin and end dates and a head
 * count, then posts them to "order/visa_order". The country comes back as an activity result from
 * SelectCityOrLanguageActivity. The dates and the count arrive as EventBus events from PopRQDialog
 * and PopRenDialog, which onEventMainThread handles. The four string fields start empty, and the
 * send button refuses to submit until all of them are filled. A server "err" of 1 counts as
 * success and closes the screen; any other value shows the server's message.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.dialog.PopRQDialog;
import com.velvivia.play.dialog.PopRenDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.EventType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class QianZhengActivity extends BaseActivity {
	private TextView tvBeginAddress;
	private TextView tvEndAddress;
	private TextView tvBeginTime;
	private TextView tvEndTime;
	private TextView tvNum;
	/**
	 * 目标国家
	 */
	private String country = "";
	/**
	 * 起始时间
	 */
	private String fromTime = "";
	/**
	 * 终止时间
	 */
	private String endTime = "";
	/**
	 * 人数
	 */
	private String num = "";
	/**
	 * 请求目标国家
	 */
	public static final int REQUEST_SELECT_COUNTRY = 4023;

	/**
	 * Starts the screen with no extras, so every form field begins empty.
	 */
	public static void startQianZhengActivity(Context context) {
		Intent intent = new Intent(context, QianZhengActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must happen before any picker dialog can post an event; without it
		// onEventMainThread never receives the chosen dates or count.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_qianzheng);
		initView();

	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("签  证");
		tvBeginAddress = ((TextView) findViewById(R.id.qianzheng_tv_begin_address));
		// The origin is display text only: qianzheng() never sends it, so the request carries just
		// country, times, count and user id.
		tvBeginAddress.setText("中国");
		tvEndAddress = ((TextView) findViewById(R.id.qianzheng_tv_end_address));
		tvBeginTime = ((TextView) findViewById(R.id.qianzheng_tv_begin_time));
		tvEndTime = ((TextView) findViewById(R.id.qianzheng_tv_end_time));
		tvNum = ((TextView) findViewById(R.id.qianzheng_tv_num));
		TextView btChat = (TextView) this
				.findViewById(R.id.actionbar_layout_btn_right);
		// The right action bar button opens the forum when a login id is stored, and the login
		// screen when the stored "login_id" is empty, as SZActivity.logout leaves it.
		btChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(SharedPreferencesUtil.get("login_id", ""))) {
					LoginIndexActivity.startLoginIndexActivity(QianZhengActivity.this);
				} else {
					BBSMainActivity.startBBSMainActivity(QianZhengActivity.this);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.qianzheng_rl_end_address:
			// The request code lets onActivityResult route the chosen name back into the country
			// field.
			SelectCityOrLanguageActivity.startSelectAddressActivityForResult(
					QianZhengActivity.this, "", REQUEST_SELECT_COUNTRY);
			break;
		case R.id.qianzheng_rl_begin_time:
			PopRQDialog beginTimeDialog = new PopRQDialog(this);
			// The dialog returns nothing here; its choice comes back later as an EventBus event
			// that onEventMainThread stores.
			beginTimeDialog.showDialog(2);
			break;
		case R.id.qianzheng_rl_end_time:
			PopRQDialog endTimeDialog = new PopRQDialog(this);
			endTimeDialog.showDialog(3);
			break;
		case R.id.qianzheng_rl_num:
			PopRenDialog numDialog = new PopRenDialog(this);
			numDialog.showDialog(2);
			break;
		case R.id.qianzheng_btn_send:
			// All four values must be non-empty; for example, with a country and dates chosen but
			// no head count, only a toast is shown and no request is sent.
			if (TextUtils.isEmpty(country) || TextUtils.isEmpty(fromTime)
					|| TextUtils.isEmpty(endTime) || TextUtils.isEmpty(num)) {
				ToastUtil.showToast("信息不完全");
			} else {
				qianzheng();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SELECT_COUNTRY:
			// A cancelled pick, or a result without a "name" extra, leaves both the label and the
			// previous country unchanged.
			if (resultCode == RESULT_OK && data != null
					&& data.hasExtra("name")) {
				tvEndAddress.setText(data.getStringExtra("name"));
				country = data.getStringExtra("name");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering before super stops events from reaching a destroyed activity and releases
		// the bus's reference to it.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The same toString() value feeds both the label and the request field, so the text on screen
	 * is exactly what gets sent; other event types are ignored.
	 */
	public void onEventMainThread(EventType event) {
		switch (event) {
		case QZ_RENS:
			tvNum.setText(event.getObject().toString());
			num = event.getObject().toString();
			break;
		case QZ_END_TIME:
			tvEndTime.setText(event.getObject().toString());
			endTime = event.getObject().toString();
			break;
		case QZ_BEGIN_TIME:
			tvBeginTime.setText(event.getObject().toString());
			fromTime = event.getObject().toString();
			break;

		default:
			break;
		}
	}

	/**
	 * 报名签证
	 */
	private void qianzheng() {
		// The progress dialog opened here is closed by the response branches below.
		ProgressDialogUtil.show(QianZhengActivity.this, false);
		RequestParams params = new RequestParams();
		// The user id is read from MyApplication.loginId, which logout resets to an empty string.
		params.put("userId", MyApplication.loginId);
		params.put("country", country);
		params.put("fromTime", fromTime);
		params.put("endTime", endTime);
		params.put("num", num);
		HttpUtil.getInstance().post("order/visa_order", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// A response with no "err" or "errMsg" throws JSONException, which the
							// catch below handles by closing the progress dialog without a toast.
							switch (response.getInt("err")) {
							case 1:
								ToastUtil.showToast(response.getString("errMsg"));
								ProgressDialogUtil.close();
								QianZhengActivity.this.finish();
								break;
							case 500:
								FZZDialog.newInstance(QianZhengActivity.this).show();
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
						// The base handler runs only after the result has been handled.
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ProgressDialogUtil.close();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						ProgressDialogUtil.close();
					}
				});

	}
}

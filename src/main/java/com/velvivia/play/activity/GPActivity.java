/*
 * Runs a ticket-ordering screen. Two spinners pick the ticket kind and, for travel tickets, one
 * way or round trip; each choice changes which input rows (rl4–rl6) are visible. Places come back
 * through onActivityResult, and dates and counts arrive as EventBus events in onEventMainThread.
 * Every picked value is kept in str1–str6 next to its text view. The send button checks the fields
 * the current mode needs, then posts a travel order through piao or an entrance order through
 * menpiao; each response path closes the progress dialog, and a server err of 1 ends the activity.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

public class GPActivity extends BaseActivity {

	public static void startGPActivity(Context context) {
		Intent intent = new Intent(context, GPActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the layout exists and unregistered in onDestroy, so the bus stops
		// holding and calling into this activity once it is destroyed.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_goupiao);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("购票");
		spinnerTicket = (Spinner) findViewById(R.id.spinner1);
		spinnerTrip = (Spinner) findViewById(R.id.spinner2);
		tvKey1 = (TextView) findViewById(R.id.goupiao_tv_key1);
		tvKey2 = (TextView) findViewById(R.id.goupiao_tv_key2);
		tvKey3 = (TextView) findViewById(R.id.goupiao_tv_key3);
		tvKey4 = (TextView) findViewById(R.id.goupiao_tv_key4);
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
		// The adapters wrap the static arrays, so a spinner position is the array index: the
		// ticket position becomes type and the trip position becomes isRoundTrip.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, piaos);
		adapterType = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTicket.setAdapter(adapter);
		spinnerTrip.setAdapter(adapterType);

		spinnerTicket.setOnItemSelectedListener(new TicketSelectedListener());
		spinnerTrip.setOnItemSelectedListener(new TripSelectedListener());

		TextView bt_chat = (TextView) findViewById(R.id.actionbar_layout_btn_right);
		bt_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The chat button checks the stored login_id, not MyApplication.loginId. An empty
				// or absent value opens the login screen; anything else opens BBSMainActivity.
				if (TextUtils.isEmpty(SharedPreferencesUtil
						.get("login_id", ""))) {
					LoginIndexActivity.startLoginIndexActivity(GPActivity.this);
				} else {
					BBSMainActivity.startBBSMainActivity(GPActivity.this);
				}
			}
		});
	}

	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adapterType;
	/**
	 * The array order fixes the codes used later: piaos index 0, 1, 2 becomes type, and types
	 * index 0, 1 becomes isRoundTrip.
	 */
	private static final String[] piaos = { "机票", "车票", "门票" };
	private static final String[] types = { "单程", "往返" };
	private Spinner spinnerTicket;
	private Spinner spinnerTrip;
	private View line;

	// Ticket kind: 0/1 travel tickets, 2 entrance tickets
	class TicketSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Android also calls this for the initial selection, so the labels are set once at start.
		 * Every switch of kind clears str1–str6 and their views, so values picked for one kind are
		 * never sent with another.
		 */
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// For entrance tickets the trip spinner is hidden and only rl4 is shown. isRoundTrip
			// is left as it was, and the send branch ignores it when type is 2.
			if (position == 2) {
				tvKey1.setText("城市：");
				tvKey2.setText("景点：");
				tvKey3.setText("时间：");
				spinnerTrip.setVisibility(View.GONE);
				rl4.setVisibility(View.VISIBLE);
				rl5.setVisibility(View.GONE);
				rl6.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				str1 = "";
				str2 = "";
				str3 = "";
				str4 = "";
				str5 = "";
				str6 = "";
				tvValue1.setText(str1);
				tvValue2.setText(str2);
				tvValue3.setText(str3);
				tvValue4.setText(str4);
				tvValue5.setText(str5);
				tvValue6.setText(str6);
			} else if (position == 0 || position == 1) {
				tvKey1.setText("出发地：");
				tvKey2.setText("目的地：");
				tvKey3.setText("出发时间：");
				spinnerTrip.setVisibility(View.VISIBLE);
				// Resets to one way. If spinnerTrip was on round trip, the change fires
				// TripSelectedListener, which sets isRoundTrip back to 0 and swaps the rows.
				spinnerTrip.setSelection(0);
				str1 = "";
				str2 = "";
				str3 = "";
				str4 = "";
				str5 = "";
				str6 = "";
				tvValue1.setText(str1);
				tvValue2.setText(str2);
				tvValue3.setText(str3);
				tvValue4.setText(str4);
				tvValue5.setText(str5);
				tvValue6.setText(str6);
			}
			// Set after the branches so that onClick and the send checks see the new kind.
			type = position;
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	// Trip kind: 0 one way, 1 round trip
	class TripSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Round trip hides rl4 (count) and shows rl5, rl6 and the divider. The send check then
			// requires str5 and str6 instead of str4.
			if (position == 1) {
				isRoundTrip = 1;
				rl4.setVisibility(View.GONE);
				rl5.setVisibility(View.VISIBLE);
				rl6.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				
			} else {
				isRoundTrip = 0;
				rl4.setVisibility(View.VISIBLE);
				rl5.setVisibility(View.GONE);
				rl6.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private TextView tvKey1, tvKey2, tvKey3, tvKey4;
	private TextView tvValue1, tvValue2, tvValue3, tvValue4, tvValue5, tvValue6;
	private RelativeLayout rl4, rl5, rl6;
	/**
	 * Each str holds the value shown in the tvValue with the same number. An empty string means
	 * not chosen yet, which is what the send checks test.
	 */
	private String str1 = "", str2 = "", str3 = "", str4 = "", str5 = "",
			str6 = "";
	/**
	 * Distinct request codes let onActivityResult tell which picker returned.
	 */
	public final static int REQUEST_SELECT_BEGIN = 1234;
	public final static int REQUEST_SELECT_END = 1235;
	public final static int REQUEST_SELECT_JD = 1236;
	private int type = 0;
	private int isRoundTrip = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goupiao_rl_1:
			CountryCityActivity.startCountryCityActivityForResult(this,
					REQUEST_SELECT_BEGIN);
			break;
		case R.id.goupiao_rl_2:
			// For travel tickets row 2 picks a destination place. For entrance tickets it opens
			// JDActivity, whose result also lands in str2.
			if (type == 0 || type == 1) {
				CountryCityActivity.startCountryCityActivityForResult(this,REQUEST_SELECT_END);
			} else {
				JDActivity.startJDActivityForResult(this, REQUEST_SELECT_JD);
			}
			break;
		case R.id.goupiao_rl_3:
			// The dialogs' results are not read here; str3–str6 are filled only by
			// onEventMainThread.
			new PopRQDialog(GPActivity.this).showDialog(0);
			break;
		case R.id.goupiao_rl_4:
			new PopRenDialog(GPActivity.this).showDialog(1);
			break;
		case R.id.goupiao_rl_5:
			new PopRQDialog(GPActivity.this).showDialog(1);
			break;
		case R.id.goupiao_rl_6:
			new PopRenDialog(GPActivity.this).showDialog(3);
			break;
		case R.id.goupiao_tv_send:
			// Each mode requires only the fields its visible rows supply: one way needs str1–str4,
			// round trip needs str1–str3 plus str5 and str6, and entrance needs str1–str4.
			if (type == 0 || type == 1) {
				if (isRoundTrip==0) {
					if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)
							|| TextUtils.isEmpty(str3) || TextUtils.isEmpty(str4)) {
						ToastUtil.showToast("信息不完全");
						return;
					}
					Log.i("aaavv", str4);
					// Trace: type 0, one way sends type "1", status "1", num from str4 and an
					// empty return time.
					piao("", str4, (type + 1) + "", "1");
				}else {
					if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)
							|| TextUtils.isEmpty(str3)
							|| TextUtils.isEmpty(str5)
							|| TextUtils.isEmpty(str6)) {
						ToastUtil.showToast("信息不完全");
						return;
					}
					System.out.println("-----buhuiba-->"+str5);
					// Trace: type 1, round trip sends type "2", status "2", return time from str5
					// and num from str6.
					piao(str5, str6, (type + 1) + "", "2");
				}
			} else {
				if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)
						|| TextUtils.isEmpty(str3) || TextUtils.isEmpty(str4)) {
					ToastUtil.showToast("信息不完全");
					return;
				}
				menpiao();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SELECT_BEGIN:
			// A value is stored only when the result is OK and carries a "name" extra. A cancel
			// keeps the previous str1.
			if (resultCode == RESULT_OK
					&& data != null && data.hasExtra("name")) {
				tvValue1.setText(data.getStringExtra("name"));
				str1 = data.getStringExtra("name");
			}
			break;
		case REQUEST_SELECT_END:
			if (resultCode == RESULT_OK
					&& data != null && data.hasExtra("name")) {
				tvValue2.setText(data.getStringExtra("name"));
				str2 = data.getStringExtra("name");
			}
			break;
		case REQUEST_SELECT_JD:
			// The entrance place shares str2 and tvValue2 with the travel destination, since row 2
			// serves both modes.
			if (resultCode == RESULT_OK
					&& data != null && data.hasExtra("name")) {
				tvValue2.setText(data.getStringExtra("name"));
				str2 = data.getStringExtra("name");
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@SuppressWarnings("incomplete-switch")
	public void onEventMainThread(EventType eventType) {
		// Each event fills one field through getObject().toString(): begin time goes to str3, end
		// time to str5, RENS_4 to str4, RENS_6 to str6. Other event types fall through unhandled,
		// hence the suppressed incomplete-switch warning.
		switch (eventType) {
		case GP_BEGIN_TIME:
			tvValue3.setText(eventType.getObject().toString());
			str3 = eventType.getObject().toString();
			break;
		case GP_END_TIME:
			tvValue5.setText(eventType.getObject().toString());
			str5 = eventType.getObject().toString();
			break;
		case GP_RENS_4:
			tvValue4.setText(eventType.getObject().toString());
			str4 = eventType.getObject().toString();
			break;
		case GP_RENS_6:
			tvValue6.setText(eventType.getObject().toString());
			str6 = eventType.getObject().toString();
			break;
		}
	}

	/**
	 * Posts an entrance-ticket order. It sends the place from str1 split into country and city,
	 * the entrance place from str2, the time from str3 and the count from str4.
	 */
	private void menpiao() {
		ProgressDialogUtil.show(GPActivity.this, false);
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		// The selected place name has the form "country-city"
		params.put("country", str1.split("-")[0]);
		params.put("city", str1.split("-")[1]);
		params.put("address", str2);
		params.put("fromTime", str3);
		params.put("num", str4);
		HttpUtil.getInstance().post("order/entranc_ticket_order", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ProgressDialogUtil.close();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						ProgressDialogUtil.close();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject result) {
						try {
							// err 1 is treated as success: the message is shown and the screen
							// closes. 500 opens FZZDialog. Any other value only shows errMsg, and
							// the user stays to retry.
							switch (result.getInt("err")) {
							case 1:
								ToastUtil.showToast(result.getString("errMsg"));
								ProgressDialogUtil.close();
								GPActivity.this.finish();
								break;
							case 500:
								ProgressDialogUtil.close();
								FZZDialog.newInstance(GPActivity.this).show();
								break;
							default:
								ToastUtil.showToast(result.getString("errMsg"));
								ProgressDialogUtil.close();
								break;
							}
						} catch (JSONException e) {
							// The progress dialog is closed here too, so a malformed reply does
							// not leave it showing.
							e.printStackTrace();
							ProgressDialogUtil.close();
						}

						// The superclass callback runs after the err handling, whichever branch
						// was taken.
						super.onSuccess(statusCode, headers, result);
					}
				});
	}

	/**
	 * Posts a travel-ticket order. backTime is empty for one way. type is the ticket index plus
	 * one, as a string. status is "1" for one way and "2" for round trip. num is the count from
	 * the row that is visible for that mode.
	 */
	private void piao(String backTime, String num, String type, String status) {
		ProgressDialogUtil.show(GPActivity.this, false);
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		// Both places have the "country-city" form, e.g. "A-B" sends country "A" and city "B".
		params.put("fromCountry", str1.split("-")[0]);
		params.put("fromCity", str1.split("-")[1]);
		params.put("toCountry", str2.split("-")[0]);
		params.put("toCity", str2.split("-")[1]);
		params.put("fromTime", str3);
		params.put("returnTime", backTime);
		params.put("type", type);
		params.put("status", status);
		params.put("num", num);
		HttpUtil.getInstance().post("order/ticket_run_order", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ProgressDialogUtil.close();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						ProgressDialogUtil.close();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject result) {
						try {
							// Same err handling as menpiao: 1 finishes the activity, 500 shows
							// FZZDialog, and anything else shows errMsg.
							switch (result.getInt("err")) {
							case 1:
								ToastUtil.showToast(result.getString("errMsg"));
								ProgressDialogUtil.close();
								GPActivity.this.finish();
								break;
							case 500:
								ProgressDialogUtil.close();
								FZZDialog.newInstance(GPActivity.this).show();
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

}

/*
 * Collects a custom trip order and posts it to "order/tourism_order". Country, city and language
 * come back from SelectCityOrLanguageActivity through onActivityResult, which reposts them on
 * EventBus. onEventMainThread stores them, along with start time, day count and people count, in
 * String fields and mirrors them into the labels. Four checkbox groups act as single-choice
 * selectors, each keeping a numeric code. The send button reads the remark, isVer checks the
 * required fields, and commit sends everything; the request type depends on whether toUserId is
 * empty.
 */
package com.velvivia.play.activity.zdw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BBSMainActivity;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.activity.SelectCityOrLanguageActivity;
import com.velvivia.play.dialog.PopDaysDialog;
import com.velvivia.play.dialog.PopRenDialog;
import com.velvivia.play.dialog.PopTimeDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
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

public class SeparateCustomActivity extends Activity implements OnClickListener {

	/**
	 * Request codes passed to SelectCityOrLanguageActivity; onActivityResult switches on them to
	 * pick which EventType to post.
	 */
	public static final int REQUEST_SELECT_COUNTRY = 1023;

	public static final int REQUEST_SELECT_CITY = 1024;

	public static final int REQUEST_SELECT_LANGUAGE = 1025;

	/**
	 * These match the "type" values commit sends: 2 when a target user is set and 1 otherwise.
	 */
	private static final int ONE_TO_ONE_CUSTOMIZATION=2;
	private static final int ONE_TO_NUM_CUSTOMIZATION=1;
	
	private TextView tvTitle,btChat;
	private TextView btnSend;
	private TextView tvCountry;
	private TextView tvLanguage;
	private TextView tvCity;
	private EditText etRemark;
	private TextView tvBeginTime;
	private TextView tvDayNum;
	private TextView tvRenNum;
	
	/**
	 * Selections start as "" so that TextUtils.isEmpty in isVer treats an untouched field as
	 * missing; commit sends them as they are.
	 */
	private String countryId = "";
	private String country = "";
	private String city = "";
	private String language = "";
	private String beginTime = "";
	private String days = "";
	private String rens = "";
	/**
	 * Each of these four holds "" or a code from onClick: "1" to "4" for the first three groups
	 * and "1" or "2" for fy.
	 */
	private String you = "";
	private String tools = "";
	private String jie = "";
	private String fy = "";
	private String remark = "";
	/**
	 * Starts as "1", so it is non-empty until the intent extra is read in onCreate.
	 */
	private String toUserId = "1";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_sr);
        // Registration has to happen before any picker result or dialog event arrives, or
        // onEventMainThread would miss it; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // initView chooses the title from toUserId, so it sees the field's initial value, not the
        // intent extra read below.
        initView();
        initCheckbox();
        initUserId();
        // This overwrites whatever initUserId kept, so a missing extra leaves toUserId null, and
        // commit then takes the type 1 branch.
        toUserId = getIntent().getStringExtra("toUserId");
    }

	/**
	 * Copies the "toUserId" extra only when it is non-empty; otherwise the field keeps its current
	 * value.
	 */
	private void initUserId() {
		Bundle bundle = getIntent().getExtras();
		String toUserIdStr = bundle.getString("toUserId");
		if(!TextUtils.isEmpty(toUserIdStr)){
			toUserId = toUserIdStr;
		}
	}
	
	/**
	 * Launches this screen with glUserId as the "toUserId" extra, which selects the one-to-one
	 * order type in commit.
	 */
	public static void startSeparateCustomActivity(Context c,String glUserId) {
		Intent intent = new Intent(c, SeparateCustomActivity.class);
		intent.putExtra("toUserId", glUserId);
		c.startActivity(intent);
		
	}
	private CheckBox you_rb_hhy, you_rb_jjy, you_rb_swy, you_rb_geng, jt_rb_tb,
			jt_rb_qc, jt_rb_zb, jt_rb_geng_two, jie_rb_jc, jie_rb_cz, jie_rb_yd,
			jie_rb_geng_three, fy_rb_bt, fy_rb_sw;

	/**
	 * Binds the four groups and routes every box to this activity's onClick, where each group is
	 * made mutually exclusive.
	 */
	private void initCheckbox() {
		you_rb_hhy = (CheckBox) findViewById(R.id.you_rb_hhy);
		you_rb_jjy = (CheckBox) findViewById(R.id.you_rb_jjy);
		you_rb_swy = (CheckBox) findViewById(R.id.you_rb_swy);
		you_rb_geng = (CheckBox) findViewById(R.id.you_rb_geng);
		you_rb_hhy.setOnClickListener(this);
		you_rb_jjy.setOnClickListener(this);
		you_rb_swy.setOnClickListener(this);
		you_rb_geng.setOnClickListener(this);

		jt_rb_tb = (CheckBox) findViewById(R.id.jt_rb_tb);
		jt_rb_qc = (CheckBox) findViewById(R.id.jt_rb_qc);
		jt_rb_zb = (CheckBox) findViewById(R.id.jt_rb_zb);
		jt_rb_geng_two = (CheckBox) findViewById(R.id.jt_rb_geng_two);
		jt_rb_tb.setOnClickListener(this);
		jt_rb_qc.setOnClickListener(this);
		jt_rb_zb.setOnClickListener(this);
		jt_rb_geng_two.setOnClickListener(this);

		jie_rb_jc = (CheckBox) findViewById(R.id.jie_rb_jc);
		jie_rb_cz = (CheckBox) findViewById(R.id.jie_rb_cz);
		jie_rb_yd = (CheckBox) findViewById(R.id.jie_rb_yd);
		jie_rb_geng_three = (CheckBox) findViewById(R.id.jie_rb_geng_three);
		jie_rb_jc.setOnClickListener(this);
		jie_rb_cz.setOnClickListener(this);
		jie_rb_yd.setOnClickListener(this);
		jie_rb_geng_three.setOnClickListener(this);

		fy_rb_bt = (CheckBox) findViewById(R.id.fy_rb_bt);
		fy_rb_sw = (CheckBox) findViewById(R.id.fy_rb_sw);
		fy_rb_bt.setOnClickListener(this);
		fy_rb_sw.setOnClickListener(this);
	}



	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void initView() {
		ImageView ivBack = (ImageView) findViewById(R.id.actionbar_layout_btn_left);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		tvTitle = (TextView) findViewById(R.id.actionbar_layout_tv_title);
		btChat = (TextView)findViewById(R.id.actionbar_layout_btn_right);
		btChat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// An empty stored "login_id" is taken to mean no login, so the user goes to
					// the login screen instead of the chat screen.
					if(TextUtils.isEmpty(SharedPreferencesUtil.get("login_id", ""))){
						LoginIndexActivity.startLoginIndexActivity(SeparateCustomActivity.this);
					}else{
						BBSMainActivity.startBBSMainActivity(SeparateCustomActivity.this);
					}
			}
		});
		if(TextUtils.isEmpty(toUserId)){
			tvTitle.setText("一对一订制");
		}else{
			tvTitle.setText("私人订制");
		}
		
		btnSend = (TextView)findViewById(R.id.sr_tv_fa);
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The remark is read only at send time, and it is optional: isVer does not check
				// it.
				remark = etRemark.getText().toString().trim();
				
				if(isVer(beginTime,days,rens,country,city,language)){
					commit();
				}
			}
		});
		tvCountry = (TextView) findViewById(R.id.sr_tv_country);
		tvCountry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The city list depends on the chosen country, so the old city and its label are
				// cleared here. countryId keeps its old value until the new result arrives.
				SelectCityOrLanguageActivity.startSelectAddressActivityForResult(
						SeparateCustomActivity.this, "", REQUEST_SELECT_COUNTRY);
				city = "";
				tvCity.setText("城市");
			}
		});

		tvLanguage = (TextView) findViewById(R.id.sr_tv_language);
		tvLanguage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCityOrLanguageActivity.startSelectAddressActivityForResult(
						SeparateCustomActivity.this, "", REQUEST_SELECT_LANGUAGE);
			}
		});
		tvCity = (TextView) findViewById(R.id.sr_tv_city);
		tvCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city picker needs a country id to filter by; without one the user only sees
				// a toast.
				if(TextUtils.isEmpty(countryId)){
					 ToastUtil.showToast("请选择国家");
				}else{
					SelectCityOrLanguageActivity.startSelectAddressActivityForResult(
							SeparateCustomActivity.this, countryId,
							REQUEST_SELECT_CITY);
				}			
				
			}
		});
		etRemark = (EditText) findViewById(R.id.sr_et_remark);
		tvBeginTime = (TextView) findViewById(R.id.sr_tv_begintime);
		tvBeginTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialogs' choices are stored by onEventMainThread under SR_BEGIN_TIME,
				// SR_DAYS and SR_RENS.
				new PopTimeDialog(SeparateCustomActivity.this).showDialog();
			}
		});

		tvDayNum = (TextView) findViewById(R.id.sr_tv_daynum);
		tvDayNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new PopDaysDialog(SeparateCustomActivity.this).showDialog();

			}
		});
		tvRenNum = (TextView) findViewById(R.id.sr_tv_rennum);
		tvRenNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new PopRenDialog(SeparateCustomActivity.this).showDialog(0);

			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three cases build the same {"id","name"} map and differ only in the EventType
		// posted. A result missing either extra is posted as two empty strings, which later clears
		// that selection. A cancelled result or null data posts nothing.
		switch (requestCode) {
		case REQUEST_SELECT_COUNTRY:
			if (resultCode == RESULT_OK && data != null) {
				Map<String, String> map = new HashMap<String, String>();
				if (data.hasExtra("id") && data.hasExtra("name")) {
						map.put("id", data.getStringExtra("id"));
						map.put("name", data.getStringExtra("name"));
				} else {
					map.put("id", "");
					map.put("name", "");
				}
				// Posting instead of setting the fields here sends every selection through the
				// single handler in onEventMainThread.
				EventBus.getDefault().post(EventType.SR_COUNTRY.setObject(map));

			}
			break;
		case REQUEST_SELECT_CITY:
			if (resultCode == RESULT_OK && data != null) {
				Map<String, String> map = new HashMap<String, String>();
				if (data.hasExtra("id") && data.hasExtra("name")) {
						map.put("id", data.getStringExtra("id"));
						map.put("name", data.getStringExtra("name"));
				} else {
					map.put("id", "");
					map.put("name", "");
				}
				EventBus.getDefault().post(EventType.SR_CITY.setObject(map));
			}
			break;
		case REQUEST_SELECT_LANGUAGE:
			if (resultCode == RESULT_OK && data != null) {
				Map<String, String> map = new HashMap<String, String>();
				if (data.hasExtra("id") && data.hasExtra("name")) {
						map.put("id", data.getStringExtra("id"));
						map.put("name", data.getStringExtra("name"));
				} else {
					map.put("id", "");
					map.put("name", "");
				}
				EventBus.getDefault().post(EventType.SR_LANGUAGE.setObject(map));
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering stops EventBus from delivering events to a destroyed activity and from
		// keeping a reference to it.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Runs on the main thread, so it can update labels directly. Country updates both countryId,
	 * which the city picker needs, and the name, which is sent to the server; language and city
	 * keep only the name.
	 */
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		case SR_COUNTRY:
			@SuppressWarnings("unchecked")
			Map<String, String> countryMap = (Map<String, String>) eventType.getObject();
			this.countryId = countryMap.get("id");
			this.country = countryMap.get("name");
			tvCountry.setText(countryMap.get("name"));
			break;
		case SR_LANGUAGE:
			@SuppressWarnings("unchecked")
			Map<String, String> languageMap = (Map<String, String>) eventType.getObject();
			this.language = languageMap.get("name");
			tvLanguage.setText(languageMap.get("name"));
			break;
		case SR_CITY:
			@SuppressWarnings("unchecked")
			Map<String, String> cityMap = (Map<String, String>) eventType.getObject();
			this.city = cityMap.get("name");
			tvCity.setText(cityMap.get("name"));
			break;

		case SR_BEGIN_TIME:
			this.tvBeginTime.setText(eventType.getObject().toString());
			this.beginTime = eventType.getObject().toString();
			break;

		case SR_DAYS:
			this.tvDayNum.setText(eventType.getObject().toString());
			this.days = eventType.getObject().toString();
			break;
		case SR_RENS:
			this.tvRenNum.setText(eventType.getObject().toString());
			// Keeps the label text but stores it minus its last character, so a label such as "3人"
			// is sent as num "3".
			this.rens = eventType.getObject().toString().substring(0, eventType.getObject().toString().length() - 1);
			break;
		}

	}
	
	/**
	 * Checks fields in a fixed order and reports only the first missing one. For example, with
	 * time and days chosen but no people count, it shows only the people-count toast and returns
	 * false. language is passed in but never checked.
	 */
	private boolean isVer(String beginTime,String days,String rens,String country,String city,String language)
	{
		boolean r = false;
		if(TextUtils.isEmpty(beginTime))
		{
			ToastUtil.showToast("请选择时间");
		}else if(TextUtils.isEmpty(days))
		{
			ToastUtil.showToast("请选择天数");
		}else if(TextUtils.isEmpty(rens))
		{
			ToastUtil.showToast("请选择人数");
		}else if(TextUtils.isEmpty(country))
		{
			ToastUtil.showToast("请选择国家");
		}else if(TextUtils.isEmpty(city))
		{
			ToastUtil.showToast("请选择城市");
		}
		else{
			r = true;
		}
		
		return r;
	}
	
	/**
	 * Both branches post the same fields to the same path; the one-to-one branch also adds
	 * toUserId and type 2. A response with err 1 shows errMsg and closes the screen. Any other err
	 * shows errMsg and keeps the form, so the user can resend. A body without "err" or "errMsg"
	 * only closes the progress dialog.
	 */
	private void commit(){
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		params.put("country", country);
		params.put("city", city);
		params.put("language", language);
		params.put("remark", remark);
		params.put("fromTime", beginTime);
		params.put("num",rens);
		params.put("playTime", days);
		params.put("translate", fy);
		params.put("receive", jie);
		params.put("traffic", tools);
		params.put("travel", you);
		// An empty or null toUserId is treated as a general order of type 1.
		if(TextUtils.isEmpty(toUserId)){
			params.put("type", 1);
			HttpUtil.getInstance().post("order/tourism_order",params, new JsonHttpResponseHandler(){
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
							ProgressDialogUtil.close();
							// Finishing only on err 1 treats that value as the success code.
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
					super.onSuccess(statusCode, headers, result);
				}
			});
		}else{
			params.put("type", 2);
			params.put("toUserId", toUserId);
			HttpUtil.getInstance().post("order/tourism_order",params, new JsonHttpResponseHandler(){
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
						// Logs the err value before the same handling the type 1 branch uses.
						System.out.println(result.getInt("err")+"");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						switch (result.getInt("err")) {
						case 1:
							ToastUtil.showToast(result.getString("errMsg"));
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
					super.onSuccess(statusCode, headers, result);
				}
			});
		}
		
	}

	@Override
	public void onClick(View v) {
		// setChecked does not trigger OnClickListener, so clearing sibling boxes here does not
		// re-enter this method. Only a real click updates the code.
		switch (v.getId()) {
		case R.id.you_rb_hhy:
			// Checking a box clears the other three and stores its code. Unchecking it leaves none
			// checked and resets the code to "". For example, clicking jjy after hhy leaves only
			// jjy checked and you = "2".
			if (you_rb_hhy.isChecked()) {
				you_rb_jjy.setChecked(false);
				you_rb_swy.setChecked(false);
				you_rb_geng.setChecked(false);
				you = "1";
			} else {
				you = "";
			}
			break;
		case R.id.you_rb_jjy:
			if (you_rb_jjy.isChecked()) {
				you_rb_hhy.setChecked(false);
				you_rb_swy.setChecked(false);
				you_rb_geng.setChecked(false);
				you = "2";
			} else {
				you = "";
			}
			break;
		case R.id.you_rb_swy:
			if (you_rb_swy.isChecked()) {
				you_rb_hhy.setChecked(false);
				you_rb_jjy.setChecked(false);
				you_rb_geng.setChecked(false);
				you = "3";
			} else {
				you = "";
			}
			break;
		case R.id.you_rb_geng:
			if (you_rb_geng.isChecked()) {
				you_rb_hhy.setChecked(false);
				you_rb_jjy.setChecked(false);
				you_rb_swy.setChecked(false);
				you = "4";
			} else {
				you = "";
			}
			break;
			
		case R.id.jt_rb_tb:
			if (jt_rb_tb.isChecked()) {
				jt_rb_qc.setChecked(false);
				jt_rb_zb.setChecked(false);
				jt_rb_geng_two.setChecked(false);
				tools = "1";
			} else {
				tools = "";
			}
			break;
		case R.id.jt_rb_qc:
			if (jt_rb_qc.isChecked()) {
				jt_rb_tb.setChecked(false);
				jt_rb_zb.setChecked(false);
				jt_rb_geng_two.setChecked(false);
				tools = "2";
			} else {
				tools = "";
			}
			break;
		case R.id.jt_rb_zb:
			if (jt_rb_zb.isChecked()) {
				jt_rb_qc.setChecked(false);
				jt_rb_tb.setChecked(false);
				jt_rb_geng_two.setChecked(false);
				tools = "3";
			} else {
				tools = "";
			}
			break;
		case R.id.jt_rb_geng_two:
			if (jt_rb_geng_two.isChecked()) {
				jt_rb_qc.setChecked(false);
				jt_rb_zb.setChecked(false);
				jt_rb_tb.setChecked(false);
				tools = "4";
			} else {
				tools = "";
			}
			break;
			
		case R.id.jie_rb_jc:
			if (jie_rb_jc.isChecked()) {
				jie_rb_cz.setChecked(false);
				jie_rb_yd.setChecked(false);
				jie_rb_geng_three.setChecked(false);
				jie = "1";
			} else {
				jie = "";
			}
			break;
		case R.id.jie_rb_cz:
			if (jie_rb_cz.isChecked()) {
				jie_rb_jc.setChecked(false);
				jie_rb_yd.setChecked(false);
				jie_rb_geng_three.setChecked(false);
				jie = "2";
			} else {
				jie = "";
			}
			break;
		case R.id.jie_rb_yd:
			if (jie_rb_yd.isChecked()) {
				jie_rb_cz.setChecked(false);
				jie_rb_jc.setChecked(false);
				jie_rb_geng_three.setChecked(false);
				jie = "3";
			} else {
				jie = "";
			}
			break;
		case R.id.jie_rb_geng_three:
			if (jie_rb_geng_three.isChecked()) {
				jie_rb_cz.setChecked(false);
				jie_rb_yd.setChecked(false);
				jie_rb_jc.setChecked(false);
				jie = "4";
			} else {
				jie = "";
			}
			break;
			
		case R.id.fy_rb_bt:
			// The translation group has only two boxes, so each one clears just the other.
			if (fy_rb_bt.isChecked()) {
				fy = "1";
				fy_rb_sw.setChecked(false);
			} else {
				fy = "";
			}
			break;
		case R.id.fy_rb_sw:
			if (fy_rb_sw.isChecked()) {
				fy = "2";
				fy_rb_bt.setChecked(false);
			} else {
				fy = "";
			}
			break;

		default:
			break;
		}

	}

}

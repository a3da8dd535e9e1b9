/*
 * Collects a custom tour order (country, city, language, start time, days, head count, remark and
 * four single-choice option groups) and posts it to the server. Picked values arrive as EventType
 * events in onEventMainThread, which updates both the label and the string field that commit later
 * sends. The send button reads the remark, checks the required fields with isVer, and calls commit
 * only when every check passes. Checkbox clicks go through this fragment's onClick, which keeps at
 * most one box checked per group and stores that box's code.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BBSMainActivity;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.activity.MainActivity;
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

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SRFragment extends BaseFragment implements OnClickListener{
	public static final String TAG = "GLFragment";

	private TextView tvTitle, tvCountry, tvLanguage, tvCity, tvBeginTime;
	private TextView tvDayNum, tvRenNum;
	private TextView btnSend,btChat;
	private EditText etRemark;
	/**
	 * Set only by an SR_COUNTRY event. The city picker refuses to open while it is empty and
	 * otherwise passes it to the picker.
	 */
	private String countryId = "";
	/**vo数据**/
	private String country = "";
	/**
	 * Emptied whenever the country picker is opened, so a city left over from an earlier country
	 * cannot pass isVer.
	 */
	private String city = "";
	/**
	 * Starts as "1" and is replaced by the picked name from an SR_LANGUAGE event. isVer does not
	 * check it, so "1" is what commit sends if no language is picked.
	 */
	private String language = "1";
	private String beginTime = "";
	private String days = "";
	private String rens = "";
	/**
	 * Codes for the four option groups: "1" to "4" for play type, transport and reception, and "1"
	 * or "2" for translation. Each is empty while no box in its group is checked. They are
	 * optional and are sent as they are.
	 */
	private String you = "";
	private String tools = "";
	private String jie = "";
	private String fy = "";
	/**
	 * Filled from etRemark only when the send button is clicked, not while typing.
	 */
	private String ramark = "";
	/**选择国家 */
	public static final int REQUEST_SELECT_COUNTRY = 1023;
	/**选择城市 */
	public static final int REQUEST_SELECT_CITY = 1024;
	/**选择语言 */
	public static final int REQUEST_SELECT_LANGUAGE = 1025;
	/** 游玩类型复选框 */
	private CheckBox you_rb_hhy, you_rb_jjy, you_rb_swy, you_rb_geng;
	/** 交通工具复选框 */
	private CheckBox jt_rb_tb, jt_rb_qc, jt_rb_zb, jt_rb_geng_two;
	/** 接待 */
	private CheckBox jie_rb_jc, jie_rb_cz, jie_rb_yd, jie_rb_geng_three;
	/** 翻译 */
	private CheckBox fy_rb_bt, fy_rb_sw;
	/**
	 * Root view kept after inflation so initCheckbox can find the checkboxes. It must be assigned
	 * before initCheckbox runs.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sr, container, false);
		if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
			EventBus.getDefault().register(this);
		}
		initView(view);
		// Must come after initView and the assignment of view, because it looks up the checkboxes
		// in that root.
		initCheckbox();
		return view;
	}

	/**
	 * Finds all fourteen option checkboxes and routes their clicks to onClick below, rather than
	 * to per-view listeners like the ones in initView.
	 */
	private void initCheckbox() {
		you_rb_hhy = (CheckBox) view.findViewById(R.id.you_rb_hhy);
		you_rb_jjy = (CheckBox) view.findViewById(R.id.you_rb_jjy);
		you_rb_swy = (CheckBox) view.findViewById(R.id.you_rb_swy);
		you_rb_geng = (CheckBox) view.findViewById(R.id.you_rb_geng);

		you_rb_hhy.setOnClickListener(this);
		you_rb_jjy.setOnClickListener(this);
		you_rb_swy.setOnClickListener(this);
		you_rb_geng.setOnClickListener(this);

		jt_rb_tb = (CheckBox) view.findViewById(R.id.jt_rb_tb);
		jt_rb_qc = (CheckBox) view.findViewById(R.id.jt_rb_qc);
		jt_rb_zb = (CheckBox) view.findViewById(R.id.jt_rb_zb);
		jt_rb_geng_two = (CheckBox) view.findViewById(R.id.jt_rb_geng_two);

		jt_rb_tb.setOnClickListener(this);
		jt_rb_qc.setOnClickListener(this);
		jt_rb_zb.setOnClickListener(this);
		jt_rb_geng_two.setOnClickListener(this);

		jie_rb_jc = (CheckBox) view.findViewById(R.id.jie_rb_jc);
		jie_rb_cz = (CheckBox) view.findViewById(R.id.jie_rb_cz);
		jie_rb_yd = (CheckBox) view.findViewById(R.id.jie_rb_yd);
		jie_rb_geng_three = (CheckBox) view.findViewById(R.id.jie_rb_geng_three);

		jie_rb_jc.setOnClickListener(this);
		jie_rb_cz.setOnClickListener(this);
		jie_rb_yd.setOnClickListener(this);
		jie_rb_geng_three.setOnClickListener(this);

		fy_rb_bt = (CheckBox) view.findViewById(R.id.fy_rb_bt);
		fy_rb_sw = (CheckBox) view.findViewById(R.id.fy_rb_sw);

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

	@Override
	protected void initView(View rootView) {

		rootView.findViewById(R.id.actionbar_layout_btn_left).setVisibility(
				View.GONE);
		tvTitle = (TextView) rootView.findViewById(R.id.actionbar_layout_tv_title);
		btChat = (TextView) rootView.findViewById(R.id.actionbar_layout_btn_right);
		btChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored login id sends the user to the login screen instead of the chat
				// screen.
				String loginId = SharedPreferencesUtil.get("login_id", "");

				if(TextUtils.isEmpty(loginId)){
					LoginIndexActivity.startLoginIndexActivity(mActivity);
				}else {
					BBSMainActivity.startBBSMainActivity(mActivity);
				}
			}
		});
		tvTitle.setText("私人订制");

		btnSend = (TextView) rootView.findViewById(R.id.sr_tv_fa);
		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ramark = etRemark.getText().toString().trim();
				// Language is passed but isVer never checks it. Only time, days, head count,
				// country and city can block sending.
				if (isVer(beginTime, days, rens, country, city, language)) {
					commit();
				}

			}
		});
		tvCountry = (TextView) rootView.findViewById(R.id.sr_tv_country);
		tvCountry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择国家
				SelectCityOrLanguageActivity.startSelectAddressActivityForResult(mActivity, "", REQUEST_SELECT_COUNTRY);
				// This reset happens before any result comes back, so cancelling the picker still
				// leaves the city empty. countryId is not reset, so the city picker keeps using
				// the previous country until a new one is chosen.
				city = "";
				tvCity.setText("城市");
			}
		});
		tvLanguage = (TextView) rootView.findViewById(R.id.sr_tv_language);
		tvLanguage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择语言
				SelectCityOrLanguageActivity.startSelectAddressActivityForResult(mActivity, "", REQUEST_SELECT_LANGUAGE);

			}
		});
		tvCity = (TextView) rootView.findViewById(R.id.sr_tv_city);
		tvCity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(countryId)) {
					ToastUtil.showToast("请选择国家");
				} else {
					// 选择城市
					SelectCityOrLanguageActivity.startSelectAddressActivityForResult(mActivity, countryId, REQUEST_SELECT_CITY);

				}
			}
		});
		etRemark = (EditText) rootView.findViewById(R.id.sr_et_remark);
		tvBeginTime = (TextView) rootView.findViewById(R.id.sr_tv_begintime);
		tvBeginTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Neither tvBeginTime nor beginTime changes here. Both are set only in the
				// SR_BEGIN_TIME case of onEventMainThread.
				new PopTimeDialog(mActivity).showDialog();

			}
		});
		tvDayNum = (TextView) rootView.findViewById(R.id.sr_tv_daynum);
		tvDayNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new PopDaysDialog(mActivity).showDialog();
			}
		});
		tvRenNum = (TextView) rootView.findViewById(R.id.sr_tv_rennum);
		tvRenNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked count comes back through SR_RENS, where its last character is removed
				// before it is stored.
				new PopRenDialog(mActivity).showDialog(0);
			}
		});
	}

	@Override
	public void onDestroy() {
		// This is the only unregister, so the subscription lasts across view rebuilds. Because
		// initView reassigns the widget fields, later events update the newest views.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers on the main thread because of this method's name, so the setText calls
	 * here are on the UI thread. EventType values without a case pass through unchanged.
	 */
	public void onEventMainThread(EventType event) {
		switch (event) {
			case SR_COUNTRY:
				// Country, language and city events carry a map with "id" and "name" keys. For the
				// city and language, only the name is kept.
				Map<String, String> cMap = (Map<String, String>) event.getObject();
				countryId = cMap.get("id");
				country = cMap.get("name");
				tvCountry.setText(cMap.get("name"));
				break;
			case SR_LANGUAGE:
				Map<String, String> lMap = (Map<String, String>) event.getObject();
				language = lMap.get("name");
				tvLanguage.setText(lMap.get("name"));
				break;
			case SR_CITY:
				Map<String, String> ciMap = (Map<String, String>) event.getObject();
				city = ciMap.get("name");
				tvCity.setText(ciMap.get("name"));
				break;
			case SR_BEGIN_TIME:
				tvBeginTime.setText(event.getObject().toString());
				beginTime = event.getObject().toString();
				break;
			case SR_DAYS:
				tvDayNum.setText(event.getObject().toString());
				days = event.getObject().toString();
				break;

			case SR_RENS:
				tvRenNum.setText(event.getObject().toString());
				// 去掉末尾的单位字符
				rens = event.getObject().toString().substring(0, event.getObject().toString().length() - 1);
				break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first missing field gets a toast. For example, with
	 * both days and city empty, only the days message appears. Returns true only when all five
	 * fields are non-empty.
	 */
	private boolean isVer(String beginTime, String days, String nums,
						 String country, String city, String language) {
		boolean flag = false;
		if (TextUtils.isEmpty(beginTime)) {
			ToastUtil.showToast("请选择时间");
		} else if (TextUtils.isEmpty(days)) {
			ToastUtil.showToast("请选择天数");
		} else if (TextUtils.isEmpty(nums)) {
			ToastUtil.showToast("请选择人数");
		} else if (TextUtils.isEmpty(country)) {
			ToastUtil.showToast("请选择国家");
		} else if (TextUtils.isEmpty(city)) {
			ToastUtil.showToast("请选择城市");
		} else {
			flag = true;
		}
		return flag;
	}

	private void commit() {
		//		userId:用户ID
		//		country:国家
		//		city:城市
		//		language:语言
		//		remark:备注
		//		fromTime:出发时间
		//		num:人数
		//		playTime:游玩时间
		//		translate:翻译
		//		receive:接待
		//		traffic:交通
		//		travel:游玩
		RequestParams params = new RequestParams();
		// The user id comes from MyApplication.loginId, not from the "login_id" preference that
		// the chat button checks.
		params.put("userId", MyApplication.loginId);
		params.put("country", country);
		params.put("city", city);
		params.put("language", language);
		params.put("remark", ramark);
		params.put("fromTime", beginTime);
		params.put("num", rens);
		params.put("playTime", days);
		params.put("translate", fy);
		params.put("receive", jie);
		params.put("traffic", tools);
		params.put("travel", you);
		// Every response path closes the progress dialog.
		HttpUtil.getInstance().post("order/tourism_order", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,errorResponse);
						ProgressDialogUtil.close();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						try {
							// An err of 1 counts as success: its errMsg is shown and the host is
							// switched to tab 0. The cast assumes the hosting activity is
							// MainActivity. Any other err only shows errMsg.
							switch (response.getInt("err")) {
								case 1:
									ToastUtil.showToast(response.getString("errMsg"));
									ProgressDialogUtil.close();
									((MainActivity)mActivity).bottomMenu.setCurrentTab(0);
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
						// The parent handler is called only after the response has been handled.
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	@Override
	public void onClick(View views) {
		switch (views.getId()) {
			case R.id.you_rb_hhy:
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

			// The translation group has only two boxes, so its codes are just "1" and "2".
			case R.id.fy_rb_bt:
				if (fy_rb_bt.isChecked()) {
					fy_rb_sw.setChecked(false);
					fy = "1";
				} else {
					fy = "";
				}
				break;
			case R.id.fy_rb_sw:
				if (fy_rb_sw.isChecked()) {
					fy_rb_bt.setChecked(false);
					fy = "2";
				} else {
					fy = "";
				}
				break;
		}
	}

}

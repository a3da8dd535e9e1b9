/*
 * Shows a read-only tour request order, looked up by the orderId extra, and lets the user jump to
 * editing it. onCreate reads the extra first, then binds every view, then requests
 * "news/new_tour_detail_no", so both the request and the callback find what they need. When the
 * reply's err is 1, initInfo fills the requester's profile from result.userinfo and initSR fills
 * the trip fields from result.list. Any other err shows the server's errMsg as a toast. The edit
 * button hands the same orderId to HFLvYouActivity and closes this screen.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SelectableRoundedImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示无目的行
 * 
 */
public class DisplayNoSRActivity extends BaseActivity {

	private static final String TAG = "DisplayNoSRActivity";

	private SelectableRoundedImageView image;

	private ImageView sex;
	private TextView tvName, age;// 名字和年龄
	private RatingBar ratingBar;// 评分

	private TextView tvChinese;
	private ImageView ivPlus;

	private TextView time, days, rens, address, you, tools, jie, yuyan, fanyi,
			remark;

	/**
	 * Stays empty when the extra is absent, so the request and the edit button send "" rather than
	 * null.
	 */
	private String orderId = "";

	/**
	 * 打开本界面的方法
	 * 
	 * @param context
	 * @param orderId
	 * 
	 */

	public static void startDisplayNoSRActivity(Context context, String orderId) {
		Intent intent = new Intent(context, DisplayNoSRActivity.class);
		// The key "orderId" must match the one getIntentParams checks, or the screen loads with an
		// empty id.
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_sr_display);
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
		if (intent != null && intent.hasExtra("orderId")) {
			orderId = intent.getStringExtra("orderId");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("订单详情");
		tvChinese = (TextView) findViewById(R.id.tv_chinese);
		ivPlus = (ImageView) findViewById(R.id.iv_plus);
		image = (SelectableRoundedImageView) findViewById(R.id.no_sr_tv_image);
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		sex = (ImageView) findViewById(R.id.no_sr_tv_sex);
		ratingBar = (RatingBar) findViewById(R.id.no_sr_tv_ratingBar);
		// Indicator mode makes the stars display-only, so the server's score cannot be changed by
		// touch.
		ratingBar.setIsIndicator(true);
		tvName = (TextView) findViewById(R.id.no_sr_tv_name);
		age = (TextView) findViewById(R.id.no_sr_tv_age);
				time = (TextView) findViewById(R.id.no_sr_tv_time);
		days = (TextView) findViewById(R.id.no_sr_tv_days);
		rens = (TextView) findViewById(R.id.no_sr_tv_rens);
		address = (TextView) findViewById(R.id.no_sr_tv_address);
		you = (TextView) findViewById(R.id.no_sr_tv_you);
		tools = (TextView) findViewById(R.id.no_sr_tv_tools);
		jie = (TextView) findViewById(R.id.no_sr_tv_jie);
		yuyan = (TextView) findViewById(R.id.no_sr_tv_yuyan);
		fanyi = (TextView) findViewById(R.id.no_sr_tv_fanyi);
		remark = (TextView) findViewById(R.id.no_sr_tv_remark);

		findViewById(R.id.no_sr_tv_edit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the same orderId with mode value 1, then finish() drops this screen so
				// the pre-edit details are not left behind it.
				HFLvYouActivity.startHFLvYouActivity(
						DisplayNoSRActivity.this, orderId, 1);
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	private void getData() {
		Log.i("aaavv", "getData()");
		// The current login id from MyApplication goes with every request next to the order id.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		HttpUtil.getInstance().requestGetJson("news/new_tour_detail_no",
				params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							switch (response.getInt("err")) {
							// Both result.userinfo and result.list must be present; a missing key
							// throws JSONException, which is only printed, so later fields keep
							// their layout text (profile may be filled while trip details are
							// not).
							case 1:
								JSONObject infoJSONObject = response
										.getJSONObject("result").getJSONObject(
												"userinfo");
								initInfo(infoJSONObject);
								JSONObject listJSONObject = response
										.getJSONObject("result").getJSONObject(
												"list");
								initSR(listJSONObject);
								Log.i("aaavv",
										"getData()---success   case1");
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
					// Network errors are ignored, leaving the screen with its layout defaults.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, false, TAG);
	}

	/**
	 * The sex value 1 picks the male icon and any other value the female one; age gets a suffix,
	 * e.g. "25" becomes "25岁", and the integer pg sets the star count.
	 */
	protected void initInfo(JSONObject json) throws JSONException {
		Log.i("aaavv", "initInfo");
		ImageUtil.displayImage(json.getString("img"), image,
				R.drawable.common_heard_default);
		int sexInt = json.getInt("sex");
		if (sexInt == 1) {
			sex.setBackgroundResource(R.drawable.common_iv_male);
		} else {
			sex.setBackgroundResource(R.drawable.common_iv_female);
		}
		tvName.setText(json.getString("name"));
		age.setText(json.getString("age") + "岁");
		ratingBar.setRating(json.getInt("pg"));
	}

	/**
	 * Each coded field follows one pattern: an empty string hides its view, otherwise the text is
	 * parsed and 1 to 4 picks a label, e.g. travel "2" shows 经济游; a number outside the cases
	 * leaves the layout text unchanged.
	 */
	protected void initSR(JSONObject json) throws JSONException {
		address.setText(json.getString("toCity"));

		String youStr = json.getString("travel");
		if (TextUtils.isEmpty(youStr)) {
			you.setVisibility(View.GONE);
		} else {
			switch (Integer.parseInt(youStr)) {
			case 1:
				you.setText("豪华游");
				break;
			case 2:
				you.setText("经济游");
				break;
			case 3:
				you.setText("商务游");
				break;
			case 4:
				you.setText("更多");
				break;
			}
		}

		String trafficStr = json.getString("traffic");
		if (TextUtils.isEmpty(trafficStr)) {
			tools.setVisibility(View.GONE);
		} else {
			switch (Integer.parseInt(trafficStr)) {
			case 1:
				tools.setText("徒步");
				break;
			case 2:
				tools.setText("汽车");
				break;
			case 3:
				tools.setText("中巴");
				break;
			case 4:
				tools.setText("更多");
				break;
			}
		}

		String jiestr = json.getString("receive");
		if (TextUtils.isEmpty(jiestr)) {
			jie.setVisibility(View.GONE);
		} else {
			switch (Integer.parseInt(jiestr)) {
			case 1:
				jie.setText("机场接");
				break;
			case 2:
				jie.setText("车站接");
				break;
			case 3:
				jie.setText("约定");
				break;
			case 4:
				jie.setText("更多");
				break;
			}
		}

		String fanyistr = json.getString("translate");
		if (TextUtils.isEmpty(fanyistr)) {
			fanyi.setVisibility(View.GONE);
		} else {
			switch (Integer.parseInt(fanyistr)) {
			case 1:
				fanyi.setText("普通翻译");
				break;
			case 2:
				fanyi.setText("商务翻译");
				break;
			case 3:
				// Code 3 hides the translation view just as an empty value does.
				fanyi.setVisibility(View.GONE);
				break;
			}
		}

		String yuyanstr = json.getString("language");
		if (TextUtils.isEmpty(yuyanstr)) {
			yuyan.setVisibility(View.GONE);
			// The label and plus icon belong with the language text, so they are hidden along with
			// it.
			tvChinese.setVisibility(View.GONE);
			ivPlus.setVisibility(View.GONE);
		} else {
			yuyan.setText(yuyanstr);
		}

		String beizhustr = json.getString("remark");
		if (TextUtils.isEmpty(beizhustr)) {
			remark.setVisibility(View.GONE);
		} else {
			remark.setText(beizhustr);
		}

		// Count and duration get unit suffixes, e.g. num "3" shows "3人" and playTime "5" shows
		// "5天".
		rens.setText(json.getString("num") + "人");
		days.setText(json.getString("playTime") + "天");
		time.setText("日期："+json.getString("time"));
	}
}

/*
 * Collects search filters (sex, city, ID-card flag, guide flag) from the screen's controls into
 * fields, and sends them as a GET query when the right action-bar text is tapped. Each control's
 * listener only updates its field, so the values in effect at tap time are the ones sent. The city
 * comes from a separate picker started with request code 3547 and read back in onActivityResult.
 * On a successful reply the results are posted on the EventBus, and the chosen filters go back to
 * the caller as the activity result before the screen finishes.
 */
package com.velvivia.play.activity.zdw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvivia.play.R;
import com.velvivia.play.activity.BaseActivity;
import com.velvivia.play.activity.CountryCityActivity;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.zdw.SearchResultInfo;

import de.greenrobot.event.EventBus;

/**
 * 筛选
 *
 */
public class ScreeningActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sex filter code: 3 for rb_sex_all (the default), 1 for rb_sex_nan, 2 for rb_sex_nv.
	 */
	private int sex = 3;
	private String cityName = "";
	private int page = 1;
	/**
	 * 1 while cb_is_idcard is unchecked, 2 while it is checked.
	 */
	private int auth = 1;
	/**
	 * 1 for rb_zhiye_all, 2 for rb_zhiye_guide.
	 */
	private int guide = 1;
	private TextView tvCity;
	private TextView tvRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screening);
		initViews();
		initDatas();
	}

	private void initDatas() {
	}

	public static void startScreeningActivity(Context ctx) {
		Intent intents = new Intent(ctx, ScreeningActivity.class);
		ctx.startActivity(intents);
	}
	/**
	 * Use this variant when the caller needs the filter extras that are set on success.
	 */
	public static void startScreeningActivityForResult(Activity ctx, int requestCode) {
		Intent intents = new Intent(ctx, ScreeningActivity.class);
		ctx.startActivityForResult(intents, requestCode);
	}

	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.actionbar_layout_tv_title);
		tvTitle.setText("筛选");
		tvTitle.setTextSize(22);
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		tvRight = (TextView) findViewById(R.id.actionbar_layout_tv_right);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("筛选");
		tvRight.setTextSize(16);
		tvRight.setTextColor(getResources().getColor(R.color.text_blue));
		tvRight.setOnClickListener(this);
		tvCity = (TextView) findViewById(R.id.tv_city_ringht);
		RadioGroup rgSex = (RadioGroup) findViewById(R.id.rg_sex);
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The id is read back from the group, which gives the same value as
						// checkedId; an unknown id leaves sex unchanged.
						int radioId = group.getCheckedRadioButtonId();
						switch (radioId) {
						case R.id.rb_sex_all:
							sex = 3;
							break;

						case R.id.rb_sex_nan:
							sex = 1;
							break;

						case R.id.rb_sex_nv:
							sex = 2;
							break;

						default:
							break;
						}
					}
				});
		RadioGroup rgZhineng = (RadioGroup) findViewById(R.id.rg_zhineng);
		rgZhineng.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioId = group.getCheckedRadioButtonId();
						switch (radioId) {
						case R.id.rb_zhiye_all:
							guide = 1;
							break;
						case R.id.rb_zhiye_guide:
							guide = 2;
							break;
						default:
							break;
						}
					}
				});
		CheckBox cbIdCard = (CheckBox) findViewById(R.id.cb_is_idcard);
		cbIdCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked)
						auth = 2;
					else
						auth = 1;
				}
			});
		RelativeLayout rlCity = (RelativeLayout) findViewById(R.id.rl_city);
		rlCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 3547 must match the case handled in onActivityResult, or the chosen city is
				// ignored.
				CountryCityActivity.startCountryCityActivityForResult(ScreeningActivity.this, 3547);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 3547:
			if(resultCode == RESULT_OK){
				// Expects the returned name to contain a '-' and keeps only the second segment, so
				// "A-B" gives "B" and "A-B-C" also gives "B".
				cityName = intent.getStringExtra("name").split("-")[1];
				tvCity.setText(cityName);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.actionbar_layout_tv_right:
				requestDataFromServer();
				break;
			default:
				break;
		}
	}

	private void requestDataFromServer() {
		HttpUtils utils = new HttpUtils();
		StringBuilder sb = new StringBuilder();
		// The query starts with the bare sex value because the URL already ends in "?sex=". The
		// city is URI-encoded so spaces and non-ASCII text survive. With the defaults the query
		// reads "3&cityName=&auth=1&guide=1&page=1".
		sb.append(sex)
			.append("&cityName=").append(Uri.encode(cityName))
			.append("&auth=").append(auth)
			.append("&guide=").append(guide)
			.append("&page=").append(1);
		System.out.println("http://api.server.example/lv/index/find_person?sex="+sb.toString());
		// The request is asynchronous, and nothing stops a second tap from sending another
		// request.
		utils.send(HttpRequest.HttpMethod.GET,"http://api.server.example/lv/index/find_person?sex="+sb.toString(), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				ToastUtil.showToast("网络异常");
				Log.i("aaavv", "----->"+exception);
				Log.i("aaavv", "----->"+message);
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String resultStr = response.result;
				Gson gson = new Gson();
				SearchResultInfo result = gson.fromJson(resultStr, SearchResultInfo.class);
				// err is parsed as an int: 1 is success, and any other code shows the server's
				// errMsg while the screen stays open.
				switch (Integer.parseInt(result.err)) {
				case 1: // 成功
					// The results are posted before finish() so subscribers receive them. The
					// intent extras only carry the filters, for the caller to reuse.
					EventBus.getDefault().post(EventType.SEARCH_USER_INFO.setObject(result.result));
					Intent intent = new Intent();
					Log.i("aaavv", "put sex--->" + sex);
					intent.putExtra("sex", sex);
					intent.putExtra("cityName", cityName);
					intent.putExtra("auth", auth);
					intent.putExtra("guide", guide);
					setResult(RESULT_OK, intent);
					finish();
					break;
				default: // 失败
					ToastUtil.showToast(result.errMsg);
					break;
				}
			}
		});
	}
}

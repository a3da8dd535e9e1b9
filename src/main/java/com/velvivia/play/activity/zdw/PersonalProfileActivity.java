/*
 * Shows another user's public profile: the user id arrives in the launching Intent, one GET
 * request fetches the profile, and the response fills the header, the user's posts list and a
 * five-level rating breakdown. onCreate must read the id first, because the request URL is built
 * from the userid field, and must bind the views before the request, because the success callback
 * writes straight into them. Once data has arrived, setUserInfo wires the chat, more-posts and
 * all-ratings buttons using values from that same response.
 */
package com.velvivia.play.activity.zdw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BaseActivity;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.adapter.zdw.PPBBSMySendAdapter;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.MyListView;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.zdw.PPBbs;
import com.velvivia.play.vo.zdw.PersonalProfileInfo;

import java.util.List;

/**
 * 他人个人简介页面
 */
public class PersonalProfileActivity extends BaseActivity {

	/**
	 * View references bound once in initView; the network callback and click listeners write into
	 * them later, so none may be used before initView runs.
	 */
	private TextView tvTitle;
	private TextView tvSex;
	private TextView tv_city;
	private TextView tvAge;
	private TextView tvName;
	private ImageView ivRenzhen;
	private TextView tvIntroduction;
	private TextView tvChat;
	private TextView pj2me_tv_num;
	private MyListView myListView;
	private ImageView ivMore;
	private PPBBSMySendAdapter adapter;
	private TextView tv_xiangdao;
	private RatingBar rbPj;
	private RatingBar pj_ratingBar;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private ProgressBar xh_ProgressBar1;
	private ProgressBar xh_ProgressBar2;
	private ProgressBar xh_ProgressBar3;
	private ProgressBar xh_ProgressBar4;
	private ProgressBar xh_ProgressBar5;
	/**
	 * Target user's id, set only by handlerIntentData and appended to the profile request URL.
	 */
	private String userid;
	private ImageView iv_personal_bgm;
	private SelectableRoundedImageView sriUserImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_profile);
		// Must run before requestDataFromServer, since the URL is built from userid.
		handlerIntentData();
		initView();
		requestDataFromServer(userid);
		// Placed after initView because sriUserImg is null until initView binds it.
		sriUserImg.setOval(true);
	}

	/**
	 * The id is stored with putSerializable but read back with getString; this works because the
	 * stored value is a String under the same "UserId" key.
	 */
	public static void startPersonalProfileActivity(Context ctx, String userId) {
		Intent intent = new Intent(ctx, PersonalProfileActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("UserId", userId);
		intent.putExtras(bundle);
		ctx.startActivity(intent);
	}

	/**
	 * Leaves userid null when the Intent has no extras, as with the no-argument start method.
	 */
	private void handlerIntentData() {
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			try {
				userid = data.getString("UserId");
			} catch (Exception e) {
				userid = null;
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	protected void initView() {
		super.initView();
		this.tvTitle = (TextView) findViewById(R.id.actionbar_layout_tv_title);
		this.tvSex = (TextView) findViewById(R.id.tv_sex);
		this.tv_city = (TextView) findViewById(R.id.tv_city);
		this.tv_xiangdao = (TextView) findViewById(R.id.tv_xiangdao);
		this.tvAge = (TextView) findViewById(R.id.tv_age);
		this.tvIntroduction = (TextView) findViewById(R.id.tv_grjj_text);
		this.tvChat = (TextView) findViewById(R.id.tv_jj_chat);
		this.tvName = (TextView) findViewById(R.id.tv_names);
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		this.myListView = (MyListView) findViewById(R.id.dong_tai_lv);
		this.ivMore = (ImageView) findViewById(R.id.iv_more);
		this.ivRenzhen = (ImageView) findViewById(R.id.iv_jj_renzhen);
		this.adapter = new PPBBSMySendAdapter(this);
		this.adapter.setDisableComment(true);
		this.adapter.setDisableDivider(true);
		this.myListView.setAdapter(adapter);
		this.iv_personal_bgm = (ImageView) findViewById(R.id.iv_personal_bgm);
		View iconRoot = findViewById(R.id.rl_icon_root);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Setting the header container's height to the screen width makes it square, e.g. 1080 px
		// wide gives 1080 px tall.
		iconRoot.getLayoutParams().height = displayMetrics.widthPixels;
		this.sriUserImg=(SelectableRoundedImageView) findViewById(R.id.sri_jianjie_pic);
		rbPj = (RatingBar) findViewById(R.id.rb_pj);
		pj_ratingBar = (RatingBar) findViewById(R.id.pj_ratingBar);
		pj2me_tv_num = (TextView) findViewById(R.id.pj2me_tv_num);
		// ////////水平指示器//////////////////////////////////
		xh_ProgressBar1 = (ProgressBar) findViewById(R.id.ProgressBar01);
		xh_ProgressBar2 = (ProgressBar) findViewById(R.id.ProgressBar02);
		xh_ProgressBar3 = (ProgressBar) findViewById(R.id.ProgressBar03);
		xh_ProgressBar4 = (ProgressBar) findViewById(R.id.ProgressBar04);
		xh_ProgressBar5 = (ProgressBar) findViewById(R.id.ProgressBar05);
		// All five bars start at 0 on a 0..100 scale; setUserInfo later stores percentages in
		// them.
		setProgress(xh_ProgressBar1);
		setProgress(xh_ProgressBar2);
		setProgress(xh_ProgressBar3);
		setProgress(xh_ProgressBar4);
		setProgress(xh_ProgressBar5);
		this.tv1 = (TextView) findViewById(R.id.pj2me_tv_num1);
		this.tv2 = (TextView) findViewById(R.id.pj2me_tv_num2);
		this.tv3 = (TextView) findViewById(R.id.pj2me_tv_num3);
		this.tv4 = (TextView) findViewById(R.id.pj2me_tv_num4);
		this.tv5 = (TextView) findViewById(R.id.pj2me_tv_num5);

	}

	/**
	 * 水平指示器
	 * 
	 * @param progress
	 */
	private void setProgress(ProgressBar progress) {
		// Each bar gets a fixed determinate range of 0..100, so the percentages computed in
		// setUserInfo can be passed straight to setProgress.
		progress.setIndeterminate(false);
		progress.setMax(100);
		progress.setProgress(0);
	}

	/**
	 * Starts the page with no extras, so handlerIntentData finds no Bundle and userid stays null.
	 */
	public static void startPersonalProfileActivity(Context ctx) {
		ctx.startActivity(new Intent(ctx, PersonalProfileActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_text_more:
			// Removing the height cap lets the whole introduction show; the expand button is then
			// hidden because it has nothing left to do.
			this.tvIntroduction.setMaxHeight(Integer.MAX_VALUE);
			this.findViewById(R.id.iv_text_more).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void requestDataFromServer(String id) {
		HttpUtils httpUtils = new HttpUtils();
		// Concatenating a null userid writes the text "null" into the query.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/lv/index/see_user_brief"
				+ "?userId=" + userid, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Shows only a toast; views keep their initial values and the buttons wired in
				// setUserInfo get no listeners.
				ToastUtil.showToast("网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultStr = responseInfo.result;
				Log.i("aaavv", "resultStr-->" + resultStr);
				// Empty "list" and "bbs" arrays are cut out of the raw JSON before Gson sees it,
				// so those fields stay unset. The patterns include the trailing comma, so an empty
				// array that is the last member of its object is not removed.
				resultStr = resultStr.replace("\"list\":[],", "");
				resultStr = resultStr.replace("\"bbs\":[],", "");
				Gson gson = new Gson();
				PersonalProfileInfo result = gson.fromJson(resultStr,
						PersonalProfileInfo.class);
				// parseInt throws NumberFormatException if err is not numeric; only "1" counts as
				// success, and any other code shows errMsg.
				switch (Integer.parseInt(result.err)) {
				case 1:
					// The list is filled before the header; either order works, since both only
					// write views bound earlier.
					setMySendData(result.result.bbs);
					setUserInfo(result);
					break;

				default:
					ToastUtil.showToast(result.errMsg);
					break;
				}
			}
		});
	}

	protected void setUserInfo(final PersonalProfileInfo result) {
		this.tvTitle.setText(result.result.userInfo.name);
		ImageUtil.displayImage(result.result.userInfo.img, iv_personal_bgm, 0);
		ImageUtil.displayImage(result.result.userInfo.img, sriUserImg, 0);
		this.tvName.setText(result.result.userInfo.name);
		this.tvIntroduction.setText(result.result.userInfo.intro);
		// INVISIBLE, not GONE, keeps the badge's space, so the layout does not shift between
		// verified and unverified users.
		if (result.result.userInfo.person_status.equals("2")) {// 如果person_status等于2那么显示徽章
			this.ivRenzhen.setVisibility(View.VISIBLE);
		} else {
			this.ivRenzhen.setVisibility(View.INVISIBLE);
		}
		this.tv_xiangdao.setText(result.result.userInfo.guideName);
		this.tvAge.setText(result.result.userInfo.age + "岁");
		// Any sex value other than "1" gets the female icon.
		if (result.result.userInfo.sex.equals("1")) {// 1代表男，2代表女
			this.tvSex.setBackgroundResource(R.drawable.common_iv_male);
		} else {
			this.tvSex.setBackgroundResource(R.drawable.common_iv_female);
		}
		this.tv_city.setText(result.result.userInfo.city);
		// Each judge value is a numeric string; parseInt throws on anything else, and the rest of
		// this method then does not run.
		int sumPj = Integer.parseInt(result.result.judge.pg_sum);
		// The rating is set from an int, so both bars only ever show whole stars.
		this.rbPj.setRating(sumPj);
		this.pj_ratingBar.setRating(sumPj);
		int count = Integer.parseInt(result.result.judge.count);
		this.pj2me_tv_num.setText("共有" + count + "条评价");
		int num1 = Integer.parseInt(result.result.judge.pg_one);
		int num2 = Integer.parseInt(result.result.judge.pg_two);
		int num3 = Integer.parseInt(result.result.judge.pg_three);
		int num4 = Integer.parseInt(result.result.judge.pg_four);
		int num5 = Integer.parseInt(result.result.judge.pg_five);

		// Bars and labels run in reverse order: pg_one drives bar 5 and tv5, pg_five drives bar 1
		// and tv1. Example: count 10 with pg_one 3 gives (3.0 / 10) * 100 = 30. With count 0 and a
		// bucket of 0 the quotient is NaN, which casts to 0.
		xh_ProgressBar5.setProgress((int) (((double) num1 / count)*100));
		xh_ProgressBar4.setProgress((int) (((double) num2 / count)*100));
		xh_ProgressBar3.setProgress((int) (((double) num3 / count)*100));
		xh_ProgressBar2.setProgress((int) (((double) num4 / count)*100));
		xh_ProgressBar1.setProgress((int) (((double) num5 / count)*100));
		
		tv5.setText(num1+"");
		tv4.setText(num2+"");
		tv3.setText(num3+"");
		tv2.setText(num4+"");
		tv1.setText(num5+"");
		
		
		// Login is checked at click time rather than when the listener is set, so logging in later
		// and coming back lets the same button open the chat.
		this.tvChat.setOnClickListener(new View.OnClickListener() {// 跳转到聊天界面

					@Override
					public void onClick(View v) {
						if(TextUtils.isEmpty(MyApplication.loginId)){
							LoginIndexActivity
							.startLoginIndexActivity(PersonalProfileActivity.this);

						}else{
						ChatActivity.startChatActivity(PersonalProfileActivity.this.mActivity,
								result.result.userInfo.login_name,
								result.result.userInfo.name,
								result.result.userInfo.img);
						}
					}
				});

		this.ivMore.setOnClickListener(new View.OnClickListener() {// 点击更多跳转到我的所有发帖界面

					@Override
					public void onClick(View v) {
						MySendBBSInfoActivity.startMySendBBSInfoActivity(
								PersonalProfileActivity.this,
								result.result.userInfo.userId);
					}
				});
		// Listener is attached only after data has loaded, so this button does nothing before a
		// successful response.
		ImageView ivPjMore=(ImageView) findViewById(R.id.iv_pj_more);//点击查看全部的评价跳转 到评价页面
		ivPjMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PJActivity.startPJActivity(PersonalProfileActivity.this, result.result.userInfo.userId);
			}
		});
	}

	/**
	 * Clears the adapter before adding so each load replaces the list instead of appending to it;
	 * notifyDataSetChanged makes the list redraw.
	 */
	private void setMySendData(PPBbs bbs) {
		adapter.clear();
		adapter.addParent(bbs);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same replace-then-refresh steps as the single-post overload; Java picks between the two from
	 * the static type of the bbs argument.
	 */
	private void setMySendData(List<PPBbs> bbs) {
		adapter.clear();
		adapter.addParent(bbs);
		adapter.notifyDataSetChanged();
	}
}

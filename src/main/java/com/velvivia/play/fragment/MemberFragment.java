/*
 * Shows the logged-in member's profile card (avatar, name, age, rating, sex icon and
 * authentication label), reading every value from static fields on MyApplication. onCreateView
 * checks the stored login id first; it then inflates the layout, registers on the EventBus and
 * calls initView, which finds the views and calls setData. Later HEARD_IMG and UPDATE_INFO events
 * redraw parts of the same views, so MyApplication must hold the new values before those events
 * are posted.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BBSMainActivity;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.activity.zdw.RealNameRegistrationActivity;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.PullToZoomScrollViewEx;
import com.velvivia.play.view.SRelativeLayout;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

/**
 * 会员信息页面
 * 
 */

public class MemberFragment extends BaseFragment {

	public static final String TAG = "MemberFragment";

	private PullToZoomScrollViewEx scrollView;

	private SRelativeLayout sr;
	private TextView tvAge;
	private TextView tvName;
	private TextView tvAuth;
	private SelectableRoundedImageView ivHeard;
	private ImageView ivSex;
	private RatingBar ratingBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// An empty login_id counts as logged out: the login screen opens, mActivity is finished
		// and returning null gives this fragment no view.
		if (TextUtils.isEmpty(SharedPreferencesUtil.get("login_id", ""))) {
			LoginIndexActivity.startLoginIndexActivity(mActivity);
			mActivity.finish();
			return null;
		}

		View view = inflater.inflate(R.layout.fragment_member, container, false);

		// A status of 3 hides the member_iv_shengqing view; any other value leaves it as the
		// layout defines it.
		if (MyApplication.status == 3) {
			view.findViewById(R.id.member_iv_shengqing).setVisibility(
					View.GONE);
		}

		if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
			EventBus.getDefault().register(this);
		}

		initView(view);

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void initView(View view) {
		scrollView = (PullToZoomScrollViewEx) view
				.findViewById(R.id.scroll_view2);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		// The header keeps a 16:9 ratio of the screen width, e.g. 1080 px wide gives (int)(9 *
		// 67.5) = 607 px tall.
		LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
				screenWidth, (int) (9.0F * (screenWidth / 16.0F)));
		scrollView.setHeaderLayoutParams(headerLayoutParams);

		sr = (SRelativeLayout) view.findViewById(R.id.member_sr);
		sr.setSquareWeight(720, 420);

		tvAge = (TextView) view.findViewById(R.id.member_tv_age);
		tvName = (TextView) view.findViewById(R.id.member_tv_name);
		ivHeard = (SelectableRoundedImageView) view
				.findViewById(R.id.member_iv_image);
		ivSex = (ImageView) view.findViewById(R.id.member_iv_sex);
		tvAuth = (TextView) view.findViewById(R.id.member_tv_auth);
		ratingBar = (RatingBar) view.findViewById(R.id.member_ratingBar);

		view.findViewById(R.id.member_iv_chat).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Login is checked again at click time, so the chat entry opens the login
						// screen if the stored id has been cleared since the view was built.
						if (TextUtils
								.isEmpty(SharedPreferencesUtil.get("login_id",
										""))) {
							LoginIndexActivity.startLoginIndexActivity(mActivity);
						} else {
							BBSMainActivity.startBBSMainActivity(mActivity);
						}
					}
				});

		setData();

	}

	/**
	 * Must run after initView has found the views, since it writes into every one of them.
	 */
	private void setData() {
		ImageUtil.displayImage(MyApplication.img, ivHeard,
				R.drawable.common_heard_default);
		tvAge.setText(MyApplication.age + "岁");
		tvName.setText(MyApplication.name);
		ratingBar.setRating(Integer.parseInt(MyApplication.pj));
		// Display-only, so touches cannot change the shown rating.
		ratingBar.setIsIndicator(true);

		// personType 2 shows the authenticated badge with no click handler; otherwise a tap toasts
		// a waiting message when personStatus is 2 or opens real-name registration.
		if (MyApplication.personType == 2) {
			tvAuth.setBackgroundResource(R.drawable.iv_renzhen);
		} else {
			tvAuth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MyApplication.personStatus == 2) {
						ToastUtil.showToast("正在审核中,请耐心等待");
					} else {
						// 跳转认证页面
						RealNameRegistrationActivity
								.startRealNameRegistrationActivity(getActivity());
					}
				}
			});
		}

		// Sex "1" selects the male icon; any other string, including empty, selects female.
		if (MyApplication.sex.equals("1")) {
			ivSex.setBackgroundResource(R.drawable.common_iv_male);
		} else {
			ivSex.setBackgroundResource(R.drawable.common_iv_female);
		}

	}

	@Override
	public void onDestroy() {
		// Pairs with the guarded register in onCreateView, so events stop reaching this fragment
		// once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * HEARD_IMG reloads only the avatar; UPDATE_INFO redraws sex, age, name and rating but leaves
	 * the authentication label as setData left it.
	 */
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		case HEARD_IMG:
			ImageUtil.displayImage(MyApplication.img, ivHeard,
					R.drawable.common_heard_default);
			break;
		case UPDATE_INFO:
			if (MyApplication.sex.equals("1")) {
				ivSex.setBackgroundResource(R.drawable.common_iv_male);
			} else {
				ivSex.setBackgroundResource(R.drawable.common_iv_female);
			}
			tvAge.setText(MyApplication.age + "岁");
			tvName.setText(MyApplication.name);
			ratingBar.setRating(Integer.parseInt(MyApplication.pj));
			break;
		default:
			break;
		}
	}

}

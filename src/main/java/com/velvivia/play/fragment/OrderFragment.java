/*
 * Builds the order tab's action bar: it hides the left button, sets the title and makes the right
 * button open BBSMainActivity when a login id is stored, or the login screen when none is. The
 * fragment registers with EventBus once per instance and unregisters in onDestroy, but its handler
 * ignores every event.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.activity.BBSMainActivity;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

public class OrderFragment extends BaseFragment{
	
	public static final String TAG = "GLFragment";

	/*
	 * UI
	 */
	private TextView tvTitle;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
			EventBus.getDefault().register(this);
		}
		initView(view);
		return view;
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
	protected void initView(View view) {
		view.findViewById(R.id.actionbar_layout_btn_left).setVisibility(View.GONE);
		
		tvTitle = (TextView) view.findViewById(R.id.actionbar_layout_tv_title);
		tvTitle.setText("订单");
		view.findViewById(R.id.actionbar_layout_btn_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            // When login_id is not stored the default is returned, and isEmpty then routes to
	            // the login screen.
	            String account = SharedPreferencesUtil.get("login_id", "");
	            if(TextUtils.isEmpty(account)){
		            LoginIndexActivity.startLoginIndexActivity(mActivity);
	            }else{
	                BBSMainActivity.startBBSMainActivity(mActivity);
	            }
			}
		});
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, matching the guarded register in onCreateView.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Only the default branch exists, so every delivered EventType is accepted and nothing
	 * happens.
	 */
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		default:
			break;
		}

	}
	
}

/*
 * Common base for the app's fragments: it keeps the host activity in mActivity from onAttach on,
 * toggles an optional progress bar, and reports page start and end to Umeng analytics on resume
 * and pause.
 */
package com.velvivia.play.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
	/**
	 * One static field shared by every subclass; a subclass field of the same name hides it rather
	 * than replacing it.
	 */
	protected static String TAG=null;

	/** fragment所处在的activity */
	protected Activity mActivity;
	/** fragment的webService的执行进度条 */
	protected ProgressBar mProgressBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * 初始化widget引用，设置监听器
	 * 
	 * @param view
	 */
	protected abstract void initView(View view);

	/** 显示进度条 */
	protected void showProgress() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	/** 隐藏进度条 */
	protected void dismissProgress() {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}

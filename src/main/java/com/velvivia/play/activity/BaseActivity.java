/*
 * Common base for the app's activities. Each instance is registered with the application's
 * activity list from onCreate to onDestroy, and resume and pause are reported to Umeng analytics.
 * onCreate installs a custom action bar layout whose title and left and right buttons are driven
 * by setTitle, showLeftBtn and showRightBtn. These helpers do nothing when the window has no
 * action bar. notifyNewMessage can post a notification for an incoming chat message.
 */
package com.velvivia.play.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.easemob.HXUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity {

	protected Activity mActivity;
	protected NotificationManager notificationManager;
	/**
	 * Used both as the notification id and as the PendingIntent request code.
	 */
	private final static int NOTIFY_ID = 11;
	protected ActionBar actionBar;
	protected TextView actionBarRightButton;
	protected Button actionBarBtnSearch;
	protected EditText actionBarEtSearch;
	protected TextView actionBarTvSearch;
	protected View actionBarDividerSearch;
	protected RelativeLayout actionBarSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Paired with removeActivity in onDestroy, so the application's list holds only activities
		// that have not been destroyed.
		MyApplication.getInstances().addActivity(this);
		setActionBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstances().removeActivity(this);
	}

	protected void initView() {

	}

	/**
	 * Every subclass must implement a click handler, even an empty one.
	 */
	public abstract void onClick(View v);

	protected void setActionBar() {
		// getActionBar returns null when the theme has no action bar; then actionBar stays null
		// and the title and button helpers below skip their work.
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setCustomView(R.layout.actionbar_layout);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			// The left button is shown by default and finishes the activity; subclasses can hide
			// it with showLeftBtn(false).
			showLeftBtn(true);
		}
	}

	protected void hideActionBar() {
		actionBar.setCustomView(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into the custom action bar's title view instead of the window title, and makes it
		// visible since it may start hidden.
		if (actionBar != null) {
			TextView tv = ((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_layout_tv_title));
			tv.setVisibility(View.VISIBLE);
			tv.setText(title);
		}
	}

	@Override
	public void setTitle(int resId) {
		if (actionBar != null) {
			TextView tv = ((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_layout_tv_title));
			tv.setVisibility(View.VISIBLE);
			tv.setText(resId);
		}
	}

	public void showLeftBtn(boolean isShow) {
		if (actionBar != null) {
			if (isShow) {
				actionBar.getCustomView().findViewById(R.id.actionbar_layout_btn_left).setVisibility(View.VISIBLE);
				actionBar.getCustomView().findViewById(R.id.actionbar_layout_btn_left)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
			} else {
				actionBar.getCustomView().findViewById(R.id.actionbar_layout_btn_left).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same as the int overload below except that it takes the label as text; the drawable goes to
	 * the left of the label, and 0 means no icon.
	 */
	public void showRightBtn(CharSequence resId, int drawableResId, View.OnClickListener listener) {
		if (actionBar != null) {
			actionBarRightButton = (TextView) actionBar.getCustomView()
					.findViewById(R.id.actionbar_layout_btn_right);
			actionBarRightButton.setVisibility(View.VISIBLE);
			actionBarRightButton.setText(resId);
			actionBarRightButton.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
			actionBarRightButton.setOnClickListener(listener);
		}
	}

	public void showRightBtn(int resId, int drawableResId, View.OnClickListener listener) {
		if (actionBar != null) {
			actionBarRightButton = (TextView) actionBar.getCustomView()
					.findViewById(R.id.actionbar_layout_btn_right);
			actionBarRightButton.setVisibility(View.VISIBLE);
			actionBarRightButton.setText(resId);
			actionBarRightButton.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
			actionBarRightButton.setOnClickListener(listener);
		}
	}

	/**
	 * Posts a notification only while the app is in the foreground; the ticker reads "sender:
	 * summary" and tapping it opens HomeActivity.
	 */
	protected void notifyNewMessage(EMMessage message) {
		// 如果程序处于前台
		if (EasyUtils.isAppRunningForeground(this)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			String summary = HXUtils.getMessageDigest(message, this);
			// For text messages, bracketed tokens of two or three characters become "[表情]"; for
			// example, "hi[ab]" becomes "hi[表情]", while "[a]" and "[abcd]" stay unchanged.
			if (message.getType() == EMMessage.Type.TXT)
				summary = summary.replaceAll("\\[.{2,3}\\]", "[表情]");
			// 触发通知的 ticker
			mBuilder.setTicker(message.getFrom() + ": " + summary);
			
			//Open intent
			Intent intent = new Intent(this, HomeActivity.class);
			// Needed because the intent is started from a notification rather than from an
			// activity's own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ONE_SHOT lets this PendingIntent be used only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFY_ID,
					intent, PendingIntent.FLAG_ONE_SHOT);
			//intent执行动作
			mBuilder.setContentIntent(pendingIntent);
			
			Notification notification = mBuilder.build();
			notificationManager.notify(NOTIFY_ID, notification);
			notificationManager.cancel(NOTIFY_ID);
		}
	}

}

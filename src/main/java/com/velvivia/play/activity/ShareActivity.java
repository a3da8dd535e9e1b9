/*
 * Shows the app's share text and, when the share button is tapped, sets up the social share SDK's
 * controller with that same text and the app logo, removes three platforms from its share panel
 * and opens it over this screen.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvivia.play.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * The app's share screen: its logo and text, shared through the share service on a tap.
 */
public class ShareActivity extends BaseActivity {
	/**
	 * One string is both shown and shared, so the two cannot differ.
	 */
	private static final String SHARE_TEXT = "悠然出行，http://a.app.qq.com/o/simple.jsp?pkgname=com.example.play";

	public static void startShareActivity(Context context) {
		context.startActivity(new Intent(context, ShareActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		setTitle("分享");
		((TextView) findViewById(R.id.share_tv_content)).setText(SHARE_TEXT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn_share:
			// Content, image and platforms are set again on every tap, before openShare shows the
			// panel.
			UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
			controller.setShareContent(SHARE_TEXT);
			controller.setShareMedia(new UMImage(this, R.drawable.logo));
			// These platforms are left out of the panel offered to the user.
			controller.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT);
			controller.openShare(this, false);
			break;
		}
	}
}

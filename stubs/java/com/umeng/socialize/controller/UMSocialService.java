// Stand-in for the Umeng UMSocialService: openShare starts Android's share chooser (ACTION_SEND) with the share text and image, leaving out the apps of removed platforms.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	private String shareContent;
	private UMImage shareMedia;

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage image) {
		shareMedia = image;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/**
	 * forceLogin is ignored here and no platform sign-in happens, unlike Umeng, which shows its
	 * own share panel.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		if (shareMedia != null) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, shareMedia.uri);
		} else {
			send.setType("text/plain");
		}
		List<ComponentName> excluded = new ArrayList<ComponentName>();
		for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(send, 0)) {
			for (SHARE_MEDIA platform : getConfig().removed) {
				if (platform.packageName.equals(info.activityInfo.packageName)) {
					excluded.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
				}
			}
		}
		Intent chooser = Intent.createChooser(send, null);
		chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[excluded.size()]));
		activity.startActivity(chooser);
	}
}

// Stand-in for the Umeng UMWXHandler: the WeChat platform handler. The share chooser offers WeChat as one target, so friends or moments (setToCircle) makes no difference.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(10086);
	}

	public void setToCircle(boolean toCircle) {
	}
}

// Stand-in for the Umeng UMSsoHandler: a platform handler registered in the share config under its request code. The stand-in starts no platform sign-in, so no authorization result is pending.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().ssoHandlers.add(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}

// Stand-in for the Umeng UMQQSsoHandler: the QQ platform handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(11101);
	}
}

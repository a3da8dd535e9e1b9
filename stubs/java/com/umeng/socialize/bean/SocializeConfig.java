// Stand-in for the Umeng SocializeConfig: the platforms removed from the share chooser and the registered SSO handlers.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SocializeConfig {

	private static final SocializeConfig INSTANCE = new SocializeConfig();

	public final Set<SHARE_MEDIA> removed = new HashSet<SHARE_MEDIA>();
	public final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return INSTANCE;
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		removed.addAll(Arrays.asList(platforms));
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : ssoHandlers) {
			if (handler.getRequestCode() == requestCode) {
				return handler;
			}
		}
		return null;
	}
}

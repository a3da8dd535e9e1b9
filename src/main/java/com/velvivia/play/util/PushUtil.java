package com.velvivia.play.util;

import android.content.Context;

public class PushUtil {

	/** 开启推送：以当前登录用户为别名 */
	public static void enable(Context context) {
		SharedPreferencesUtil.set(Constant.SP_KEY_IS_ADDED_ALIAS, SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_ID, ""));
	}

	/** 退出登录时删除别名 */
	public static void delAlias(Context context) {
		SharedPreferencesUtil.set(Constant.SP_KEY_IS_ADDED_ALIAS, "");
	}
}

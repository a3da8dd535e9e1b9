package com.velvivia.play.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvivia.play.MyApplication;

public class SharedPreferencesUtil {

	private static final String NAME = "velvivia_play";

	private static SharedPreferences getPreferences() {
		return MyApplication.getInstances().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String get(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void set(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}

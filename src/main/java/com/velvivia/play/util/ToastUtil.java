package com.velvivia.play.util;

import android.widget.Toast;

import com.velvivia.play.MyApplication;

public class ToastUtil {

	public static void showToast(String text) {
		Toast.makeText(MyApplication.getInstances(), text, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Holds the process-wide state: a static reference to the running Application, the logged-in
 * user's profile as static fields, and a list of open activities that screens register and
 * unregister so they can be closed by class name or all at once. getInstances returns null until
 * onCreate has run. onCreate also sets up the image loader and the chat SDK before any screen uses
 * them.
 */
package com.velvivia.play;

import android.app.Activity;
import android.app.Application;

import com.easemob.chat.EMChat;
import com.velvivia.play.util.ImageUtil;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Set only in onCreate.
	 */
	private static MyApplication instance;
	/**
	 * Activities in registration order; addActivity skips one already present, so each appears at
	 * most once.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	/** 当前登录用户的资料，登录时写入 */
	public static String loginId = "";
	public static String loginName = "";
	public static String img = "";
	public static String name = "";
	public static String sex = "";
	public static String age = "";
	public static String phone = "";
	public static String pj = "";
	public static String bgImage = "";
	public static String money = "0";
	public static String type = "";
	public static String id_card = "";
	public static String auth_img = "";
	public static String language = "";
	public static String city = "";
	public static String daoyou = "";
	public static String qianzheng = "";
	public static String goupiao = "";
	public static int status;
	public static int personStatus;
	public static int personType;
	public static int payPasstype;

	public static MyApplication getInstances() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageUtil.initImageLoader(this);
		EMChat.getInstance().init(this);
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭类名为 className 的界面 */
	public void finishActivity(String className) {
		// Iterates over a copy, so the list can change during the loop (for example through
		// removeActivity) without breaking it.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			if (activity.getClass().getName().equals(className)) {
				activity.finish();
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		// Cleared afterwards, so no finished activity stays listed even if it never calls
		// removeActivity.
		activityList.clear();
	}

	/** 退出：关闭所有界面 */
	public void exit() {
		finishAllActivity();
	}
}

// Stand-in for the EaseMob EMChat: holds the app's context and whether the app is ready for new messages (EMChatManager fetches none before setAppInited). Sessions live in memory, so auto-login has nothing to restore.
package com.easemob.chat;

import android.app.ActivityThread;
import android.content.Context;

public class EMChat {

	private static final EMChat INSTANCE = new EMChat();

	private Context appContext;
	volatile boolean appInited;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public void setAutoLogin(boolean autoLogin) {
	}

	public void setAppInited() {
		appInited = true;
	}

	Context getContext() {
		return appContext != null ? appContext : ActivityThread.currentApplication();
	}
}

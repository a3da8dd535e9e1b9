/*
 * Covers what MainActivity does on start: it offers an update only when the active network is
 * Wi-Fi, and it logs in again from a stored login or clears the session when that login is
 * refused. The tests share static state, the app version in UserApi, MyApplication's login fields,
 * stored preferences and the chat session, so tearDown resets the version and logs out of chat.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.MyApplication;
import com.velvivia.play.TestSupport;
import com.velvivia.play.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import backend.User;
import backend.UserApi;

@RunWith(AppTestRunner.class)
public class MainActivityStartTest {

	@After
	public void tearDown() {
		// The version is static and the update test raises it, so it is put back here before the
		// next test.
		UserApi.appVersion = "1.0";
		EMChatManager.getInstance().logout();
	}

	@Test
	public void newerVersionIsOfferedOnlyOnWifi() {
		// The backend reports version 2.0, so the start check has an update to offer.
		UserApi.appVersion = "2.0";
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waits a full second with no network set, so an update dialog would have had time to
		// appear before the null check.
		final long end = System.currentTimeMillis() + 1000;
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes Wi-Fi the connected active network before a second activity is started.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("版本 2.0：修复了已知问题。", shadowOf(dialog).getMessage().toString());
		// The update label sits on the negative button, not the positive one.
		assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void storedLoginLogsInAgainWithChat() {
		final User user = TestSupport.loginAs(TestSupport.newUser());
		final String oldToken = user.token;
		// Clearing only the in-memory id, while the stored login stays, makes the start run the
		// stored login again.
		MyApplication.loginId = "";
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitForChatLogin(user);
		assertEquals(user.userId, MyApplication.loginId);
		// A fresh login replaces the token, and the new one is also written to preferences.
		assertFalse(oldToken.equals(user.token));
		assertEquals(user.token, SharedPreferencesUtil.get("login_token", ""));
	}

	@Test
	public void refusedStoredLoginClearsTheSession() {
		TestSupport.loginAs(TestSupport.newUser());
		// The stored password no longer matches the account, so the server refuses the stored
		// login.
		SharedPreferencesUtil.set("login_psd", "changed1");
		Robolectric.buildActivity(MainActivity.class).setup();
		// The refusal is handled asynchronously, and the emptied login_id preference marks the
		// point where it is done.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferencesUtil.get("login_id", "").isEmpty();
			}
		});
		assertEquals("", SharedPreferencesUtil.get("login_token", ""));
		assertEquals("", MyApplication.loginId);
		assertEquals("匿名", MyApplication.name);
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}
}

package com.velvivia.play;

import static org.junit.Assert.fail;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvivia.play.util.SharedPreferencesUtil;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Db;
import backend.User;

/** Starts the backend stand-in and waits for the app's answers on the main looper. */
public class TestSupport {

	static {
		BackendServer.start();
	}

	private static int nextPhone = 1;

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	public static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	public static void waitForText(final View view, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) view).getText().toString().contains(text);
			}
		});
	}

	/** A new account on the backend stand-in, with a phone of its own. */
	public static synchronized User newUser() {
		String phone = String.format("139%08d", nextPhone++);
		return Db.addUser(phone, "secret1");
	}

	/** Leaves the session that a login would leave, for the given account. */
	public static User loginAs(User user) {
		Db.newToken(user);
		SharedPreferencesUtil.set("login_id", user.userId);
		SharedPreferencesUtil.set("login_token", user.token);
		SharedPreferencesUtil.set("login_name", user.phone);
		SharedPreferencesUtil.set("login_psd", user.password);
		MyApplication.loginId = user.userId;
		MyApplication.loginName = user.phone;
		MyApplication.name = user.name;
		MyApplication.money = user.money;
		return user;
	}
}

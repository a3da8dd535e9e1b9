/*
 * Tests the login screen. submit builds a new LoginActivity, fills the phone and password fields
 * and presses the right action-bar item. A good login saves id, token, name and password in shared
 * preferences and sets MyApplication.loginId and money. It also logs into chat as the phone
 * number, finishes the screen and starts MainActivity with key "aa". Bad input sets field errors,
 * and a wrong password stores nothing, starts nothing and keeps the screen open.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.User;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	/**
	 * A good login also logs into chat, so that session is closed after each test.
	 */
	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	/**
	 * A new activity per call means each attempt starts with empty fields and no leftover errors.
	 */
	private static LoginActivity submit(String phone, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.login_et_userName);
		name.setText(phone);
		((EditText) activity.findViewById(R.id.login_et_psd)).setText(password);
		activity.findViewById(R.id.actionbar_layout_tv_right).performClick();
		return activity;
	}

	@Test
	public void loginStoresTheProfileLogsInToChatAndOpensMain() {
		User user = TestSupport.newUser();
		user.name = "小游";
		user.money = "88.50";
		// "secret1" is the password the test users are created with.
		LoginActivity activity = submit(user.phone, "secret1");
		TestSupport.waitForToast("登陆成功");

		assertEquals(user.userId, SharedPreferencesUtil.get("login_id", ""));
		assertEquals(user.token, SharedPreferencesUtil.get("login_token", ""));
		assertEquals("小游", SharedPreferencesUtil.get("user_name", ""));
		assertEquals("secret1", SharedPreferencesUtil.get("login_psd", ""));
		assertEquals(user.userId, MyApplication.loginId);
		// The balance is kept as the string "88.50", unchanged.
		assertEquals("88.50", MyApplication.money);
		assertEquals(user.phone, EMChatManager.getInstance().getCurrentUser());
		assertTrue(activity.isFinishing());
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("aa", main.getStringExtra("key"));
	}

	@Test
	public void badInputAndWrongPasswordAreRefused() {
		// The checks run in order, with one attempt per missing or short field: an empty phone
		// fails first, then an empty password.
		LoginActivity activity = submit("", "secret1");
		assertEquals("账号不能为空", ((EditText) activity.findViewById(R.id.login_et_userName)).getError());
		activity = submit("13900000000", "");
		assertEquals("密码不能为空", ((EditText) activity.findViewById(R.id.login_et_psd)).getError());
		// A five-character password is below the six-character minimum.
		activity = submit("13900000000", "12345");
		assertEquals("密码不能少于6位", ((EditText) activity.findViewById(R.id.login_et_psd)).getError());

		User user = TestSupport.newUser();
		activity = submit(user.phone, "wrong12");
		TestSupport.waitForToast("密码错误");
		// The default "" comes back, so nothing was stored for the failed login.
		assertEquals("", SharedPreferencesUtil.get("login_id", ""));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}

/*
 * Tests password recovery. The forget screen is reached from the login index screen's right
 * action-bar button. In the main flow the user enters a phone, requests a code and enters the code
 * the backend recorded. Submitting sends a new password by SMS and opens the login screen, where
 * that password logs in. The second test covers field errors for empty input and a wrong code that
 * leaves the password unchanged and starts no screen.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class ForgetActivityTest {

	/**
	 * A successful login also logs into chat, so that session is closed after each test.
	 */
	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	private static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/**
	 * Opens the forget screen from the intent the index screen actually starts, so the activity
	 * gets whatever extras that intent carries.
	 */
	private static ForgetActivity open() {
		LoginIndexActivity index = Robolectric.buildActivity(LoginIndexActivity.class).setup().get();
		index.findViewById(R.id.actionbar_layout_btn_right).performClick();
		return Robolectric.buildActivity(ForgetActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theTextedNewPasswordLogsIn() {
		User user = TestSupport.newUser();
		ForgetActivity activity = open();
		field(activity, R.id.register_et_userName).setText(user.phone);
		activity.findViewById(R.id.register_btn_vercode).performClick();
		TestSupport.waitForToast("验证码已发送");
		// Db.lastCode returns the code the backend generated for this phone, which stands in for
		// reading the SMS.
		field(activity, R.id.register_et_vercode).setText(Db.lastCode(user.phone));
		activity.findViewById(R.id.actionbar_layout_tv_right).performClick();
		TestSupport.waitForToast("新密码已通过短信发送");

		// After a successful reset, the login screen is started next.
		Intent next = shadowOf(activity).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		EditText name = field(login, R.id.login_et_userName);
		shadowOf(login).setCurrentFocus(name);
		name.setText(user.phone);
		// The new password is made by the backend and only sent by text, so it is read back from
		// the stored user.
		field(login, R.id.login_et_psd).setText(Db.userByPhone(user.phone).password);
		login.findViewById(R.id.actionbar_layout_tv_right).performClick();
		TestSupport.waitForToast("登陆成功");
		assertEquals(user.userId, MyApplication.loginId);
	}

	@Test
	public void emptyFieldsAndAWrongCodeAreRefused() {
		User user = TestSupport.newUser();
		ForgetActivity activity = open();
		// Requesting a code with an empty phone sets an error on the phone field.
		activity.findViewById(R.id.register_btn_vercode).performClick();
		assertEquals("信息不能为空", field(activity, R.id.register_et_userName).getError());
		field(activity, R.id.register_et_userName).setText(user.phone);
		// With a phone but no code, submitting sets the error on the code field.
		activity.findViewById(R.id.actionbar_layout_tv_right).performClick();
		assertEquals("验证码不能为空", field(activity, R.id.register_et_vercode).getError());

		field(activity, R.id.register_et_vercode).setText("wrong");
		activity.findViewById(R.id.actionbar_layout_tv_right).performClick();
		TestSupport.waitForToast("验证码错误");
		// "secret1" is the password the test users start with, so a refused code leaves it as it
		// was.
		assertEquals("secret1", user.password);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

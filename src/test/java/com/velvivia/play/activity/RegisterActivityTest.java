/*
 * Checks registration opened from the login index: requesting a texted code, entering it with a
 * password and landing on the login screen. It then checks each field error and the server's
 * refusal of a wrong code. Every test gets a new number from freePhone, so runs do not collide
 * with users registered earlier.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Db;

@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

	private static String freePhone() {
		// Builds an 11-digit number from 137 and the last eight digits of nanoTime, zero padded; a
		// remainder of 42 gives 13700000042.
		return String.format("137%08d", System.nanoTime() % 100000000L);
	}

	private static EditText field(RegisterActivity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static RegisterActivity open() {
		LoginIndexActivity index = Robolectric.buildActivity(LoginIndexActivity.class).setup().get();
		index.findViewById(R.id.login_index_register).performClick();
		// The index screen must finish itself when it opens registration.
		assertTrue(index.isFinishing());
		return Robolectric.buildActivity(RegisterActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
	}

	@Test
	public void registerWithTheTextedCodeThenTheLoginScreenOpens() {
		RegisterActivity activity = open();
		String phone = freePhone();
		field(activity, R.id.register_et_userName).setText(phone);
		activity.findViewById(R.id.register_btn_vercode).performClick();
		TestSupport.waitForToast("验证码已发送");
		field(activity, R.id.register_et_psd).setText("abc123");
		// The backend keeps the last code sent to each number, so the test reads it there instead
		// of receiving a text.
		field(activity, R.id.register_et_vercode).setText(Db.lastCode(phone));
		activity.findViewById(R.id.actionbar_layout_tv_right).performClick();
		TestSupport.waitForToast("注册成功");

		assertEquals("abc123", Db.userByPhone(phone).password);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyOrShortFieldsAndAWrongCodeAreRefused() {
		RegisterActivity activity = open();
		activity.findViewById(R.id.register_btn_vercode).performClick();
		// The send-code button checks the phone field first, so with nothing typed the error lands
		// on that field.
		assertEquals("信息不能为空", field(activity, R.id.register_et_userName).getError());

		String phone = freePhone();
		field(activity, R.id.register_et_userName).setText(phone);
		activity.findViewById(R.id.actionbar_layout_tv_right).performClick();
		assertEquals("密码不能为空", field(activity, R.id.register_et_psd).getError());
		// This value is seven characters with its spaces, yet it is refused as shorter than six,
		// so the password is trimmed before its length is counted.
		field(activity, R.id.register_et_psd).setText(" 12345 ");
		activity.findViewById(R.id.actionbar_layout_tv_right).performClick();
		assertEquals("密码不能少于6位", field(activity, R.id.register_et_psd).getError());
		field(activity, R.id.register_et_psd).setText("123456");
		activity.findViewById(R.id.actionbar_layout_tv_right).performClick();
		assertEquals("验证码不能为空", field(activity, R.id.register_et_vercode).getError());

		// No code was ever sent for this number, so the server must reject it; the toast arrives
		// asynchronously, which is why the test waits for it.
		field(activity, R.id.register_et_vercode).setText("000000x");
		activity.findViewById(R.id.actionbar_layout_tv_right).performClick();
		TestSupport.waitForToast("验证码错误");
		assertNull(Db.userByPhone(phone));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

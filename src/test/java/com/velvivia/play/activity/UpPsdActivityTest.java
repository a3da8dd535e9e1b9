/*
 * Checks changing the login password from settings. Success updates the backend user and the
 * stored login_psd and closes the screen. Each local check shows a field error, and a wrong old
 * password is refused by the server with both copies left unchanged. submit is shared with the pay
 * password test.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.User;

@RunWith(AppTestRunner.class)
public class UpPsdActivityTest {

	private static UpPsdActivity open() {
		SZActivity settings = Robolectric.buildActivity(SZActivity.class).setup().get();
		settings.findViewById(R.id.shezhi_tv_xgmm).performClick();
		return Robolectric.buildActivity(UpPsdActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/** Fills in the password form (UpPayPsdActivity's has the same fields) and confirms. */
	static void submit(Activity activity, String old, String password, String repeat) {
		((EditText) activity.findViewById(R.id.register_et_old_psd)).setText(old);
		((EditText) activity.findViewById(R.id.register_et_new_psd)).setText(password);
		((EditText) activity.findViewById(R.id.register_et_repsd)).setText(repeat);
		// Confirms the form; the field checks and any server request start from this click.
		activity.findViewById(R.id.actionbar_layout_tv_right).performClick();
	}

	@Test
	public void changedPasswordIsSavedOnTheServerAndStored() {
		User user = TestSupport.loginAs(TestSupport.newUser());
		UpPsdActivity activity = open();
		submit(activity, "secret1", "secret2", "secret2");
		TestSupport.waitForToast("修改成功");
		assertEquals("secret2", user.password);
		// The locally stored copy must follow the server's.
		assertEquals("secret2", SharedPreferencesUtil.get("login_psd", ""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void badInputAndAWrongOldPasswordAreRefused() {
		User user = TestSupport.loginAs(TestSupport.newUser());
		UpPsdActivity activity = open();
		EditText old = (EditText) activity.findViewById(R.id.register_et_old_psd);
		EditText password = (EditText) activity.findViewById(R.id.register_et_new_psd);
		EditText repeat = (EditText) activity.findViewById(R.id.register_et_repsd);
		// The checks run in order: an empty old password, then a new one shorter than six, then a
		// repeat that differs; each is flagged on its field without waiting on the server.
		submit(activity, "", "secret2", "secret2");
		assertEquals("原始密码不能为空", old.getError());
		submit(activity, "secret1", "12345", "12345");
		assertEquals("新密码不能少于6位", password.getError());
		submit(activity, "secret1", "secret2", "secret3");
		assertEquals("两次密码不一致", repeat.getError());

		submit(activity, "wrong11", "secret2", "secret2");
		TestSupport.waitForToast("原密码错误");
		// New users start with secret1, so both copies must still hold it.
		assertEquals("secret1", user.password);
		assertEquals("secret1", SharedPreferencesUtil.get("login_psd", ""));
		assertFalse(activity.isFinishing());
	}
}

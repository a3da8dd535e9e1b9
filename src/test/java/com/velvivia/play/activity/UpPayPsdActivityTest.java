/*
 * Checks changing the pay password from the wallet screen. The right old password replaces it and
 * closes the form. A five-digit new password is flagged on its field, and a wrong old one is
 * refused by the server with nothing changed.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.User;

@RunWith(AppTestRunner.class)
public class UpPayPsdActivityTest {

	private static UpPayPsdActivity open() {
		ZHYEActivity wallet = Robolectric.buildActivity(ZHYEActivity.class).setup().get();
		wallet.findViewById(R.id.yue_rl_password).performClick();
		return Robolectric.buildActivity(UpPayPsdActivity.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
	}

	private static void submit(UpPayPsdActivity activity, String old, String password) {
		// The pay form shares the password form's field ids, so the new password is also typed as
		// its repeat.
		UpPsdActivityTest.submit(activity, old, password, password);
	}

	@Test
	public void payPasswordChangesFromTheWallet() {
		User user = TestSupport.loginAs(TestSupport.newUser());
		UpPayPsdActivity activity = open();
		submit(activity, "123456", "654321");
		TestSupport.waitForToast("修改成功");
		assertEquals("654321", user.payPass);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aShortOrWrongPayPasswordIsRefused() {
		User user = TestSupport.loginAs(TestSupport.newUser());
		UpPayPsdActivity activity = open();
		submit(activity, "123456", "65432");
		assertEquals("新密码不能少于6位", ((EditText) activity.findViewById(R.id.register_et_new_psd)).getError());

		submit(activity, "111111", "654321");
		TestSupport.waitForToast("原密码错误");
		// A new user's pay password is 123456, which both tests rely on.
		assertEquals("123456", user.payPass);
		assertFalse(activity.isFinishing());
	}
}

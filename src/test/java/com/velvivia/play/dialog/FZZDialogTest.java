/*
 * Tests `FZZDialog`, the dialog shown when the backend refuses a token that a newer login
 * replaced. `adviseWithOldToken` triggers it from the settings screen by sending advice after
 * `Db.newToken`. Confirming logs in again: it stores the new token, logs chat in as the user's
 * phone and closes the dialog. Cancelling logs out: it empties the stored login id and token and
 * `MyApplication.loginId`, logs chat out and finishes the settings screen. The last part checks
 * that a later screen gets its own dialog.
 */
package com.velvivia.play.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.MoneyOrderActivity;
import com.velvivia.play.activity.SZActivity;
import com.velvivia.play.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class FZZDialogTest {

	/**
	 * Logs chat out after each test so the logged-in state checked here does not leak.
	 */
	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	/** Sends advice with a token that a newer login replaced, and returns the dialog that answers it. */
	private static FZZDialog adviseWithOldToken(SZActivity settings, User user) {
		// Issues a newer token first, so the advice request carries one the backend no longer
		// accepts.
		Db.newToken(user);
		settings.findViewById(R.id.shezhi_tv_yjfk).performClick();
		Dialog advise = ShadowDialog.getLatestDialog();
		((EditText) advise.findViewById(R.id.advice_tv_content)).setText("建议");
		advise.findViewById(R.id.advice_tv_confirm).performClick();
		// The refusal arrives asynchronously, so the test waits until the latest dialog is an
		// `FZZDialog`.
		TestSupport.waitForDialog(FZZDialog.class);
		return (FZZDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void replacedTokenAsksToLogInAgainOrLogOut() {
		final User user = TestSupport.loginAs(TestSupport.newUser());
		SZActivity settings = Robolectric.buildActivity(SZActivity.class).setup().get();

		FZZDialog dialog = adviseWithOldToken(settings, user);
		dialog.findViewById(R.id.advice_tv_confirm).performClick();
		TestSupport.waitForToast("登陆成功");
		// The token stored on the device now equals the backend's current token, so requests
		// succeed again.
		assertEquals(user.token, SharedPreferencesUtil.get("login_token", ""));
		assertEquals(user.phone, EMChatManager.getInstance().getCurrentUser());
		assertFalse(dialog.isShowing());

		dialog = adviseWithOldToken(settings, user);
		dialog.findViewById(R.id.advice_tv_cancel).performClick();
		// The defaults passed are "x", so an empty string proves the keys were emptied rather than
		// merely absent.
		assertEquals("", SharedPreferencesUtil.get("login_id", "x"));
		assertEquals("", SharedPreferencesUtil.get("login_token", "x"));
		assertEquals("", MyApplication.loginId);
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(settings.isFinishing());

		// A later screen gets a dialog of its own, not the one that the closed screen left.
		TestSupport.loginAs(user);
		// Logging in and then replacing the token again makes the next screen's first request fail
		// in the same way.
		Db.newToken(user);
		MoneyOrderActivity money = Robolectric.buildActivity(MoneyOrderActivity.class).setup().get();
		TestSupport.waitForDialog(FZZDialog.class);
		// The dialog's context wraps the new `MoneyOrderActivity`, so it is tied to that screen
		// and not to the finished settings screen.
		assertSame(money, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}
}

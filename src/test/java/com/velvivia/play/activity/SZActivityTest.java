/*
 * Exercises the settings screen. The help and agreement entries each open a web page whose title
 * and HTML come from the server. The advice dialog rejects empty text and then stores the message.
 * Logout wipes the stored session, the app's login fields and the chat user before returning to
 * the main screen. tearDown ends the chat session after each test.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class SZActivityTest {

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void helpAndAgreementPagesShowTheServersText() {
		SZActivity settings = Robolectric.buildActivity(SZActivity.class).setup().get();
		// Entries and expected titles are parallel arrays, so index i pairs each click with the
		// title of the page it opens.
		int[] items = { R.id.shezhi_tv_sybz, R.id.shezhi_tv_yhxy };
		final String[] titles = { "使用帮助", "用户协议" };
		for (int i = 0; i < items.length; i++) {
			settings.findViewById(items[i]).performClick();
			Intent next = shadowOf(settings).getNextStartedActivity();
			WebInfoActivity page = Robolectric.buildActivity(WebInfoActivity.class, next).setup().get();
			assertEquals(titles[i], ((TextView) page.findViewById(R.id.actionbar_layout_tv_title)).getText().toString());
			final WebView web = (WebView) page.findViewById(R.id.web_info_wv);
			// Copied into final locals so the anonymous Callable below can read them.
			final String title = titles[i];
			// The page text arrives from the server asynchronously, so this polls until the
			// WebView has loaded HTML that holds the title as an h3 heading.
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(web).getLastLoadDataWithBaseURL() != null
							&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>" + title + "</h3>");
				}
			});
		}
	}

	@Test
	public void adviceReachesTheServer() {
		final User user = TestSupport.loginAs(TestSupport.newUser());
		SZActivity settings = Robolectric.buildActivity(SZActivity.class).setup().get();
		settings.findViewById(R.id.shezhi_tv_yjfk).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.advice_tv_confirm).performClick();
		// With no content the dialog stays open and only flags the field.
		assertTrue(dialog.isShowing());
		assertEquals("内容不能为空", ((EditText) dialog.findViewById(R.id.advice_tv_content)).getError().toString());
		((EditText) dialog.findViewById(R.id.advice_tv_content)).setText("希望增加更多城市");
		dialog.findViewById(R.id.advice_tv_confirm).performClick();
		TestSupport.waitForToast("非常感谢您的建议");
		// The backend records each advice as the user id, a colon and a space, then the text.
		assertTrue(Db.advices.contains(user.userId + ": 希望增加更多城市"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void logoutClearsTheSessionAndTheChat() {
		final User user = TestSupport.loginAs(TestSupport.newUser());
		TestSupport.chatLogin(user);
		SZActivity settings = Robolectric.buildActivity(SZActivity.class).setup().get();
		settings.findViewById(R.id.shezhi_tv_logout).performClick();

		// Because the default is x, each assertion passes only if the key reads back as an empty
		// string.
		assertEquals("", SharedPreferencesUtil.get("login_id", "x"));
		assertEquals("", SharedPreferencesUtil.get("login_token", "x"));
		assertEquals("", SharedPreferencesUtil.get("login_psd", "x"));
		assertEquals("", MyApplication.loginId);
		assertEquals("匿名", MyApplication.name);
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(settings.isFinishing());
		Intent main = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The main screen is restarted with a key extra; the test does not check its value.
		assertTrue(main.hasExtra("key"));
	}
}

/*
 * Checks that incoming chat messages reach the messages tab, newest conversation first, and
 * counted as unread. Each new message is followed by polling, through waitForFirst, until the list
 * has settled on its expected first row.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.fragment.BBSMSGFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.User;

@RunWith(AppTestRunner.class)
public class MainActivityNewMessageTest {

	@After
	public void tearDown() {
		// Logging out of chat after each test keeps one test's chat session and unread messages
		// out of the next test.
		EMChatManager.getInstance().logout();
	}

	@Test
	public void aNewMessageIsNoticedAndRefreshesTheList() {
		User me = TestSupport.loginAs(TestSupport.newUser());
		User a = TestSupport.newUser();
		a.name = "阿明";
		User b = TestSupport.newUser();
		b.name = "小白";
		MainActivity activity = BBSMSGFragmentTest.startLoggedIn(me);
		final ListView list = BBSMSGFragmentTest.openMessagesTab(activity);
		assertEquals(0, list.getCount());

		Context app = RuntimeEnvironment.getApplication();
		// The two timestamps are two seconds and one second ago, so b's message is the newer and
		// b's conversation should sort first.
		TestSupport.chatMessage(a, me, "txt", "早上好", System.currentTimeMillis() - 2000);
		TestSupport.chatMessage(b, me, "txt", "晚上好[:D]", System.currentTimeMillis() - 1000);
		waitForFirst(list, "小白");
		assertEquals("晚上好[:D]", TestSupport.textOf(list.getChildAt(0), R.id.message_list_item_message));
		// With FLAG_NO_CREATE, getActivity returns null unless a matching pending intent, with
		// request code 11 and HomeActivity as target, already exists, so a non-null result shows
		// the app made one.
		PendingIntent open = PendingIntent.getActivity(app, 11, new Intent(app, HomeActivity.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
		assertNotNull(open);
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		// A newer message from a should move a's conversation back above b's.
		TestSupport.chatMessage(a, me, "txt", "再见", System.currentTimeMillis());
		waitForFirst(list, "阿明");
		assertEquals("再见", TestSupport.textOf(list.getChildAt(0), R.id.message_list_item_message));
		// The count of three is a's two messages plus b's one.
		assertEquals(3, EMChatManager.getInstance().getUnreadMsgsCount());
	}

	/**
	 * Polls until the adapter has exactly two conversations, both laid out as children, and the
	 * first row's name matches.
	 */
	private static void waitForFirst(final ListView list, final String name) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 2 && list.getChildCount() == 2 && name.equals(TestSupport.textOf(list.getChildAt(0), R.id.message_list_item_name));
			}
		});
	}
}

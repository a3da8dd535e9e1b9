/*
 * Tests the messages tab of `MainActivity`. Conversations that have messages are listed newest
 * first with name, last text and avatar. Tapping one opens `ChatActivity` for that user and clears
 * its unread count; a long press asks before deleting it from the list and from the chat client.
 * Signed out, the tab opens the login screen and finishes the main screen; signed in with a
 * replaced token, an incoming message leads to `FZZDialog`. `startLoggedIn` and `openMessagesTab`
 * are public helpers for these steps.
 */
package com.velvivia.play.fragment;

import static com.velvivia.play.TestSupport.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.easemob.MyEMConversation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class BBSMSGFragmentTest {

	/**
	 * Logs chat out so the next test begins signed out of chat.
	 */
	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void conversationsShowNewestFirstAndOpenTheChat() {
		final User me = TestSupport.loginAs(TestSupport.newUser());
		User a = TestSupport.newUser();
		a.name = "阿明";
		a.img = "files/a.png";
		User b = TestSupport.newUser();
		b.name = "小白";
		MainActivity activity = startLoggedIn(me);
		long now = System.currentTimeMillis();
		// 阿明's message is 2000 ms old and 小白's is 1000 ms old, so 小白's conversation should come
		// first.
		TestSupport.chatMessage(a, me, "txt", "早上好", now - 2000);
		TestSupport.chatMessage(b, me, "txt", "晚上好[:D]", now - 1000);
		// A chat opened with no message yet is left out of the list.
		EMChatManager.getInstance().getConversation(TestSupport.newUser().phone);
		// Messages arrive asynchronously; two unread messages mean both reached the client before
		// the tab is opened.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EMChatManager.getInstance().getUnreadMsgsCount() == 2;
			}
		});

		final ListView list = openMessagesTab(activity);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the adapter count and the laid-out children must reach 2 before rows are
				// read by child index.
				return list.getCount() == 2 && list.getChildCount() == 2;
			}
		});
		assertEquals("小白", textOf(list.getChildAt(0), R.id.message_list_item_name));
		assertEquals("晚上好[:D]", textOf(list.getChildAt(0), R.id.message_list_item_message));
		assertEquals("阿明", textOf(list.getChildAt(1), R.id.message_list_item_name));
		assertEquals("files/a.png", ((MyEMConversation) list.getItemAtPosition(1)).getHeader());
		// Listing the conversation does not mark it read; only opening the chat does.
		assertEquals(1, EMChatManager.getInstance().getConversation(b.phone).getUnreadMsgCount());

		list.getChildAt(0).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b.phone, chat.getStringExtra("chatUserName"));
		assertEquals("小白", chat.getStringExtra("name"));
		ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		// The chat screen shows the one message from 小白, and opening it clears that conversation's
		// unread count.
		assertEquals(1, ((ListView) chatActivity.findViewById(R.id.chat_lv_message)).getCount());
		assertEquals(0, EMChatManager.getInstance().getConversation(b.phone).getUnreadMsgCount());

		// A long press opens a confirm dialog; cancelling leaves both rows, and confirming removes
		// 阿明's row and its conversation from the chat client.
		list.getChildAt(1).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals("确认删除改聊天？", textOf(dialog, R.id.dialog_alert_tv_content));
		dialog.findViewById(R.id.dialog_alert_btn_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		list.getChildAt(1).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		assertEquals("小白", textOf(list.getChildAt(0), R.id.message_list_item_name));
		assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(a.phone));
	}

	@Test
	public void signedOutOpensLoginAndARefusedTokenShowsFZZDialog() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no login, switching to the messages tab starts the login screen and finishes the
		// main screen.
		activity.bottomMenu.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginIndexActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		User me = TestSupport.loginAs(TestSupport.newUser());
		activity = startLoggedIn(me);
		openMessagesTab(activity);
		// After the token is replaced, the next incoming message makes the app hit the backend
		// with the old token, which brings up `FZZDialog`.
		Db.newToken(me);
		TestSupport.chatMessage(TestSupport.newUser(), me, "txt", "你好", System.currentTimeMillis());
		TestSupport.waitForDialog(FZZDialog.class);
	}

	/** Starts the main screen for the logged-in account and waits until it has logged in to chat. */
	public static MainActivity startLoggedIn(User me) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the chat login so messages sent afterwards reach this client.
		TestSupport.waitForChatLogin(me);
		return activity;
	}

	/** Shows the messages tab; answers its list of conversations. */
	public static ListView openMessagesTab(MainActivity activity) {
		activity.bottomMenu.setCurrentTab(2);
		// The main looper has to run so the tab's fragment creates its view before the list is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.findViewById(R.id.message_lv);
	}
}

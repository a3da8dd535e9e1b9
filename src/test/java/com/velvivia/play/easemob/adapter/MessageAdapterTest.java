/*
 * Tests chat rows for messages that another user sends. A text with an emoticon code must keep its
 * text and gain one image span. A voice message that has loaded shows its unread mark. Tapping it
 * starts playback with a running animation and hides the mark. When playback ends, the animation
 * is replaced and `VoicePlayClickListener.isPlaying` is false. Rows are fetched by adapter
 * position through `row`, which accounts for the list's scroll offset.
 */
package com.velvivia.play.easemob.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.ChatActivityTest;
import com.velvivia.play.easemob.VoicePlayClickListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class MessageAdapterTest {

	/**
	 * Shared by `row` and `icon`, which read views from the chat's message list.
	 */
	private ListView lv;

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void messagesFromTheOtherUserShowAndAVoicePlaysAnimated() {
		User me = TestSupport.loginAs(TestSupport.newUser());
		User other = TestSupport.newUser();
		lv = (ListView) ChatActivityTest.openChat(me, other).findViewById(R.id.chat_lv_message);
		TestSupport.chatMessage(other, me, "txt", "在吗[:D]", System.currentTimeMillis());
		// Stores a short voice file on the backend and builds the URL the chat message points to.
		String voice = "http://api.example/lv/" + Db.saveFile(new byte[] { '#', '!', 'A', 'M', 'R', '\n' }, "v.amr");
		TestSupport.chatMessage(other, me, "voice", voice, System.currentTimeMillis());
		// Waits for both messages and for the voice message's status to be `SUCCESS`, which is the
		// state where its loading view is hidden.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() == 2 && ((EMMessage) lv.getItemAtPosition(1)).status == EMMessage.Status.SUCCESS;
			}
		});
		// Runs pending main-thread work so the list lays out its rows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		Spanned text = (Spanned) ((TextView) row(0).findViewById(R.id.chat_message_list_item_text)).getText();
		assertEquals("在吗[:D]", text.toString());
		// The text stays "在吗[:D]", but the emoticon code is covered by exactly one `ImageSpan`.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.chat_message_list_item_voice_unread).getVisibility());
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.chat_message_list_item_loading).getVisibility());

		// Gives any audio source a 1000 ms duration and 0 ms preparation delay, so playback can
		// finish under the simulated clock.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		row(1).findViewById(R.id.chat_message_list_item_voice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((AnimationDrawable) icon().getDrawable()).isRunning());
		assertEquals(View.INVISIBLE, row(1).findViewById(R.id.chat_message_list_item_voice_unread).getVisibility());
		// Advancing 1500 ms passes the 1000 ms duration, so playback completes and the animated
		// icon is swapped out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(VoicePlayClickListener.isPlaying);
		assertFalse(icon().getDrawable() instanceof AnimationDrawable);
	}

	/**
	 * `getChildAt` counts from the first visible row, so the adapter position is shifted by
	 * `getFirstVisiblePosition`; a row that is scrolled out returns null.
	 */
	private View row(int position) {
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private ImageView icon() {
		return (ImageView) row(1).findViewById(R.id.chat_message_list_item_voice);
	}
}

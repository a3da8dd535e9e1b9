/*
 * Tests ChatActivity against a chat session reached through EMChatManager and the backend's
 * chat/fetch. Each test gets a fresh pair of accounts: setup logs one in and opens the chat with
 * the other, and teardown logs out. The first test sends a text with an emoji, an album photo and
 * a voice note, then reads them back as the other account and compares the stored files byte for
 * byte. The second checks the refusals for empty text and a short recording, a send that fails
 * while logged out, and deleting a message by long press.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonArray;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class ChatActivityTest {

	/**
	 * Bytes the test writes into the recording file and later expects back unchanged from the
	 * server's stored copy.
	 */
	private static final byte[] AMR = { '#', '!', 'A', 'M', 'R', '\n', 1, 2 };
	private User other;
	private ChatActivity activity;
	private ListView lv;

	@Before
	public void setUp() {
		other = TestSupport.newUser();
		activity = openChat(TestSupport.loginAs(TestSupport.newUser()), other);
		lv = (ListView) activity.findViewById(R.id.chat_lv_message);
	}

	/** The chat screen with the other user, for the account logged in to the chat stand-in. */
	public static ChatActivity openChat(User me, User other) {
		// chatLogin returns only once this account is the current chat user, so the screen opens
		// with a session already in place. The img extra is left empty.
		TestSupport.chatLogin(me);
		Intent intent = new Intent().putExtra("chatUserName", other.phone).putExtra("name", other.name).putExtra("img", "");
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		// Ends the session that setup opened, so the next test's login starts from none.
		EMChatManager.getInstance().logout();
	}

	@Test
	public void textWithEmojiImageAndVoiceAreSent() throws Exception {
		EditText input = (EditText) activity.findViewById(R.id.chat_et_input);
		input.setText("你好");
		activity.findViewById(R.id.chat_btn_expression).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) activity.findViewById(R.id.chat_vp_expression).findViewById(R.id.gridview);
		// The first emoji adds its code, "[):]" here, to the input. The sent row draws that code
		// as a single ImageSpan.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		activity.findViewById(R.id.chat_btn_send).performClick();
		waitForSent(0);
		Spanned text = (Spanned) ((TextView) row(0).findViewById(R.id.chat_message_list_item_text)).getText();
		assertEquals("你好[):]", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

		activity.findViewById(R.id.chat_btn_album).performClick();
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		File photo = new File(activity.getCacheDir(), "pick.png");
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		// Hands the photo back under photoPath, as an AlbumActivity result, and the screen sends
		// it as the second message.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("photoPath", photo.getPath()));
		waitForSent(1);
		// The image row counts as done only once its ImageView holds a BitmapDrawable.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) row(1).findViewById(R.id.chat_message_list_item_image)).getDrawable() instanceof BitmapDrawable;
			}
		});

		TextView voice = (TextView) activity.findViewById(R.id.chat_btn_voice);
		// Pressing changes the button text to 松开发送, and the file that voiceFile names is read
		// after this press.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("松开发送", voice.getText().toString());
		// Under Robolectric the recorder writes nothing: the test writes the file it records into.
		Field voiceFile = ChatActivity.class.getDeclaredField("voiceFile");
		voiceFile.setAccessible(true);
		Files.write(((File) voiceFile.get(activity)).toPath(), AMR);
		// Holds the press for over a second. The second test shows that an instant release is
		// refused as too short.
		Thread.sleep(1100);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitForSent(2);
		assertTrue(row(2).findViewById(R.id.chat_message_list_item_voice) != null);

		// The other account fetches what was sent to it, in sending order: index 0 is the text, 1
		// the photo and 2 the voice note. The last two bodies are URLs of stored files.
		JsonArray sent = TestSupport.callAs(other, "chat/fetch", "user", other.phone).getAsJsonArray("result");
		assertEquals("你好[):]", sent.get(0).getAsJsonObject().get("body").getAsString());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), stored(sent.get(1).getAsJsonObject().get("body").getAsString()));
		assertArrayEquals(AMR, stored(sent.get(2).getAsJsonObject().get("body").getAsString()));
	}

	@Test
	public void emptyTextShortVoiceAndFailedSendAreRefusedAndMessagesDelete() {
		activity.findViewById(R.id.chat_btn_send).performClick();
		// With an empty input, send only shows a toast, and nothing joins the list.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		View voice = activity.findViewById(R.id.chat_btn_voice);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getCount());

		// Logging out of chat makes the next send fail. The message still stays in the list, with
		// status FAIL and its spinner hidden.
		EMChatManager.getInstance().logout();
		((EditText) activity.findViewById(R.id.chat_et_input)).setText("hello");
		activity.findViewById(R.id.chat_btn_send).performClick();
		TestSupport.waitForToast("发送消息失败,请检查网络或稍候重试");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EMMessage.Status.FAIL, ((EMMessage) lv.getItemAtPosition(0)).status);
		assertEquals(View.GONE, row(0).findViewById(R.id.chat_message_list_item_loading).getVisibility());

		// A long press on the failed message's text opens the delete dialog. Confirming removes
		// the message and leaves the list empty.
		row(0).findViewById(R.id.chat_message_list_item_text).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		assertEquals("确定删除该条聊天记录？", ((TextView) dialog.findViewById(R.id.dialog_alert_tv_content)).getText().toString());
		dialog.findViewById(R.id.dialog_alert_btn_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getCount());
	}

	private View row(int position) {
		// Child views cover only the visible rows, so the position is shifted by the first visible
		// one. A row that is off screen gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Waits until the message at the position is sent and its row shows no spinner. */
	private void waitForSent(final int position) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Besides a SUCCESS status, the row must exist and its spinner be gone. This makes
				// the wait last until the list itself shows the new status.
				return lv.getCount() > position && ((EMMessage) lv.getItemAtPosition(position)).status == EMMessage.Status.SUCCESS
						&& row(position) != null
						&& row(position).findViewById(R.id.chat_message_list_item_loading).getVisibility() == View.GONE;
			}
		});
	}

	private static byte[] stored(String url) {
		// Takes the last path segment of the URL as the file's key: a URL ending in /abc.png reads
		// the bytes Db keeps under abc.png.
		return Db.file(url.substring(url.lastIndexOf('/') + 1));
	}
}

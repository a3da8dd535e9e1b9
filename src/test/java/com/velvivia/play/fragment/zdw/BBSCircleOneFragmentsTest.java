/*
 * Tests the forum feed in `BBSCircleOneFragments`. In the first test, posts and replies are made
 * through the backend, and the newest post's row shows its poster, title and comments. Commenting
 * goes through a popup that refuses empty text and closes on success. Tapping a comment or the
 * poster's head starts `ChatActivity` with that user. The second test checks that the forum tab
 * signed out opens the login screen. It also checks that commenting on a deleted post is refused,
 * and that a replaced token brings up `FZZDialog`.
 */
package com.velvivia.play.fragment.zdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.activity.LoginIndexActivity;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import backend.BbsApi;
import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class BBSCircleOneFragmentsTest {

	/**
	 * Logs chat out so the logged-in user of one test does not carry over.
	 */
	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void commentUnderAPostAndChatWithPosterAndCommenter() {
		User poster = TestSupport.newUser();
		poster.name = "小李";
		// Adds the post straight through the backend with no images and keeps its id for the
		// reply.
		String bbsId = BbsApi.add(poster.userId, "今天去爬山", Collections.<String>emptyList());
		User other = TestSupport.newUser();
		other.name = "小张";
		TestSupport.callAs(other, "bbs/reply_bbs_content", "bbsId", bbsId, "content", "真棒");
		User me = TestSupport.newUser();
		me.name = "小王";
		// Logs in before `newestPost` builds the main screen, so the forum tab is shown instead of
		// the login screen.
		TestSupport.loginAs(me);
		View row = newestPost();
		assertEquals("小李", TestSupport.textOf(row, R.id.comment_item_tv_name));
		assertEquals("今天去爬山", TestSupport.textOf(row, R.id.comment_item_tv_title));
		ListView comments = (ListView) row.findViewById(R.id.comment_item_lv_comments);
		// A comment row reads as the commenter's name, a full-width colon and the text.
		assertEquals("小张：真棒", TestSupport.textOf(comments.getChildAt(0), R.id.bbs_comment_item_text));

		row.findViewById(R.id.comment_item_iv_comments).performClick();
		// The popup is looked up through the application's shadow, which records the latest popup
		// window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View input = popup.getContentView();
		// Sending with no text is refused with a toast, and the popup stays open.
		input.findViewById(R.id.comment_btn_send).performClick();
		assertEquals("请输入评论信息", ShadowToast.getTextOfLatestToast());
		assertTrue(popup.isShowing());
		((EditText) input.findViewById(R.id.comment_et_input)).setText("风景真好");
		input.findViewById(R.id.comment_btn_send).performClick();
		TestSupport.waitForToast("评论成功");
		assertFalse(popup.isShowing());
		// The new comment reaches the post's comment list asynchronously, as its second item.
		TestSupport.waitForItems(comments, 2);
		assertEquals("小王：风景真好", TestSupport.textOf(comments.getChildAt(1), R.id.bbs_comment_item_text));
		// Tapping a comment opens a chat with the commenter; tapping the post's head opens one
		// with the poster.
		comments.getChildAt(0).findViewById(R.id.bbs_comment_item_text).performClick();
		assertChatWith(other);
		row.findViewById(R.id.comment_item_iv_heard).performClick();
		assertChatWith(poster);
	}

	@Test
	public void theForumWithoutLoginAndRefusedComments() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.bottomMenu.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginIndexActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(main.isFinishing());

		User poster = TestSupport.newUser();
		String bbsId = BbsApi.add(poster.userId, "马上删除", Collections.<String>emptyList());
		User me = TestSupport.loginAs(TestSupport.newUser());
		View row = newestPost();
		// The post is deleted after its row is on screen, so the comment goes to a post that no
		// longer exists and the backend refuses it.
		TestSupport.callAs(poster, "bbs/delete_bbs_content", "bbsId", bbsId);
		comment(row, "好");
		TestSupport.waitForToast("该圈子已删除");
		// After the token is replaced, the next comment request fails with the old token and
		// brings up `FZZDialog`.
		Db.newToken(me);
		comment(row, "好");
		TestSupport.waitForDialog(FZZDialog.class);
	}

	/** Opens the forum tab and answers the newest post's row once the feed has loaded. */
	private static View newestPost() {
		// Builds a fresh main screen for each call, so the row belongs to a newly loaded feed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.bottomMenu.setCurrentTab(1);
		// The feed is the `ListView` wrapped by the fragment's pull-to-refresh view.
		final ListView feed = ((PullToRefreshListView) TestSupport.fragmentOf(main, BBSCircleOneFragments.class).getView()
				.findViewById(R.id.bbs_lv)).getRefreshableView();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feed.getChildCount() > 0;
			}
		});
		// Child 0 is read as the newest post once at least one row has been laid out.
		return feed.getChildAt(0);
	}

	/**
	 * Opens the comment popup on the row, types the text and sends it, without waiting for the
	 * outcome.
	 */
	private static void comment(View row, String text) {
		row.findViewById(R.id.comment_item_iv_comments).performClick();
		View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) input.findViewById(R.id.comment_et_input)).setText(text);
		input.findViewById(R.id.comment_btn_send).performClick();
	}

	private static void assertChatWith(User user) {
		// The chat is started outside an activity shadow here, so the next started intent is read
		// from the application.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(user.phone, chat.getStringExtra("chatUserName"));
		assertEquals(user.name, chat.getStringExtra("name"));
	}
}

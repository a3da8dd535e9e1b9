/*
 * Checks the list of the logged-in user's own posts: newest post first, comment counts, expanding
 * and folding comment rows, starting a chat from a comment, and deleting through a confirmation
 * dialog fragment. The second test covers an empty list, a post already deleted on the backend,
 * and a delete sent with an outdated login token. The delete helper clicks the row's delete
 * control, idles the main looper so the dialog fragment is added, checks its message and confirms.
 */
package com.velvivia.play.activity.zdw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.dialog.AlertDialog;
import com.velvivia.play.dialog.FZZDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;

import backend.BbsApi;
import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class MySendBBSInfoActivityTest {

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	public void myPostsShowTheirCommentsAndADeletedPostLeaves() {
		User me = TestSupport.loginAs(TestSupport.newUser());
		BbsApi.add(me.userId, "第一条", Collections.<String>emptyList());
		String bbsId = BbsApi.add(me.userId, "第二条", Collections.<String>emptyList());
		User fan = TestSupport.newUser();
		fan.name = "粉丝";
		TestSupport.callAs(fan, "bbs/reply_bbs_content", "bbsId", bbsId, "content", "赞");
		// The activity is built without an intent; the login made above decides whose posts the
		// member tab opens.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.bottomMenu.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.member_tv_my_dontai).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MySendBBSInfoActivity.class.getName(), started.getComponent().getClassName());
		MySendBBSInfoActivity activity = Robolectric.buildActivity(MySendBBSInfoActivity.class, started).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.bbs_mysend_lv);
		// Both posts are listed newest first, so the post with the reply is row 0 and shows a
		// count of 1, while the older row's day label is empty.
		TestSupport.waitForItems(list, 2);
		View newest = list.getChildAt(0);
		assertEquals("第二条", TestSupport.textOf(newest, R.id.comment_item_tv_title));
		assertEquals("评论1", TestSupport.textOf(newest, R.id.comment_item_tv_count));
		assertEquals("", TestSupport.textOf(list.getChildAt(1), R.id.mysend_list_item_day));

		newest.findViewById(R.id.comment_item_tv_comments).performClick();
		// Expanding puts the comment in a new row just below its post, so the list grows from two
		// rows to three and the toggle label changes.
		TestSupport.waitForItems(list, 3);
		assertEquals("—收缩", TestSupport.textOf(list.getChildAt(0), R.id.comment_item_tv_comments));
		assertEquals("粉丝：赞", TestSupport.textOf(list.getChildAt(1), R.id.bbs_comment_item_text));
		list.getChildAt(1).findViewById(R.id.bbs_comment_item_text).performClick();
		// Tapping a comment starts a chat keyed by the commenter's phone number.
		assertEquals(fan.phone, shadowOf(activity).getNextStartedActivity().getStringExtra("chatUserName"));
		// An expanded post stays expanded when the post above it folds its comments away.
		list.getChildAt(2).findViewById(R.id.comment_item_tv_comments).performClick();
		list.getChildAt(0).findViewById(R.id.comment_item_tv_comments).performClick();
		TestSupport.waitForItems(list, 2);
		assertEquals("—收缩", TestSupport.textOf(list.getChildAt(1), R.id.comment_item_tv_comments));

		delete(activity, list.getChildAt(0));
		TestSupport.waitForToast("删除成功");
		// After the delete toast, the list drops to one row and the backend also holds one post.
		TestSupport.waitForItems(list, 1);
		assertEquals("第一条", TestSupport.textOf(list.getChildAt(0), R.id.comment_item_tv_title));
		assertEquals(1, BbsApi.postsOf(me.userId).size());
	}

	@Test
	public void noPostsAndRefusedDeletes() {
		User me = TestSupport.loginAs(TestSupport.newUser());
		// With no posts, the screen only shows the no-more-data toast.
		Robolectric.buildActivity(MySendBBSInfoActivity.class).setup();
		TestSupport.waitForToast("没有更多数据了");

		String bbsId = BbsApi.add(me.userId, "已在别处删除", Collections.<String>emptyList());
		BbsApi.add(me.userId, "换了设备", Collections.<String>emptyList());
		MySendBBSInfoActivity activity = Robolectric.buildActivity(MySendBBSInfoActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.bbs_mysend_lv);
		TestSupport.waitForItems(list, 2);
		// Deleting on the backend first means the screen's own delete finds the post gone; it
		// reports that and still removes the row.
		TestSupport.callAs(me, "bbs/delete_bbs_content", "bbsId", bbsId);
		delete(activity, list.getChildAt(1));
		TestSupport.waitForToast("该圈子已删除");
		TestSupport.waitForItems(list, 1);

		// A new token for the user leaves the screen's stored one outdated, so the delete is
		// answered with an FZZDialog and the post stays on the backend.
		Db.newToken(me);
		delete(activity, list.getChildAt(0));
		TestSupport.waitForDialog(FZZDialog.class);
		assertEquals(1, BbsApi.postsOf(me.userId).size());
	}

	private static void delete(FragmentActivity activity, View row) {
		row.findViewById(R.id.comment_item_tv_delete).performClick();
		// The dialog fragment is added through the main looper; without idling, findFragmentByTag
		// would not find it yet.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("delete");
		assertEquals("确定删除么？", TestSupport.textOf(confirm.getView(), R.id.dialog_alert_tv_content));
		confirm.getView().findViewById(R.id.dialog_alert_btn_confirm).performClick();
	}
}

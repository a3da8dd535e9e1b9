/*
 * Drives BBSMainActivity against posts seeded through BbsApi and checks what its tabs show. The
 * first test fills the three circle lists of tab 1, then pages, refreshes and opens a photo viewer
 * from the list of the user's own posts. The second deletes a post from tab 2 and checks that both
 * the backend and the circle list lose it, and that recreating the screen keeps a single my-posts
 * list. The helpers at the end find a tab's inner ListView, read its BBS items and pull at its
 * edges.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.dialog.AlertDialog;
import com.velvivia.play.fragment.BBSCircleOneFragment;
import com.velvivia.play.fragment.BBSCircleThreeFragment;
import com.velvivia.play.fragment.BBSCircleTwoFragment;
import com.velvivia.play.fragment.BBSMyMsgFragment;
import com.velvivia.play.fragment.BBSMySendFragment;
import com.velvivia.play.view.pulltorefresh.PullToRefreshListView;
import com.velvivia.play.vo.BBS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BbsApi;
import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class BBSMainActivityTest {

	@Test
	public void circleTabsListPullToRefreshLoadMoreAndOpenPhotos() {
		User me = TestSupport.loginAs(TestSupport.newUser());
		List<String> images = Arrays.asList(Db.saveFile(new byte[] { 1 }, "a.jpg"), Db.saveFile(new byte[] { 2 }, "b.jpg"));
		// Eleven posts by the user, and only the last one, 帖子11, carries the two saved images.
		// With a first page of ten, the load more below has one post left to fetch.
		for (int i = 1; i <= 11; i++) {
			BbsApi.add(me.userId, "帖子" + i, i < 11 ? Collections.<String>emptyList() : images);
		}
		User guide = TestSupport.newUser();
		guide.personType = 2;
		// A post by a second account with personType 2. The assertions expect it at the top of the
		// all tab and absent from the tourists tab.
		BbsApi.add(guide.userId, "导游的帖子", Collections.<String>emptyList());
		BBSMainActivity activity = Robolectric.buildActivity(BBSMainActivity.class).setup().get();
		activity.bottomMenu.setCurrentTab(1);
		ListView all = list(activity, BBSCircleOneFragment.class);
		ListView tourists = list(activity, BBSCircleTwoFragment.class);
		final ListView mine = list(activity, BBSCircleThreeFragment.class);
		// Each list is expected to stop at ten even though more posts exist, so ten is one page
		// rather than the whole set.
		TestSupport.waitForItems(all, 10);
		TestSupport.waitForItems(tourists, 10);
		TestSupport.waitForItems(mine, 10);
		assertEquals("导游的帖子", item(all, 0).getContent());
		assertEquals("帖子11", item(tourists, 0).getContent());
		assertEquals("帖子11", item(mine, 0).getContent());
		// Pulling up at the end loads the next page, which holds only 帖子1, the oldest post. The
		// list grows to eleven, with 帖子1 at index 10.
		pull(mine, false);
		TestSupport.waitForItems(mine, 11);
		assertEquals("帖子1", item(mine, 10).getContent());
		// A second pull finds nothing more to load. The screen shows a toast and keeps its eleven
		// items.
		pull(mine, false);
		TestSupport.waitForToast("没有更多数据了");
		assertEquals(11, mine.getCount());
		BbsApi.add(me.userId, "帖子12", Collections.<String>emptyList());
		// Pulling down at the top reloads from the first page. With twelve posts now, the list
		// drops back to ten items, 帖子12 down to 帖子3.
		pull(mine, true);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "帖子12".equals(item(mine, 0).getContent());
			}
		});
		assertEquals(10, mine.getCount());
		// Child 1 is 帖子11, the post with images. The refresh pull scrolled the list to its top, so
		// a child index equals the adapter position here.
		View row = mine.getChildAt(1);
		assertEquals("帖子11", TestSupport.textOf(row, R.id.comment_item_tv_title));
		GridView photos = (GridView) row.findViewById(R.id.comment_item_gv_images);
		assertEquals(2, photos.getAdapter().getCount());
		// Tapping the second photo must start BBSVPActivity with the post's whole image list, not
		// just the tapped image.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(BBSVPActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(images, viewer.getStringArrayListExtra("list"));
	}

	@Test
	public void myPostsTabDeletesAPostFromTheLists() {
		User me = TestSupport.loginAs(TestSupport.newUser());
		BbsApi.add(me.userId, "旧帖子", Collections.<String>emptyList());
		BbsApi.add(me.userId, "要删除的帖子", Collections.<String>emptyList());
		ActivityController<BBSMainActivity> screen = Robolectric.buildActivity(BBSMainActivity.class).setup();
		BBSMainActivity activity = screen.get();
		activity.bottomMenu.setCurrentTab(2);
		ListView myPosts = (ListView) TestSupport.fragmentOf(activity, BBSMyMsgFragment.class).getView().findViewById(R.id.bbs_mysend_lv);
		// The two posts are expected newest first, so row 0 is the one to delete.
		TestSupport.waitForItems(myPosts, 2);
		View row = myPosts.getChildAt(0);
		assertEquals("要删除的帖子", TestSupport.textOf(row, R.id.comment_item_tv_title));
		row.findViewById(R.id.comment_item_tv_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The delete button shows a confirm dialog fragment under the tag "delete". The looper
		// must run before that fragment can be found.
		AlertDialog confirm = (AlertDialog) activity.getSupportFragmentManager().findFragmentByTag("delete");
		confirm.getView().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		TestSupport.waitForToast("删除成功");
		TestSupport.waitForItems(myPosts, 1);
		// Checks that the backend kept only the old post, then that the circle tab's own list,
		// loaded after the delete, agrees.
		assertEquals(1, BbsApi.postsOf(me.userId).size());
		activity.bottomMenu.setCurrentTab(1);
		ListView mine = list(activity, BBSCircleThreeFragment.class);
		TestSupport.waitForItems(mine, 1);
		assertEquals("旧帖子", item(mine, 0).getContent());

		// Recreated, the my-posts tab holds one list, not the restored one under a new one.
		activity.bottomMenu.setCurrentTab(2);
		// Tab 2 is chosen before recreating so that the my-posts fragment is among those the
		// activity restores. The count below then checks that only one BBSMySendFragment sits in
		// the top-level manager.
		screen.recreate();
		screen.get().bottomMenu.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		int lists = 0;
		for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
			lists += fragment instanceof BBSMySendFragment ? 1 : 0;
		}
		assertEquals(1, lists);
	}

	/** Scrolls the list to its top (down true) or end and pulls there. */
	static void pull(ListView list, boolean down) {
		// Idling lets the new selection apply before the drag starts.
		list.setSelection(down ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The drag goes to the parent, the PullToRefreshListView that owns the ListView. As the
		// tests use it, 100 dp down refreshes and 100 dp up loads more.
		TestSupport.drag((View) list.getParent(), down ? 100 : -100);
	}

	static ListView list(BBSMainActivity activity, Class<? extends Fragment> type) {
		// Each circle fragment lays out bbs_lv as a PullToRefreshListView, and the ListView inside
		// it holds the adapter. fragmentOf fails the test if the fragment is missing.
		return ((PullToRefreshListView) TestSupport.fragmentOf(activity, type).getView().findViewById(R.id.bbs_lv)).getRefreshableView();
	}

	static BBS item(ListView list, int position) {
		// Assumes that every adapter item is a BBS.
		return (BBS) list.getAdapter().getItem(position);
	}
}

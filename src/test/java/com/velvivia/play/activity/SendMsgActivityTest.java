/*
 * Tests posting to the forum. A post with two album photos is published from the forum tab and
 * stored with its images in order. It must then show first in the refreshed feed and appear among
 * the user's own posts. The second test walks through the refusals: empty text, a replaced login
 * token, a tenth photo and a picked photo deleted before publishing. pick answers the album
 * request with files created in the per-test TemporaryFolder.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.zdw.MySendBBSInfoActivity;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.fragment.zdw.BBSCircleOneFragments;
import com.velvivia.play.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BbsApi;
import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class SendMsgActivityTest {

	/**
	 * Holds the photo files that pick writes; JUnit deletes them after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPostWithAlbumPhotosShowsInTheFeedAndMyPosts() throws IOException {
		User me = TestSupport.loginAs(TestSupport.newUser());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tab 1 of the bottom menu holds the forum fragment whose send button is clicked next.
		main.bottomMenu.setCurrentTab(1);
		View forum = TestSupport.fragmentOf(main, BBSCircleOneFragments.class).getView();
		forum.findViewById(R.id.chat_iv_send).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(SendMsgActivity.class.getName(), started.getComponent().getClassName());
		SendMsgActivity send = Robolectric.buildActivity(SendMsgActivity.class, started).setup().get();
		ArrayList<String> photos = pick(send, 2);
		assertEquals(2, ((GridView) send.findViewById(R.id.send_msg_gv_images)).getAdapter().getCount());
		((EditText) send.findViewById(R.id.send_msg_et_content)).setText("海边日落");
		send.findViewById(R.id.actionbar_layout_btn_right).performClick();
		TestSupport.waitForToast("发布成功");
		assertTrue(send.isFinishing());
		List<Map<String, Object>> posts = BbsApi.postsOf(me.userId);
		assertEquals(1, posts.size());
		List<String> images = (List<String>) posts.get(0).get("images");
		assertEquals(2, images.size());
		// Images are stored in the order they were picked: the second stored path, with its files/
		// prefix cut off, must name the bytes of the second photo. For example, files/b.jpg looks
		// up b.jpg.
		assertArrayEquals(Files.readAllBytes(new File(photos.get(1)).toPath()), Db.file(images.get(1).substring("files/".length())));

		final PullToRefreshListView feed = (PullToRefreshListView) forum.findViewById(R.id.bbs_lv);
		// Pulling the feed down refreshes it; the wait ends once the newest post, at position 0,
		// has this text.
		TestSupport.drag(feed, 100);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "海边日落".equals(BBSMainActivityTest.item(feed.getRefreshableView(), 0).getContent());
			}
		});
		assertEquals(images, BBSMainActivityTest.item(feed.getRefreshableView(), 0).getImages());

		MySendBBSInfoActivity mine = Robolectric.buildActivity(MySendBBSInfoActivity.class).setup().get();
		ListView myPosts = (ListView) mine.findViewById(R.id.bbs_mysend_lv);
		TestSupport.waitForItems(myPosts, 1);
		assertEquals("海边日落", TestSupport.textOf(myPosts.getChildAt(0), R.id.comment_item_tv_title));
	}

	@Test
	public void emptyReplacedLoginFullAlbumAndMissingPhoto() throws IOException {
		User me = TestSupport.loginAs(TestSupport.newUser());
		SendMsgActivity send = Robolectric.buildActivity(SendMsgActivity.class).setup().get();
		View publish = send.findViewById(R.id.actionbar_layout_btn_right);
		publish.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		((EditText) send.findViewById(R.id.send_msg_et_content)).setText("看看");
		// Once the token is replaced, publishing must show FZZDialog and store no post.
		Db.newToken(me);
		publish.performClick();
		TestSupport.waitForDialog(FZZDialog.class);
		assertEquals(0, BbsApi.postsOf(me.userId).size());

		// pick makes its own add click before any photo is chosen; nine is the limit, so the next
		// add click is refused without opening the album.
		ArrayList<String> photos = pick(send, 9);
		send.findViewById(R.id.send_msg_tv_add).performClick();
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(send).getNextStartedActivityForResult());
		// Deleting the fifth photo from disk makes publishing stop at a toast that is shown at
		// once.
		new File(photos.get(4)).delete();
		publish.performClick();
		assertEquals("图片不存在，请重新选择", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the album from the add button and answers it with n new photos, as the album's photo screen does. */
	private ArrayList<String> pick(SendMsgActivity send, int n) throws IOException {
		send.findViewById(R.id.send_msg_tv_add).performClick();
		ShadowActivity.IntentForResult album = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		assertEquals(2, album.intent.getIntExtra("mode", 0));
		ArrayList<String> photos = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			File photo = folder.newFile();
			// Each file gets different bytes, its index and its file name, so a byte comparison
			// can tell the uploads apart.
			Files.write(photo.toPath(), ("photo " + i + photo.getName()).getBytes("UTF-8"));
			photos.add(photo.getPath());
		}
		shadowOf(send).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectedPhotos", photos));
		return photos;
	}
}

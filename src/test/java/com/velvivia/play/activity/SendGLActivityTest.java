/*
 * Follows a guide from the user's guide list through the editor. A cover is picked from the album
 * and cropped, a body is typed and given an uploaded image, and the guide is previewed and
 * published. The test then finds it in the list, in a title search and on its detail page. The
 * second test covers the title and body checks and the camera path, where a cancelled shot's file
 * is deleted and a kept one goes on to cropping. Child screens are opened from the intents their
 * parent started, and OrderSteps.giveBack feeds their results back.
 */
package com.velvivia.play.activity;

import static com.velvivia.play.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.velvivia.play.AppTestRunner;
import com.velvivia.play.GlSteps;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.view.RichEditorView;
import com.velvivia.play.vo.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.User;

@RunWith(AppTestRunner.class)
public class SendGLActivityTest {

	@Test
	public void aGuideWithACroppedCoverAndAnEditedBodyIsPreviewedPublishedAndFound() {
		User me = TestSupport.loginAs(TestSupport.newUser());
		// Adding the user id makes the title unique, so the later search finds only this guide.
		String title = "海边三日" + me.userId;
		MyGLActivity mine = open(MyGLActivity.class, new Intent());
		AutoListView list = (AutoListView) mine.findViewById(R.id.lstv);
		// Waits for the first load of the empty list to end, so that the later refresh is what
		// brings in the new guide.
		TestSupport.waitForText(GlSteps.footer(list), "已加载全部");
		mine.findViewById(R.id.actionbar_layout_btn_right).performClick();
		SendGLActivity send = open(SendGLActivity.class, shadowOf(mine).getNextStartedActivity());

		send.findViewById(R.id.sendgl_sr).performClick();
		// Option 1 of the picture chooser leads to the album, as the next assertion checks; option
		// 0 is the camera, which the second test uses.
		MemberSteps.choose(send, 1);
		Intent album = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		// Answering the album with a path makes the editor start the crop screen at once.
		shadowOf(send).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("photoPath", MemberSteps.photo()));
		Intent started = shadowOf(send).getNextStartedActivityForResult().intent;
		GLCropPhotoActivity crop = open(GLCropPhotoActivity.class, started);
		crop.findViewById(R.id.actionbar_layout_btn_right).performClick();
		TestSupport.waitForFinish(crop);
		OrderSteps.giveBack(send, started, crop);
		String cover = shadowOf(crop).getResultIntent().getStringExtra("path");
		// The crop screen returns the uploaded file's server path, which starts with files/.
		assertTrue(cover, cover.startsWith("files/"));
		assertEquals(View.VISIBLE, send.findViewById(R.id.sendgl_iv).getVisibility());
		assertEquals(View.GONE, send.findViewById(R.id.sendgl_tv_select).getVisibility());

		send.findViewById(R.id.sendgl_tv_edit).performClick();
		started = shadowOf(send).getNextStartedActivityForResult().intent;
		TacticEditActivity edit = open(TacticEditActivity.class, started);
		final RichEditorView editor = (RichEditorView) edit.findViewById(R.id.rich_editor_view);
		editor.setHtml("<p>第一天看海</p>");
		edit.findViewById(R.id.rich_edit_insert_image).performClick();
		MemberSteps.choose(edit, 1);
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(MemberSteps.photo());
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("selectedPhotos", photos));
		// The img tag appears only after asynchronous work, so this polls until it is there.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editor.getHtml().contains("<img");
			}
		});
		String body = editor.getHtml();
		// Through the backreference, the tag must point at the uploaded file and reuse its name as
		// alt text; a src ending in files/a1.jpg needs alt="a1.jpg".
		assertTrue(body, body.matches("<p>第一天看海</p><img src=\"http://public\\.media-host\\.example/lv/files/(\\w+\\.jpg)\" alt=\"\\1\">"));
		edit.findViewById(R.id.actionbar_layout_btn_right).performClick();
		OrderSteps.giveBack(send, started, edit);

		((EditText) send.findViewById(R.id.sendgl_et_title)).setText(title);
		((EditText) send.findViewById(R.id.sendgl_et_search)).setText("海边");
		send.findViewById(R.id.sendgl_tv_look).performClick();
		GLLookActivity look = open(GLLookActivity.class, shadowOf(send).getNextStartedActivity());
		assertEquals(title, OrderSteps.text(look, R.id.gl_look_tv_title));
		// The preview must load exactly the body the editor produced.
		assertEquals(body, shadowOf((WebView) look.findViewById(R.id.gl_look_wv)).getLastLoadDataWithBaseURL().data);
		send.findViewById(R.id.actionbar_layout_btn_right).performClick();
		TestSupport.waitForToast("发布成功");
		assertTrue(send.isFinishing());

		// Dragging the list down by 100 refreshes it; position 1 then holds the new guide, whose
		// image must be the cover.
		TestSupport.drag(list, 100);
		GlSteps.waitForRows(list, 1);
		assertEquals(cover, ((Home) list.getItemAtPosition(1)).getImg());
		// Opening the home list with the title as its key extra runs a search for that title.
		HomeActivity home = open(HomeActivity.class, new Intent().putExtra("key", title));
		AutoListView found = (AutoListView) home.findViewById(R.id.lstv);
		GlSteps.waitForRows(found, 1);
		found.performItemClick(null, 1, 0);
		GLDetailActivity detail = open(GLDetailActivity.class, shadowOf(home).getNextStartedActivity());
		WebView page = (WebView) detail.findViewById(R.id.gl_wv);
		// The detail page is expected to load the body with a different image address prefix from
		// the one the editor wrote.
		GLDetailActivityTest.waitForPage(page, "<p>第一天看海</p><img src=\"http://images.example/lv/files/");
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(title));
	}

	@Test
	public void publishingNeedsATitleAndABodyAndACancelledShotDeletesItsFile() throws Exception {
		TestSupport.loginAs(TestSupport.newUser());
		SendGLActivity send = open(SendGLActivity.class, new Intent());
		EditText title = (EditText) send.findViewById(R.id.sendgl_et_title);
		send.findViewById(R.id.actionbar_layout_btn_right).performClick();
		// Publishing without a title stops at the field error.
		assertEquals("标题不能为空值", String.valueOf(title.getError()));
		title.setText("没有内容");
		send.findViewById(R.id.sendgl_tv_look).performClick();
		// Previewing with a title but no body is refused by toast and starts no screen.
		assertEquals("请选择请编辑攻略内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(send).getNextStartedActivity());

		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			send.findViewById(R.id.sendgl_sr).performClick();
			MemberSteps.choose(send, 0);
			Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			// The camera intent names an output file; the test writes a photo to it itself, as a
			// camera app would.
			File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			Files.copy(new File(MemberSteps.photo()).toPath(), shot.toPath());
			shadowOf(send).receiveResult(camera, result, null);
			// A cancelled shot must delete that file, and an accepted one must keep it.
			assertEquals(result == Activity.RESULT_OK, shot.exists());
		}
		Intent crop = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(GLCropPhotoActivity.class.getName(), crop.getComponent().getClassName());
		assertTrue(new File(crop.getStringExtra("photoPath")).exists());
		// Only the accepted shot started a crop screen; the cancelled one started nothing after
		// the camera.
		assertNull(shadowOf(send).getNextStartedActivityForResult());
	}
}

/*
 * Drives the real-name check screen from the member tab of a user whose data the backend holds.
 * `open` reaches the screen, `fillIn` types the text fields, and `takePhoto` runs one picture
 * through a simulated camera and the crop screen before handing the crop back. The first test
 * sends a full application and reads the result back from the backend's `User`. The second test
 * checks that an incomplete form is refused. It then checks that the member tab's auth entry opens
 * nothing for a user already under check (`personStatus` 2) or already checked (`personType` 2).
 */
package com.velvivia.play.activity.zdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.MyApplication;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.CropPhotoActivity;
import com.velvivia.play.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.User;

@RunWith(AppTestRunner.class)
public class RealNameRegistrationActivityTest {

	/**
	 * Logs the chat client out so the next test does not start with this test's chat session.
	 */
	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	/**
	 * Reaches the screen the way a member does: it opens the member tab, taps the auth entry, and
	 * builds the started activity from the intent that `MainActivity` recorded.
	 */
	private static RealNameRegistrationActivity open(User user) {
		MainActivity main = MemberSteps.openMemberTab(user);
		main.findViewById(R.id.member_tv_auth).performClick();
		return Robolectric.buildActivity(RealNameRegistrationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps the picture, takes a photo with the camera and uploads its crop. */
	private static void takePhoto(RealNameRegistrationActivity auth, int picture) throws Exception {
		auth.findViewById(picture).performClick();
		// Picks entry 0 of the chooser; the next activity started for a result is then read as the
		// camera request.
		MemberSteps.choose(auth, 0);
		Intent camera = shadowOf(auth).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera never runs, so a sample photo is copied to the `EXTRA_OUTPUT` path that the
		// screen asked the camera to write to.
		Files.copy(new File(MemberSteps.photo()).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The result carries no data, so the screen has to find the picture through the output URI
		// it chose itself.
		shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, null);
		// After the camera result, the screen starts the crop screen for a result; its intent is
		// used to build `CropPhotoActivity`.
		Intent started = shadowOf(auth).getNextStartedActivityForResult().intent;
		CropPhotoActivity crop = Robolectric.buildActivity(CropPhotoActivity.class, started).setup().get();
		crop.findViewById(R.id.actionbar_layout_btn_right).performClick();
		// The crop finishes asynchronously after its confirm button, so the result can only be
		// handed back once it has finished.
		TestSupport.waitForFinish(crop);
		OrderSteps.giveBack(auth, started, crop);
	}

	/**
	 * Fills only the text fields; the gender box and the two pictures are left to the caller, so
	 * the form stays incomplete until those are set.
	 */
	private static void fillIn(RealNameRegistrationActivity auth) {
		((EditText) auth.findViewById(R.id.et_real_name)).setText("李四");
		((EditText) auth.findViewById(R.id.et_phone)).setText("13900001111");
		((EditText) auth.findViewById(R.id.et_age)).setText("28");
	}

	@Test
	public void theDetailsAndTwoCameraPhotosAreSentForTheCheck() throws Exception {
		User user = TestSupport.newUser();
		RealNameRegistrationActivity auth = open(user);
		fillIn(auth);
		auth.findViewById(R.id.cb_female).performClick();
		takePhoto(auth, R.id.sri_realname_pic);
		takePhoto(auth, R.id.iv_update_pic_idcard);
		auth.findViewById(R.id.authentication_layout_tv_right).performClick();
		// Sending goes through the backend asynchronously, so the screen is still open right after
		// the tap and only closes once the success toast has shown.
		assertFalse(auth.isFinishing());
		TestSupport.waitForToast("申请成功");
		assertTrue(auth.isFinishing());
		// Status 2 is the value the second test uses for a user whose check is pending.
		assertEquals(2, user.personStatus);
		// Checking `cb_female` ends up as sex 2 on the backend record, next to the typed name and
		// age.
		assertEquals("李四 28 2", user.name + " " + user.age + " " + user.sex);
		// The backend keeps the picture paths that the app stored in `MyApplication.img` and
		// `MyApplication.id_card` after the uploads.
		assertEquals(MyApplication.img, user.img);
		assertEquals(MyApplication.id_card, user.id_card);
	}

	@Test
	public void incompleteDetailsStayAndTheMemberTabFollowsTheCheckState() {
		RealNameRegistrationActivity auth = open(TestSupport.newUser());
		fillIn(auth);
		// No picture was taken, so the send is refused locally with a toast and the screen stays
		// open.
		auth.findViewById(R.id.authentication_layout_tv_right).performClick();
		assertEquals("请上传完整信息", ShadowToast.getTextOfLatestToast());
		assertFalse(auth.isFinishing());

		User waiting = TestSupport.newUser();
		waiting.personStatus = 2;
		MainActivity main = MemberSteps.openMemberTab(waiting);
		// Opening the member tab may already have started activities; clearing them makes the null
		// check below concern only the tap.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.member_tv_auth).performClick();
		assertEquals("正在审核中,请耐心等待", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		User checked = TestSupport.newUser();
		// A checked user gets no toast assertion here; the test only requires that no activity
		// starts.
		checked.personType = 2;
		main = MemberSteps.openMemberTab(checked);
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.member_tv_auth).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

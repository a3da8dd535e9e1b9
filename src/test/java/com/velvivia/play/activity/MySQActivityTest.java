/*
 * Tests the application form reached from the member tab. fillIn fills the text fields, place and
 * language, but no function, so each test chooses its own function and photos. addPhotos opens the
 * photo screen for result, uploads one photo or all three through upload and hands the result back
 * to the form. A complete form is sent, updates the user to status 2 and blocks a second
 * application; an incomplete one is refused with a message for the first field still missing.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.zdw.UpdataPicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.User;

@RunWith(AppTestRunner.class)
public class MySQActivityTest {

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	/**
	 * Kept from fillIn so the test can tap the member tab's apply button again after sending.
	 */
	private MainActivity main;

	/** Opens the application from the member tab and fills in its fields, the place and the language, but no function. */
	private MySQActivity fillIn(User user) {
		main = MemberSteps.openMemberTab(user);
		main.findViewById(R.id.member_iv_shengqing).performClick();
		MySQActivity apply = Robolectric.buildActivity(MySQActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		int[] fields = { R.id.sq_et_name, R.id.sq_et_age, R.id.sq_et_year, R.id.sq_et_occupation, R.id.sq_et_ancestral_home,
				R.id.sq_et_phone };
		String[] values = { "王导", "35", "10", "导游", "西安", "13800000000" };
		for (int i = 0; i < fields.length; i++) {
			((EditText) apply.findViewById(fields[i])).setText(values[i]);
		}
		apply.findViewById(R.id.sq_tv_country).performClick();
		// Picks the first entry at each level of the place picker; the sent user is later expected
		// in 中国北京.
		OrderSteps.pickPlace(apply, 0, 0, 0);
		apply.findViewById(R.id.sq_tv_language).performClick();
		// Picks the first language, which the sent user is later expected to have as 中文.
		MemberSteps.pickLanguages(apply, 0);
		return apply;
	}

	/** Picks a photo for one of the three slots and waits until the upload over https has been answered. */
	private static void upload(UpdataPicActivity pics, int button, int image) {
		pics.findViewById(button).performClick();
		// The button starts the album for result, and its reply carries the chosen photo's path in
		// the photoPath extra.
		Intent album = shadowOf(pics).getNextStartedActivityForResult().intent;
		shadowOf(pics).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("photoPath", MemberSteps.photo()));
		final ImageView shown = (ImageView) pics.findViewById(image);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The image switches to FIT_XY only once the upload has been answered, so this
				// scale type serves as the completion signal.
				return shown.getScaleType() == ImageView.ScaleType.FIT_XY;
			}
		});
	}

	/** Opens the photo screen from the application, uploads the first of its photos or all three and confirms. */
	private static UpdataPicActivity addPhotos(MySQActivity apply, boolean all) {
		apply.findViewById(R.id.sq_ll_image).performClick();
		Intent started = shadowOf(apply).getNextStartedActivityForResult().intent;
		UpdataPicActivity pics = Robolectric.buildActivity(UpdataPicActivity.class, started).setup().get();
		upload(pics, R.id.tv_update_pic_head, R.id.sri_update_pic_head);
		if (all) {
			upload(pics, R.id.tv_updata_idcard, R.id.sri_update_pic_idcard);
			upload(pics, R.id.tv_udpdata_certification, R.id.iv_certification_photo);
		}
		pics.findViewById(R.id.actionbar_layout_tv_right).performClick();
		// Passes the photo screen's result back to the form that started it.
		OrderSteps.giveBack(apply, started, pics);
		return pics;
	}

	@Test
	public void anApplicationWithItsPhotosIsSentAndThenOnlyAwaitsReview() {
		User user = TestSupport.newUser();
		MySQActivity apply = fillIn(user);
		// Choosing a function completes the form, so submission can go ahead once the photos are
		// added.
		apply.findViewById(R.id.sq_cb_type_one).performClick();
		assertTrue(addPhotos(apply, true).isFinishing());
		// Opened again, the photo screen keeps the three uploads and confirms at once.
		apply.findViewById(R.id.sq_ll_image).performClick();
		Intent again = shadowOf(apply).getNextStartedActivityForResult().intent;
		UpdataPicActivity pics = Robolectric.buildActivity(UpdataPicActivity.class, again).setup().get();
		pics.findViewById(R.id.actionbar_layout_tv_right).performClick();
		assertTrue(pics.isFinishing());
		OrderSteps.giveBack(apply, again, pics);
		apply.findViewById(R.id.sq_btn).performClick();
		TestSupport.waitForToast("申请已提交，请等待审核");
		assertTrue(apply.isFinishing());
		// Status 2 after submission, against 1 in the incomplete test, marks an application
		// awaiting review.
		assertEquals(2, user.status);
		assertEquals("王导", user.name);
		assertEquals("中国北京", user.country + user.city);
		assertEquals("中文", user.language);
		assertEquals("2", user.type_one);
		assertEquals("1", user.type_two);
		// The server stores all three photos as relative paths under files/.
		assertTrue(user.img.startsWith("files/") && user.auth_img.startsWith("files/") && user.id_card.startsWith("files/"));

		// Clearing the started activities means the null check below sees only what the second tap
		// started.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.member_iv_shengqing).performClick();
		assertEquals("正在审核中,请耐心等待", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void incompleteApplicationsAreNotSent() {
		User user = TestSupport.newUser();
		MySQActivity apply = fillIn(user);
		EditText name = (EditText) apply.findViewById(R.id.sq_et_name);
		// The checks run in a fixed order: an empty field first, then a missing function, then
		// missing photos.
		name.setText("");
		apply.findViewById(R.id.sq_btn).performClick();
		assertEquals("信息为空", name.getError().toString());
		name.setText("王导");
		apply.findViewById(R.id.sq_btn).performClick();
		assertEquals("请选择申请的职能", ShadowToast.getTextOfLatestToast());
		apply.findViewById(R.id.sq_cb_type_three).performClick();
		apply.findViewById(R.id.sq_btn).performClick();
		assertEquals("请上传图片", ShadowToast.getTextOfLatestToast());

		// With only one photo, confirming is refused and the photo screen stays open.
		UpdataPicActivity pics = addPhotos(apply, false);
		assertEquals("请上传全部图片", ShadowToast.getTextOfLatestToast());
		assertFalse(pics.isFinishing());
		addPhotos(apply, true);
		((EditText) apply.findViewById(R.id.sq_et_age)).setText("三十五");
		apply.findViewById(R.id.sq_btn).performClick();
		TestSupport.waitForToast("年龄格式错误");
		assertFalse(apply.isFinishing());
		// Nothing was sent, so the user's status is still 1.
		assertEquals(1, user.status);
	}
}

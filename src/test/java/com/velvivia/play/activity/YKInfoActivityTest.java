/*
 * Tests the traveller profile opened from the member tab's avatar. Edits to the name, place,
 * languages and guide switch must reach the backend user and the screens. An album photo is
 * cropped, uploaded and loaded into the image cache as the avatar. Empty or badly formed values
 * and a replaced login token must change nothing. openProfile keeps the main activity in a field
 * so the member tab can be checked after edits, and tearDown ends the chat session after each
 * test.
 */
package com.velvivia.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velvivia.play.TestSupport.open;
import static com.velvivia.play.TestSupport.textOf;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.velvivia.play.AppTestRunner;
import com.velvivia.play.MemberSteps;
import com.velvivia.play.MyApplication;
import com.velvivia.play.OrderSteps;
import com.velvivia.play.R;
import com.velvivia.play.TestSupport;
import com.velvivia.play.activity.zdw.SelectCityOrLanguageActivity2;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import backend.Db;
import backend.User;

@RunWith(AppTestRunner.class)
public class YKInfoActivityTest {

	@After
	public void tearDown() {
		EMChatManager.getInstance().logout();
	}

	/**
	 * Set by openProfile and read afterwards to check that the member tab follows the profile
	 * edits.
	 */
	private MainActivity main;

	private YKInfoActivity openProfile(User user) {
		main = MemberSteps.openMemberTab(user);
		main.findViewById(R.id.member_iv_image).performClick();
		return open(YKInfoActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void memberTabShowsTheUserWhoseProfileIsEdited() {
		User user = TestSupport.newUser();
		user.name = "小明";
		user.age = "30";
		user.language = "粤语";
		YKInfoActivity info = openProfile(user);
		View member = main.findViewById(R.id.scroll_view2);
		// The member tab appends 岁 to the age, so an age of 30 reads 30岁.
		assertEquals("小明 30岁", textOf(member, R.id.member_tv_name) + " " + textOf(member, R.id.member_tv_age));
		TestSupport.waitForText(info.findViewById(R.id.youke_tv_language), "粤语");
		View profile = info.findViewById(android.R.id.content);
		assertEquals("小明", textOf(profile, R.id.youke_tv_name));

		info.findViewById(R.id.yk_rl_name).performClick();
		UpdateInfoActivity update = open(UpdateInfoActivity.class, shadowOf(info).getNextStartedActivity());
		((EditText) update.findViewById(R.id.update_edit)).setText("大明");
		update.findViewById(R.id.update_btn_save).performClick();
		TestSupport.waitForFinish(update);
		// One save must update the backend user, the profile label and the member tab label.
		assertEquals("大明 大明 大明", user.name + " " + textOf(profile, R.id.youke_tv_name) + " " + textOf(member, R.id.member_tv_name));

		info.findViewById(R.id.yk_rl_city).performClick();
		// Picks positions 0, 1 and 0 in the place picker; with the test data these must give the
		// city 东京 in the country 日本.
		OrderSteps.pickPlace(info, 0, 1, 0);
		TestSupport.waitForText(info.findViewById(R.id.youke_tv_city), "东京");
		assertEquals("日本东京", user.country + user.city);

		info.findViewById(R.id.yk_rl_language).performClick();
		MemberSteps.pickLanguages(info, 1, 2);
		// The two chosen languages are joined with 、 both on screen and in the stored value.
		TestSupport.waitForText(info.findViewById(R.id.youke_tv_language), "英语、日语");
		assertEquals("英语、日语", user.language);

		info.findViewById(R.id.youke_ss_guide).performClick();
		// The guide switch updates MyApplication.daoyou asynchronously, so this polls until it
		// becomes 2 before the backend user's type_one is checked.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(MyApplication.daoyou);
			}
		});
		assertEquals("2", user.type_one);
	}

	@Test
	public void anAlbumPhotoIsCroppedUploadedAndShownAsTheAvatar() {
		User user = TestSupport.newUser();
		String photo = MemberSteps.photoInAlbum();
		YKInfoActivity info = openProfile(user);
		info.findViewById(R.id.youke_iv_heard).performClick();
		MemberSteps.choose(info, 1);

		Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
		AlbumActivity album = open(AlbumActivity.class, started);
		GridView albums = (GridView) album.findViewById(R.id.album_gv_album);
		TestSupport.waitForItems(albums, 1);
		albums.getChildAt(0).performClick();
		Intent albumStarted = shadowOf(album).getNextStartedActivityForResult().intent;
		PhotoActivity photos = open(PhotoActivity.class, albumStarted);
		GridView grid = (GridView) photos.findViewById(R.id.photo_gv_photo);
		TestSupport.waitForItems(grid, 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(photo, shadowOf(photos).getResultIntent().getStringExtra("photoPath"));
		// Every cursor recorded in MemberSteps.MediaStoreStandIn.answered must be closed once the
		// photo has been chosen.
		for (android.database.Cursor cursor : MemberSteps.MediaStoreStandIn.answered) {
			assertTrue(cursor.isClosed());
		}
		// Results go back innermost first: the photo screen to the album, then the album to the
		// profile, which then starts the crop screen.
		OrderSteps.giveBack(album, albumStarted, photos);
		OrderSteps.giveBack(info, started, album);

		started = shadowOf(info).getNextStartedActivityForResult().intent;
		CropPhotoActivity crop = open(CropPhotoActivity.class, started);
		crop.findViewById(R.id.actionbar_layout_btn_right).performClick();
		TestSupport.waitForFinish(crop);
		assertTrue(user.img.startsWith("files/"));
		// The upload must also update the app-wide image path.
		assertEquals(user.img, MyApplication.img);
		OrderSteps.giveBack(info, started, crop);
		final String url = HttpUtil.API + user.img;
		// The avatar counts as shown once the image loader's memory cache holds a bitmap for the
		// URL built from HttpUtil.API and the stored path.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
			}
		});
	}

	@Test
	public void emptyOrRefusedValuesAndAStaleLoginChangeNothing() {
		User user = TestSupport.newUser();
		YKInfoActivity info = openProfile(user);
		info.findViewById(R.id.yk_rl_age).performClick();
		UpdateInfoActivity update = open(UpdateInfoActivity.class, shadowOf(info).getNextStartedActivity());
		EditText age = (EditText) update.findViewById(R.id.update_edit);
		update.findViewById(R.id.update_btn_save).performClick();
		// Saving an empty age flags the field; a non-numeric age is refused by toast instead,
		// leaving the form open and the stored age at 0.
		assertEquals("信息不能为空", age.getError().toString());
		age.setText("三十");
		update.findViewById(R.id.update_btn_save).performClick();
		TestSupport.waitForToast("年龄格式错误");
		assertFalse(update.isFinishing());
		assertEquals("0", user.age);

		info.findViewById(R.id.yk_rl_language).performClick();
		SelectCityOrLanguageActivity2 languages = open(SelectCityOrLanguageActivity2.class,
				shadowOf(info).getNextStartedActivityForResult().intent);
		// Confirming with no language picked is refused, and the picker stays open.
		languages.findViewById(R.id.actionbar_layout_btn_right).performClick();
		assertEquals("请选择语言", ShadowToast.getTextOfLatestToast());
		assertFalse(languages.isFinishing());

		// With the token replaced, opening the profile again with no intent must show FZZDialog.
		Db.newToken(user);
		open(YKInfoActivity.class, null);
		TestSupport.waitForDialog(FZZDialog.class);
	}
}

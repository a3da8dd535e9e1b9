package com.velvivia.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.velvivia.play.activity.MainActivity;
import com.velvivia.play.activity.zdw.SelectCityOrLanguageActivity2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import backend.User;

/** Steps the member tests share: the member tab after a login, photos on the device, the photo source dialog. */
public class MemberSteps {

	/** Leaves the account's session, starts MainActivity as a login does, waits for its auto-login and shows the member tab. */
	public static MainActivity openMemberTab(User user) {
		TestSupport.loginAs(user);
		String token = user.token;
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key", "member");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		TestSupport.waitForNewToken(user, token);
		main.bottomMenu.setCurrentTab(4);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Opens the language picker that the caller just started, ticks the given rows, confirms and hands the pick back. */
	public static void pickLanguages(Activity caller, int... rows) {
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		SelectCityOrLanguageActivity2 picker = Robolectric.buildActivity(SelectCityOrLanguageActivity2.class, started).setup().get();
		final ListView list = (ListView) picker.findViewById(R.id.select_list);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 2;
			}
		});
		for (int row : rows) {
			list.performItemClick(list.getChildAt(row), row, row);
		}
		picker.findViewById(R.id.actionbar_layout_btn_right).performClick();
		OrderSteps.giveBack(caller, started, picker);
	}

	/** A JPEG photo on the device, as the camera leaves it. */
	public static String photo() {
		try {
			File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", file);
			return file.getAbsolutePath();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Puts the photo in the device's media store (one album, "相机"), where AlbumActivity and PhotoActivity look. */
	public static String photoInAlbum() {
		MediaStoreStandIn.path = photo();
		MediaStoreStandIn.answered.clear();
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		return MediaStoreStandIn.path;
	}

	/** Taps a row of the photo source dialog on screen: 0 takes a photo, 1 picks one from the album. */
	public static void choose(FragmentActivity activity, int row) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectDialog");
		ListView list = (ListView) dialog.getView().findViewById(R.id.dialog_select_lv);
		list.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's media store holding one photo: every query answers it, in the columns asked for. */
	public static class MediaStoreStandIn extends ContentProvider {
		static String path;
		public static final java.util.List<Cursor> answered = new java.util.ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String column = projection[i];
				row[i] = column.equals("_data") ? path : column.equals("bucket_display_name") || column.equals("album") ? "相机" : "1";
			}
			cursor.addRow(row);
			answered.add(cursor);
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

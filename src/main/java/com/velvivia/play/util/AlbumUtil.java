/*
 * Reads the device's MediaStore through one shared ContentResolver and turns image rows into Album
 * and Photo objects. buildAlbumList first fills thumbnailMap from the thumbnail table. It then
 * walks every image, groups rows by bucket id into albumMap, counts them and keeps one cover photo
 * per bucket. getAlbumList builds that map once and reuses it unless asked to refresh.
 * getPhotoByAlbum queries one bucket on demand and looks thumbnails up in the same map, so they
 * are only found after a build has run. getAlbum separately collects audio album rows as string
 * maps in albumList.
 */
package com.velvivia.play.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.velvivia.play.vo.Album;
import com.velvivia.play.vo.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumUtil {
	private ContentResolver mContentResolver;
	HashMap<String, String> thumbnailMap = new HashMap<String, String>();
	List<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();
	HashMap<String, Album> albumMap = new HashMap<String, Album>();
	boolean hasBuildAlbumList = false;
	private static AlbumUtil mInstance;

	/**
	 * Creates the single instance on the first call; later calls return it and do not use their
	 * context, so the resolver always comes from the first caller's context.
	 */
	public static AlbumUtil getInstance(Context mContext) {
		if (mInstance == null) {
			mInstance = new AlbumUtil(mContext);
		}
		return mInstance;
	}

	private AlbumUtil(Context context) {
		mContentResolver = context.getContentResolver();
	}

	// get Thumbnails, keyed by image id
	private void getThumbnail() {
		String[] projection = { Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cursor = mContentResolver.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				projection, null, null, null);

		if (cursor.moveToFirst()) {
			int imageIdColumn = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);

			do {
				int imageId = cursor.getInt(imageIdColumn);
				String imagePath = cursor.getString(dataColumn);

				// Keys are the id as text (42 becomes "42") so they match the string ids read from
				// the image cursors; the map is never cleared, so a later scan overwrites entries
				// by id.
				thumbnailMap.put("" + imageId, imagePath);

			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	// get Album
	void getAlbum() {
		String[] projection = { Albums._ID, Albums.ALBUM, Albums.ALBUM_ART, Albums.ALBUM_KEY, Albums.ARTIST, Albums.NUMBER_OF_SONGS };
		Cursor cursor = mContentResolver.query(Albums.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				// Columns are read by position, so these indices must follow the projection order
				// above.
				int _id = cursor.getInt(0);
				String album = cursor.getString(1);
				String albumArt = cursor.getString(2);
				String albumKey = cursor.getString(3);
				String artist = cursor.getString(4);
				int numOfSongs = cursor.getInt(5);

				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("_id", _id + "");
				hash.put("album", album);
				hash.put("albumArt", albumArt);
				hash.put("albumKey", albumKey);
				hash.put("artist", artist);
				hash.put("numOfSongs", numOfSongs + "");

				albumList.add(hash);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	// 得到手机相册
	private void buildAlbumList() {
		// get thumbnail
		getThumbnail();
		// Clearing first makes a refresh rebuild counts and covers from scratch instead of adding
		// to the previous scan.
		albumMap.clear();

		String[] columns = { Media._ID, Media.BUCKET_ID, Media.DATA, Media.BUCKET_DISPLAY_NAME };
		Cursor cur = mContentResolver.query(Media.EXTERNAL_CONTENT_URI,
				columns, null, null, null);

		if (cur.moveToFirst()) {
			int photoIDIndex = cur.getColumnIndex(Media._ID);
			int albumIdIndex = cur.getColumnIndex(Media.BUCKET_ID);
			int photoPathIndex = cur.getColumnIndex(Media.DATA);
			int albumNameIndex = cur.getColumnIndex(Media.BUCKET_DISPLAY_NAME);

			do {
				// get photo
				String _id = cur.getString(photoIDIndex);
				String albumId = cur.getString(albumIdIndex);
				String path = cur.getString(photoPathIndex);
				String albumName = cur.getString(albumNameIndex);

				// get album
				Album album = albumMap.get(albumId);
				if (album == null) {
					album = new Album();
					album.setId(albumId);
					album.setName(albumName);
					albumMap.put(albumId, album);
				}
				// Adds one per image row, so a bucket returned by three rows gains three.
				album.setCount(album.getCount() + 1);

				// set cover
				Photo cover = new Photo();
				cover.setId(_id);
				cover.setPath(path);
				// The thumbnail path is null when the image has no thumbnail row.
				cover.setThumbnailPath(thumbnailMap.get(_id));

				// Each row replaces the cover, so the album ends up with the last image the cursor
				// returns for that bucket.
				album.setCover(cover);

			} while (cur.moveToNext());
		}
		cur.close();
		// Set only after a full scan, so getAlbumList skips rebuilding on later non-refresh calls.
		hasBuildAlbumList = true;
	}

	public List<Object> getPhotoByAlbum(String albumId) {
		List<Object> list = new ArrayList<Object>();

		String[] columns = { Media._ID, Media.DATA };
		// The bucket id is bound as a selection argument rather than concatenated into the WHERE
		// clause.
		Cursor cur = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, columns, Media.BUCKET_ID + "=?", new String[] { albumId }, null);
		if (cur.moveToFirst()) {
			int photoIDIndex = cur.getColumnIndex(Media._ID);
			int photoPathIndex = cur.getColumnIndex(Media.DATA);

			do {
				String _id = cur.getString(photoIDIndex);
				String path = cur.getString(photoPathIndex);

				Photo photo = new Photo();
				photo.setId(_id);
				photo.setPath(path);
				photo.setThumbnailPath(thumbnailMap.get(_id));

				list.add(photo);

			} while (cur.moveToNext());
		}
		cur.close();
		return list;
	}

	public List<Object> getAlbumList(boolean refresh) {
		// Equivalent to refresh || !hasBuildAlbumList: rebuild when forced or when no scan has
		// finished yet.
		if (refresh || (!refresh && !hasBuildAlbumList)) {
			buildAlbumList();
		}
		List<Object> list = new ArrayList<Object>();
		// Order follows HashMap iteration, not the order the cursor returned.
		for (Album album : albumMap.values()) {
			list.add(album);
		}
		return list;
	}
	
	public String getOriginalImagePath(String image_id) {
		String path = null;

		String[] projection = { Media._ID, Media.DATA };
		Cursor cursor = mContentResolver.query(Media.EXTERNAL_CONTENT_URI,
				projection, Media._ID + "=?", new String[] { image_id }, null);
		// Returns null when the cursor is null or no image has that id.
		if (cursor != null && cursor.moveToFirst()) {
			path = cursor.getString(cursor.getColumnIndex(Media.DATA));
		}
		if (cursor != null) {
			cursor.close();
		}

		return path;
	}
}

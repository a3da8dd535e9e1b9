package com.velvivia.play.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class PhotoUtil {

	private static final int MAX_SIDE = 800;

	/** 删除图片文件 */
	public static void deleteImageFile(String path) {
		if (path != null) {
			new File(path).delete();
		}
	}

	/** 远程图片在本地的保存路径 */
	public static String getImagePath(String remoteUrl) {
		return new File(FileUtil.getDataDataImageFolder(), fileName(remoteUrl)).getAbsolutePath();
	}

	/** 缩略图在本地的保存路径 */
	public static String getThumbnailImagePath(String url) {
		return new File(FileUtil.getDataDataImageFolder(), "th_" + fileName(url)).getAbsolutePath();
	}

	private static String fileName(String url) {
		if (url == null) {
			return "";
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** 按比例缩小读取图片，长边不超过 MAX_SIDE */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

package com.velvivia.play.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageUtil {

	/**
	 * 初始化
	 */
	public static void initImageLoader(Context context) {
		// Loader threads run at priority NORM_PRIORITY - 2 = 3, the disk cache holds 50 * 1024 *
		// 1024 = 52428800 bytes, and LIFO order loads the most recently requested image first.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(configuration);
	}

	/**
	 * 显示图片
	 * 
	 * @param url
	 * @param imageView
	 * @param emptyUriRes
	 *            : 地址为空或加载失败时显示的资源
	 */
	public static void displayImage(String url, ImageView imageView,
			int emptyUriRes) {
		displayImage(url, imageView, android.R.drawable.progress_horizontal,
				emptyUriRes, emptyUriRes);

	}

	/**
	 * file & url
	 * 
	 * @param url
	 *            : file:// 开头为本地文件，否则为相对于API的路径
	 * @param imageView
	 * @param loadingRes
	 * @param emptyRes
	 * @param failRes
	 */
	public static void displayImage(String url, ImageView imageView,
			int loadingRes, int emptyRes, int failRes) {
		// Null or empty URLs show failRes directly and never reach the loader.
		if (url == null || url.length() == 0) {
			imageView.setImageResource(failRes);
		} else if (url.startsWith("file://")) {
			ImageLoader.getInstance().displayImage(url, imageView,
					getDisplayImageOptions(loadingRes, emptyRes, failRes));
		} else {
			ImageLoader.getInstance().displayImage(HttpUtil.API + url,
					imageView, getDisplayImageOptions(0, 0, 0));
		}
	}

	private static DisplayImageOptions getDisplayImageOptions(int loadingRes,
			int emptyRes, int failRes) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);

		// Zero or negative means no placeholder, which is how the remote branch turns them all
		// off.
		if (loadingRes > 0) {
			builder.showImageOnLoading(loadingRes);
		}

		if (emptyRes > 0) {
			builder.showImageForEmptyUri(emptyRes);
		}

		if (failRes > 0) {
			builder.showImageOnFail(failRes);
		}

		return builder.build();
	}

}

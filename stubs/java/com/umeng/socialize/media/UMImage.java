// Stand-in for the Umeng UMImage: an image to share, as an android.resource URI of a drawable.
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

public class UMImage {

	public final Uri uri;

	public UMImage(Context context, int resId) {
		uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
	}
}

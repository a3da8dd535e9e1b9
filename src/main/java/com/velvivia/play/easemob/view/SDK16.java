/*
 * Forwards a Runnable to View.postOnAnimation, which runs it on the next animation frame.
 */
package com.velvivia.play.easemob.view;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}

}

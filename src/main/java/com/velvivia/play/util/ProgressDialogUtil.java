/*
 * Keeps one static progress dialog: show dismisses any visible one, then creates and shows a new
 * dialog with a custom layout, and close dismisses it.
 */
package com.velvivia.play.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.velvivia.play.R;

public class ProgressDialogUtil {
	private static ProgressDialog mProgressDialog;

	public static void show(Context context, boolean cancelable) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();

		// The layout is set after the first show, once the dialog has built its own content, so it
		// replaces the default view.
		mProgressDialog.setContentView(R.layout.common_progress_dialog);

		mProgressDialog.show();
	}

	public static void close() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}

/*
 * Receives a guide's title and HTML through its starter's extras and shows them, the title as text
 * and the HTML loaded into a WebView as a data string with no base URL.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvivia.play.R;

/**
 * Previews the guide being written: its title and HTML content.
 */
public class GLLookActivity extends BaseActivity {

	/**
	 * Title and content travel as intent extras.
	 */
	public static void startGLLookActivity(Activity activity, String title, String content) {
		Intent intent = new Intent(activity, GLLookActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gl_look);
		// The right action-bar button has no use on a preview.
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		setTitle("预览");
		((TextView) findViewById(R.id.gl_look_tv_title)).setText(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.gl_look_wv)).loadDataWithBaseURL(null, getIntent().getStringExtra("content"),
				"text/html", "UTF-8", null);
	}

	/**
	 * No views of this screen need click handling.
	 */
	@Override
	public void onClick(View v) {
	}
}

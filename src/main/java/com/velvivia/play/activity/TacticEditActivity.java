/*
 * Loads the HTML passed as "content" into the rich editor, and the right-hand button returns the
 * editor's current HTML under the same key with RESULT_OK. Results of activities the editor starts
 * are forwarded to it, so its own requests complete inside this screen.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvivia.play.R;
import com.velvivia.play.view.RichEditorView;

/**
 * Edits a guide's HTML body and hands it back as the result extra "content".
 */
public class TacticEditActivity extends BaseActivity {
	private RichEditorView mRichEditorView;

	public static void startTacticEditActivityForResult(Activity activity, int requestCode, String content) {
		Intent intent = new Intent(activity, TacticEditActivity.class);
		intent.putExtra("content", content);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tactic_edit);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("攻略内容");
		mRichEditorView = (RichEditorView) findViewById(R.id.rich_editor_view);
		String content = getIntent().getStringExtra("content");
		// A missing extra becomes an empty document instead of null.
		mRichEditorView.setHtml(content == null ? "" : content);
		showRightBtn("完成", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The result uses the same "content" key as the input, so a caller can pass it
				// straight back in for further editing.
				intent.putExtra("content", mRichEditorView.getHtml());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded; which request codes matter is up to the editor.
		mRichEditorView.onActivityResult(requestCode, resultCode, data);
	}
}

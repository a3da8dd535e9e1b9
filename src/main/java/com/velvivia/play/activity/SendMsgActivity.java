package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.BBSGridAdapter;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a circle post (text and up to nine album photos) and publishes it.
 */
public class SendMsgActivity extends BaseActivity {
	/**
	 * Request code that marks album results in onActivityResult.
	 */
	private static final int REQUEST_SELECT_PHOTO = 1001;
	/**
	 * Cap per post; onClick asks the picker only for the remaining count.
	 */
	private static final int MAX_PHOTOS = 9;
	private EditText etContent;
	/** The picked photos as file:// URIs, shown by the grid. */
	private List<String> mImages = new ArrayList<String>();
	private BBSGridAdapter mAdapter;

	public static void startSendMsgActivity(Activity activity) {
		activity.startActivity(new Intent(activity, SendMsgActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_msg);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("发布动态");
		etContent = (EditText) findViewById(R.id.send_msg_et_content);
		// The adapter holds mImages itself, so adding to the list and calling notifyDataSetChanged
		// updates the grid.
		mAdapter = new BBSGridAdapter(this, mImages);
		((GridView) findViewById(R.id.send_msg_gv_images)).setAdapter(mAdapter);
		showRightBtn("发布", 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_msg_tv_add:
			// With 6 photos picked, the picker is asked for at most 3 more.
			if (mImages.size() >= MAX_PHOTOS) {
				ToastUtil.showToast("最多选择" + MAX_PHOTOS + "张图片");
			} else {
				AlbumActivity.startAlbumActivityForResult(this, 2, MAX_PHOTOS - mImages.size(), REQUEST_SELECT_PHOTO);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
			for (String path : data.getStringArrayListExtra("selectedPhotos")) {
				// The prefix turns the plain path into a URI for the grid to display.
				mImages.add("file://" + path);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private void publish() {
		// Content is trimmed before the empty check and is sent trimmed.
		String content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast("请输入内容");
			etContent.requestFocus();
			return;
		}
		RequestParams params = new RequestParams();
		// The login id from MyApplication names the author; photos go as image0, image1 and so on,
		// in pick order.
		params.put("userId", MyApplication.loginId);
		params.put("content", content);
		try {
			for (int i = 0; i < mImages.size(); i++) {
				params.put("image" + i, new File(mImages.get(i).substring("file://".length())), "image/jpeg");
			}
		} catch (FileNotFoundException e) {
			ToastUtil.showToast("图片不存在，请重新选择");
			return;
		}
		// Each failure and success callback closes this dialog.
		ProgressDialogUtil.show(this, false);
		HttpUtil.getInstance().post("bbs/add_bbs_content", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				ProgressDialogUtil.close();
				ToastUtil.showToast("发布失败，请稍后重试");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressDialogUtil.close();
				ToastUtil.showToast("发布失败，请稍后重试");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				ProgressDialogUtil.close();
				try {
					// A response without "err" throws JSONException and only the trace is printed;
					// the dialog is already closed by then.
					switch (response.getInt("err")) {
					case 1:
						ToastUtil.showToast("发布成功");
						setResult(RESULT_OK);
						finish();
						break;
					case 500:
						FZZDialog.newInstance(SendMsgActivity.this).show();
						break;
					default:
						ToastUtil.showToast(response.getString("errMsg"));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

/*
 * Lets the user compose a strategy post: a cover image taken by camera or picked from the album
 * and then cropped, a title, tags, and body content produced by a separate editor screen.
 * onActivityResult chains these steps. A camera or album result goes to the crop screen, the
 * returned crop path becomes the cover, and the editor's returned text becomes content. publish
 * checks title and content. It then either fills two HTML asset templates and posts them with the
 * cover path, or opens a preview with the raw content. content is static, so it persists across
 * instances of this screen until a successful upload clears it.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.dialog.SelectDialog;
import com.velvivia.play.util.FileUtil;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.PhotoUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SRelativeLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SendGLActivity extends BaseActivity {

	private ImageView iv;
	private TextView tvSelect;
	private SRelativeLayout sr;
	private EditText etTitle;
	private EditText etMark;
	/**
	 * Static, so the edited body survives this activity being finished and recreated and is shared
	 * by every instance; only a successful upload resets it to empty.
	 */
	private static String content = "";
	
	public static void startSendGLActivity(Context context){
		Intent in = new Intent(context, SendGLActivity.class);
		context.startActivity(in);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_gl);
		initView();
	}
	
	@Override
	protected void initView() {
		super.initView();
		setTitle("攻略编辑");
		iv = (ImageView) findViewById(R.id.sendgl_iv);
		tvSelect = (TextView) findViewById(R.id.sendgl_tv_select);
		// The right action-bar button always uploads (mode 1); the preview path comes from onClick
		// with mode 2.
		showRightBtn("发布", 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publish(1);
			}
		});
		sr = (SRelativeLayout) findViewById(R.id.sendgl_sr);
		sr.setSquareWeight(720, 420);
		sr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectDialog();
			}
		});
		
		etTitle = (EditText) findViewById(R.id.sendgl_et_title);
		etMark = (EditText) findViewById(R.id.sendgl_et_search);
	}
	
	/**
	 * Mode 1 uploads and any other value opens a preview. Both need a non-empty title and
	 * non-empty content, checked in that order, so an empty title is reported first.
	 */
	protected void publish(int type) {
		
		title = etTitle.getText().toString(); // 攻略名称
		mark = etMark.getText().toString(); // 标签
		
		if (TextUtils.isEmpty(title)) {
			etTitle.requestFocus();
			etTitle.setError("标题不能为空值");
		} else if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast("请选择请编辑攻略内容");
		} else if(type == 1){
			ProgressDialogUtil.show(this, false);
			RequestParams params = new RequestParams();
			// 用户ID，名称，封面，内容，标签
			params.put("userId", MyApplication.loginId);
			params.put("title", title);
			// path stays empty until a crop result arrives, so a post without a chosen cover sends
			// an empty img value.
			params.put("img", path);
			String html = html2Str("show.html");
			String titleHtml = html2Str("title.html");
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = sdf.format(new Date());
			
			// Placeholders are HTML comments. The title block is filled with the title and today's
			// date in yyyy-MM-dd form first, and then inserted into the page template.
			titleHtml = titleHtml.replace("<!--titleName-->", title).replace("<!--time-->", dateStr);
			// The last replace strips a fixed absolute host prefix from img src attributes in the
			// content, leaving relative image paths in the uploaded HTML.
			html = html.replace("<!--title-->", titleHtml).replace("<!--content-->", content).replace("<img src=\"http://static.appserver.example/lv/", "<img src=\"");
			params.put("content", html);
			params.put("tag", mark);
			HttpUtil.getInstance().post("strategy/person_add_strategy", params, new JsonHttpResponseHandler(){


				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// Both failure overloads only close the progress dialog, so the user stays on
					// the screen with the inputs intact.
					ProgressDialogUtil.close();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					ProgressDialogUtil.close();
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
					try {
						switch (result.getInt("err")) {
						// err 1 is success: the static content is cleared so the next editor
						// session starts empty, then the screen closes. Other codes keep the draft
						// and show errMsg.
						case 1:
							ToastUtil.showToast(result.getString("errMsg"));
							//清空缓存
							content = "";
							//退出当前Activity
							ProgressDialogUtil.close();
							finish();
							break;
						default:
							ToastUtil.showToast(result.getString("errMsg"));
							ProgressDialogUtil.close();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ProgressDialogUtil.close();
					}
					
					super.onSuccess(statusCode, headers, result);
				}
				
				
			});
		}else {
			// The preview receives the bare content, not the templated HTML.
			GLLookActivity.startGLLookActivity(this, title, content);
		}
	}
	
	public static final int REQUEST_TAKE_PHOTO = 1000;
	public static final int REQUEST_SELECT_PHOTO = 1001;
	public static final int REQUEST_CROP_PHOTO = 1002;
	/**
	 * Request code for the editor screen. It differs from the photo codes 1000 to 1002, so
	 * onActivityResult can route each result.
	 */
	private static final int GL_RESULT = 5002; //请求码
	
	/**
	 * Set before launching the camera or when the album returns, then handed to the crop screen.
	 */
	private String mCurrentPhotoPath; // 拍照保存的路径
	private String path = ""; // 上传攻略封面路径
	private String title = "";
	private String mark = "";
	
	private void showSelectDialog() {
		final String[] itemArray = new String[] { "拍照", "从相册选取" };
		final SelectDialog selectDialog = SelectDialog.newInstance(itemArray);
		selectDialog.show(getSupportFragmentManager(), "SelectDialog");
		selectDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0: // 拍照
					takePhoto();
					break;
				case 1: // 从相册选取
					AlbumActivity.startAlbumActivityForResult(SendGLActivity.this, 1, 1, REQUEST_SELECT_PHOTO);
					break;
				default:
					break;
				}
				// Dismissed after any tap, including positions with no action.
				selectDialog.dismiss();
			}
		});
	}
	
	/**
	 * 拍照
	 */
	private void takePhoto() {

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is created before the camera runs so its path can be passed as EXTRA_OUTPUT;
		// the camera result carries no path, hence the field.
		File photoFile = FileUtil.createImageFile(FileUtil.getProductImageFolder());
		mCurrentPhotoPath = photoFile.getAbsolutePath();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
	}
	
	private String html2Str(String path) {
		String result = "";
		try {
			InputStream is = getAssets().open(path);
			// available() is taken as the whole asset size, and a single read fills the buffer.
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Convert the buffer into a string.
			result += new String(buffer, "UTF-8").trim();

		} catch (IOException e) {
			// A missing or unreadable asset aborts publish with an unchecked exception.
			throw new RuntimeException(e);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendgl_tv_edit: // 编辑
			// Hands the current draft to the editor so editing resumes from it; the edited text
			// comes back under GL_RESULT.
			TacticEditActivity.startTacticEditActivityForResult(this, GL_RESULT, content);
			break;

		case R.id.sendgl_tv_look:
			publish(2);
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:// 拍照
			if (resultCode == Activity.RESULT_OK) {
				// 裁剪攻略封面
				GLCropPhotoActivity.startCropPhotoActivityForResult(this, mCurrentPhotoPath, REQUEST_CROP_PHOTO);
			} else {
				// On cancel the pre-created empty file is deleted, and a new one is made on the
				// next attempt.
				PhotoUtil.deleteImageFile(mCurrentPhotoPath);// 删除创建的空文件，执行第二次拍照时重新创建
			}
			break;
		case REQUEST_SELECT_PHOTO:// 选择相册
			if (resultCode == Activity.RESULT_OK && data != null) {
				mCurrentPhotoPath = data.getStringExtra("photoPath");
				// 裁剪攻略封面
				GLCropPhotoActivity.startCropPhotoActivityForResult(this, mCurrentPhotoPath, REQUEST_CROP_PHOTO);
			}
			break;
		case REQUEST_CROP_PHOTO: // 接收裁剪返回相片路径,显示攻略封面
			// A crop result replaces the placeholder text with the cropped cover image.
			if (resultCode == Activity.RESULT_OK && data.hasExtra("path")) {
				path = data.getStringExtra("path");
				tvSelect.setVisibility(View.GONE);
				iv.setVisibility(View.VISIBLE);
				ImageUtil.displayImage(path, iv, 0);
			}
			break;
		case GL_RESULT:
			if (resultCode == RESULT_OK && data != null && data.hasExtra("content")) {
				// Overwrites the static draft; a cancelled editor leaves the previous draft in
				// place.
				content = data.getStringExtra("content");
				
				Log.d("test", content);
			}
			break;
		}
	}
}

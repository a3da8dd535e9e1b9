/*
 * Crops a photo loaded from a file path and uploads the cropped JPEG to the profile-editing
 * endpoint, then stores the returned image URL according to what was cropped. Both launchers set
 * the shared crop ratio Constant.proportion and pass the path, type and code extras. onCreate
 * reads the extras before initView loads the bitmap. The upload button crops, compresses and calls
 * upload, whose handler shows a progress dialog and passes successful responses to parseData.
 * parseData stores the "img" URL by code first, then by type, and finishes with RESULT_OK.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.Constant;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.PhotoUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.crop.CropPhotoView;
import com.velvivia.play.vo.EventType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CropPhotoActivity extends BaseActivity {
	public static final String TAG = "CropPhotoActivity";

	private String mPhotoPath;

	CropPhotoView cpvPhoto;

	/**
	 * Sent to the server as "status"; parseData stores results only for 6 (background) and 1
	 * (avatar).
	 */
	private int type;
//	0按type处理 1是头像 2是身份证
	private int code = 0;
	public static void startCropPhotoActivityForResult(Activity context,String photoPath, int requestCode, int type) {
		Intent intent = new Intent(context, CropPhotoActivity.class);
		intent.putExtra("photoPath", photoPath);
		intent.putExtra("type",type);
		// A type above 1 gives 0.58 and type 1 gives 1; a type of 0 or below leaves whatever ratio
		// was set before.
		if(type > 1){
			Constant.proportion = 0.58f;

		}else if(type == 1){
			Constant.proportion = 1f;
		}
		context.startActivityForResult(intent, requestCode);
	}
	public static void startCropPhotoActivityForResult(Activity context,String photoPath, int requestCode, int type, int code) {
		Intent intent = new Intent(context, CropPhotoActivity.class);
		intent.putExtra("photoPath", photoPath);
		intent.putExtra("type",type);
		intent.putExtra("code", code);
		// Only code 2 uses 0.4375; every other code resets the ratio to 1.
		if(code == 2){
			Constant.proportion = 0.4375f;
		}else{
			Constant.proportion = 1f;
		}
		context.startActivityForResult(intent, requestCode);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_photo);
		// Must run before initView, which reads mPhotoPath to load the bitmap.
		getIntentParams();
		initView();
	}

	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("photoPath")) {
				mPhotoPath = intent.getStringExtra("photoPath");
			}
			if (intent.hasExtra("type")) {
				type = intent.getIntExtra("type", 1);
			}
			if (intent.hasExtra("code")) {
				code = intent.getIntExtra("code", 1);
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		cpvPhoto = (CropPhotoView) findViewById(R.id.crop_photo_cpv_photo);
		setTitle("裁剪照片");
		showRightBtn("上传", 0, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Compresses the crop to JPEG at quality 80 in memory and uploads those bytes; no
				// file is written.
				Bitmap resultBitmap = cpvPhoto.crop();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				upload(new ByteArrayInputStream(baos.toByteArray()));
			}
		});
		// Loads a reduced-size bitmap of the photo at mPhotoPath into the crop view.
		cpvPhoto.setImageBitmap(PhotoUtil.getSmallBitmap(mPhotoPath));
	}

	@Override
	public void onClick(View v) {
	}
	/** 
	 * 功能：上传文件 
	 */
	private void upload(InputStream  inputStream){
		RequestParams params = new RequestParams();
		try {
			params.put("userId", MyApplication.loginId);
			// The server's "type" field comes from the application state, while this screen's own
			// type goes out as "status".
			params.put("type", MyApplication.type);
			params.put("status", type+"");
			// The upload is sent as the "image" part, named "jpg", with content type image/jpeg.
			params.put("image", inputStream, "jpg","image/jpeg");
			Log.i("aaavv", MyApplication.loginId);
			Log.i("aaavv", MyApplication.type);
			Log.i("aaavv", "status" + type);
			Log.i("aaavv","image/jpeg");
			HttpUtil.getInstance().post("user/edit_person_info",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							ProgressDialogUtil.show(CropPhotoActivity.this,
									false);

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// 解析数据
							parseData(response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ToastUtil.showToast("上传失败，请检查网络链接，稍后重试");
						}

						@Override
						public void onProgress(long bytesWritten, long totalSize) {
							super.onProgress(bytesWritten, totalSize);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							ProgressDialogUtil.close();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void parseData(JSONObject response) {
		try {
			int err = response.getInt("err");
			switch (err) {
			case 1:
				// A nonzero code takes priority over type: 1 stores the avatar URL and 2 stores
				// the ID-card URL, each in the application state and in shared preferences.
				if(code != 0){
					if(code == 1){
						MyApplication.img = response.getJSONObject("result").getString(
								"img");
						SharedPreferencesUtil.set("login_image", MyApplication.img);
					}else if(code == 2){
						MyApplication.id_card = response.getJSONObject("result").getString(
								"img");
						SharedPreferencesUtil.set("login_id_card", MyApplication.id_card);
					}
				}else{
					Log.i("aaavv", "parseData type" + type);
					// A background image also posts HEARD_BG_IMG on the EventBus so subscribers
					// can pick up the new URL.
					if(type == 6){
						MyApplication.bgImage = response.getJSONObject("result").getString(
								"img");
						SharedPreferencesUtil.set("login_bg_image", MyApplication.bgImage);
						EventBus.getDefault().post(EventType.HEARD_BG_IMG);
					}else if(type == 1){
						MyApplication.img = response.getJSONObject("result").getString(
								"img");
						SharedPreferencesUtil.set("login_image", MyApplication.img);
					}
				}
				//裁剪完成后代表裁剪框回到初始位置
				Constant.proportion = 1f;
				setResult(Activity.RESULT_OK);
				finish();
				break;
			// Both error branches only show errMsg; the screen stays open and Constant.proportion
			// keeps its crop value.
			case 500:
				ToastUtil.showToast(response.getString("errMsg"));
				break;
			default:
				ToastUtil.showToast(response.getString("errMsg"));
				break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}

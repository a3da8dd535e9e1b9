/*
 * Lets the user crop a photo taken from a file path supplied by the caller, uploads the cropped
 * image as a JPEG, and returns the server's image path to the caller. The static starter sets the
 * shared Constant.proportion to 0.58 and launches this screen for a result. onCreate reads the
 * path and then builds the view, which loads the bitmap into the crop view. Each tap on the
 * title-bar upload button crops the image, compresses it in memory and posts it. Only a success
 * reply resets Constant.proportion to 1.0, returns RESULT_OK with a "path" extra, and closes the
 * screen.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.Constant;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.PhotoUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.crop.CropPhotoView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GLCropPhotoActivity extends BaseActivity {
    public static final String TAG = "CropPhotoActivity";

    /**
     * The caller gets RESULT_OK with a "path" extra from upload's success handler.
     * Constant.proportion is set to 0.58 here before the start, and only that success handler sets
     * it back to 1.0.
     */
    public static void startCropPhotoActivityForResult(Activity context, String photoPath, int requestCode) {
        Intent intent = new Intent(context, GLCropPhotoActivity.class);
        intent.putExtra("photoPath", photoPath);
        Constant.proportion = 0.58f;
        context.startActivityForResult(intent, requestCode);
    }

    private String mPhotoPath;//待裁剪的图片路径
    CropPhotoView cpvPhoto;//待裁剪的图片视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photo);
        // readIntentExtras must run before initView, because initView decodes the bitmap from
        // mPhotoPath.
        readIntentExtras();
        initView();
    }

    @Override
    public void onClick(View view) {

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // mPhotoPath stays null when the intent is missing or has no "photoPath" extra.
        if (intent != null && intent.hasExtra("photoPath")) {
            mPhotoPath = intent.getStringExtra("photoPath");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        cpvPhoto = (CropPhotoView) findViewById(R.id.crop_photo_cpv_photo);
        setTitle("裁剪照片");
        // Every tap crops again and starts a new upload, even if an earlier one has not finished.
        showRightBtn("上传", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1.裁剪
                Bitmap bitmap = cpvPhoto.crop();
                //2.上传至网络
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Uses quality 80 of 100. The whole JPEG is held as a byte array and wrapped in a
                // stream so RequestParams can send it as a file part.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                upload(new ByteArrayInputStream(baos.toByteArray()));
            }
        });
        cpvPhoto.setImageBitmap(PhotoUtil.getSmallBitmap(mPhotoPath));
    }

    /**
     * Posts a multipart request with the logged-in user id, type 4, and the image part "image",
     * named "jpg" with MIME type image/jpeg. onStart shows the progress dialog and onFinish closes
     * it.
     */
    private void upload(InputStream inputStream) {
        RequestParams params = new RequestParams();
        try {
            params.put("userId", MyApplication.loginId);
            params.put("type", 4);
            params.put("image", inputStream, "jpg", "image/jpeg");
            HttpUtil.getInstance().post("strategy/person_add_strategy_img", params, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            ProgressDialogUtil.show(GLCropPhotoActivity.this, false);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // Only "err" == 1 counts as success; the uploaded image path is
                                // read from result.img. Any other code shows a toast and keeps the
                                // screen open so the user can upload again.
                                switch (response.getInt("err")) {
                                    case 1:
                                        Intent intent = new Intent();
                                        intent.putExtra("path", response.getJSONObject("result").getString("img"));
                                        Constant.proportion = 1.0f;
                                        setResult(RESULT_OK, intent);
                                        GLCropPhotoActivity.this.finish();
                                        break;
                                    default:
                                        ToastUtil.showToast("上传失败，请重新上传");
                                        break;
                                }
                            } catch (JSONException e) {
                                // A reply missing "err", "result" or "img" is only logged; no
                                // toast is shown and the screen stays open.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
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
                    }
            );
        } catch (Exception e) {
            // Catches exceptions thrown while building the params or starting the request; they
            // are only logged.
            e.printStackTrace();
        }

    }
}

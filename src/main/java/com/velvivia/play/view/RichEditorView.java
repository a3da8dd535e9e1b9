/*
 * A compound layout that inflates a rich-text editor with a formatting toolbar and sends each
 * toolbar click to the matching editor command. Inserting images runs in steps: a choice dialog
 * starts the camera or the album for a result, the host activity must forward its onActivityResult
 * here, and each chosen file is scaled to 720 px wide, JPEG-compressed and uploaded. The editor
 * then shows the images at the URLs the server returns. mCurrentPhotoPath carries the camera file
 * path from takePhoto to onActivityResult. The bottom toolbar is shown only while the view's
 * height is shrinking.
 */
package com.velvivia.play.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.AlbumActivity;
import com.velvivia.play.colorpicker.ColorPickerDialog;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.dialog.SelectDialog;
import com.velvivia.play.util.Constant;
import com.velvivia.play.util.FileUtil;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.KeyboardUtil;
import com.velvivia.play.util.PhotoUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RichEditorView extends LinearLayout implements View.OnClickListener, ColorPickerDialog.OnColorChangedListener {

    /**
     * Holds the document; getHtml and setHtml read and write it, and every toolbar action is
     * applied to it.
     */
    private RichEditor mRichEditor;

    /**
     * Toolbar container whose visibility onSizeChanged toggles.
     */
    private LinearLayout mBottom;

    /**
     * Starting colour handed to the picker; onColorChanged does not update it, so each picker
     * opens at this value.
     */
    private int mCurrentColor = Color.BLACK;

    /**
     * Set before the camera starts and read when its result arrives, so it only ever holds the
     * latest capture.
     */
    private String mCurrentPhotoPath;

    private ArrayList<String> mSelectedPhotos;

    public RichEditorView(Context context) {
        this(context, null);
    }

    public RichEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attachToRoot is true, so the layout's children become children of this LinearLayout;
     * initView must run after it so findViewById can find them.
     */
    public RichEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.rich_edit_layout, this, true);
        initView();
    }

    private void initView() {
        mRichEditor = (RichEditor) findViewById(R.id.rich_edit);
        mRichEditor.setPlaceholder("请输入");
        // A tap on the container area itself brings up the keyboard for the editor.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("KEYBOARD", "点击事件。。。。。。。。。");
                KeyboardUtil.show(getContext(), mRichEditor);
            }
        });
        mBottom = (LinearLayout)findViewById(R.id.rich_edit_bottom);
        findViewById(R.id.rich_edit_insert_image).setOnClickListener(this);
        findViewById(R.id.rich_edit_undo).setOnClickListener(this);
        findViewById(R.id.rich_edit_redo).setOnClickListener(this);
        findViewById(R.id.rich_edit_bold).setOnClickListener(this);
        findViewById(R.id.rich_edit_italic).setOnClickListener(this);
        findViewById(R.id.rich_edit_align_left).setOnClickListener(this);
        findViewById(R.id.rich_edit_align_center).setOnClickListener(this);
        findViewById(R.id.rich_edit_align_right).setOnClickListener(this);
        findViewById(R.id.rich_edit_txt_color).setOnClickListener(this);

    }

    public String getHtml() {
        return mRichEditor.getHtml();
    }

    public void setHtml(String html) {
        mRichEditor.setHtml(html);
    }

    @Override
    public void onClick(View v) {
        // Each toolbar id maps to one editor command or dialog; any other id is ignored.
        switch (v.getId()) {

            case R.id.rich_edit_insert_image:
                showSelectDialog();
                break;
            case R.id.rich_edit_undo:
                mRichEditor.undo();
                break;
            case R.id.rich_edit_redo:
                mRichEditor.redo();
                break;
            case R.id.rich_edit_bold:
                mRichEditor.setBold();
                break;
            case R.id.rich_edit_italic:
                mRichEditor.setItalic();
                break;
            case R.id.rich_edit_align_left:
                mRichEditor.setAlignLeft();
                break;
            case R.id.rich_edit_align_center:
                mRichEditor.setAlignCenter();
                break;
            case R.id.rich_edit_align_right:
                mRichEditor.setAlignRight();
                break;
            case R.id.rich_edit_txt_color:
                showDialog();
                break;
        }
    }

    /**
     * The alpha slider and hex input are hidden, so only an opaque colour is picked, and it comes
     * back through onColorChanged.
     */
    protected void showDialog() {
        ColorPickerDialog dialog = new ColorPickerDialog(getContext(),
                mCurrentColor);
        dialog.setOnColorChangedListener(this);
        dialog.setAlphaSliderVisible(false);
        dialog.setHexValueEnabled(false);
        dialog.show();
    }

    @Override
    public void onColorChanged(int color) {
        mRichEditor.setTextColor(color);
    }

    /**
     * Request codes that onActivityResult uses to tell a camera result from an album result; the
     * host must pass them through unchanged.
     */
    public final int REQUEST_TAKE_PHOTO = 1000;
    public final int REQUEST_SELECT_PHOTO = 1001;

    /**
     * 选择拍照或从相册选取
     */
    private void showSelectDialog() {

        // The two labels give positions 0 and 1, which the switch below matches.
        final SelectDialog selectDialog = SelectDialog.newInstance(new String[]{"拍照", "从相册选取"});

        // The cast requires the context to be a FragmentActivity; any other context throws
        // ClassCastException here.
        selectDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "SelectDialog");

        selectDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {

                    case 0:
                        //拍照

                        takePhoto();
                        break;
                    // Album multi-select; its result comes back under REQUEST_SELECT_PHOTO.
                    case 1:
                        //从相册选取

                        AlbumActivity.startAlbumActivityForResult(getContext(), Constant.MODE_MULTIPLE_SELECT, 9, REQUEST_SELECT_PHOTO);
                        break;

                }

                // The dialog is dismissed after either choice.
                selectDialog.dismiss();

            }

        });

    }


    /**
     * 拍照
     */
    private void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera writes the full-size image into this file through EXTRA_OUTPUT, so the result
        // intent's data is not needed for this path.
        File photoFile = FileUtil.createImageFile(FileUtil.getProductImageFolder());

        // Kept in a field because the result comes back later through onActivityResult.
        mCurrentPhotoPath = photoFile.getAbsolutePath();

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

        ((Activity) getContext()).startActivityForResult(intent, REQUEST_TAKE_PHOTO);

    }


    /**
     * A View gets no activity results from the framework, so the host activity must call this with
     * its own arguments; any other request code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_TAKE_PHOTO:

                if (resultCode == Activity.RESULT_OK) {

                    // A camera capture is uploaded as a one-element list.
                    mSelectedPhotos = new ArrayList<>();
                    mSelectedPhotos.add(mCurrentPhotoPath);
                    uploadImages(mSelectedPhotos);
                } else {

                    // A cancelled or failed capture discards the file reserved for it.
                    PhotoUtil.deleteImageFile(mCurrentPhotoPath);

                }
                break;
            case REQUEST_SELECT_PHOTO:

                if (resultCode == Activity.RESULT_OK) {
                    // A null intent means nothing is uploaded.
                    if (data != null) {

                        // The key must match the extra the album activity puts in its result.
                        mSelectedPhotos = data.getStringArrayListExtra("selectedPhotos");
                        uploadImages(mSelectedPhotos);
                    }
                }

                break;
        }
    }

    /**
     * Builds one multipart request holding userId, type 2 and a part per photo named by its index;
     * for example three photos give image0, image1 and image2. Each photo is resized in memory
     * before the request is sent.
     */
    private void uploadImages(ArrayList<String> photos) {
        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("type", 2);
        for (int i = 0; i < photos.size(); i++) {
            params.put("image" + i, resizeImageInputStream(photos.get(i)), "jpg", HttpUtil.IMAGE_JPEG);
        }
        // A progress dialog opens in onStart and closes in onFinish, which runs after success and
        // after failure.
        HttpUtil.getInstance().post("strategy/person_add_strategy_img", params, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            ProgressDialogUtil.show(getContext(), false);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            super.onSuccess(statusCode, headers, response);
                                            try {

                                                // err 1 means success, 500 shows FZZDialog, and any
                                                // other value shows a failure toast; a malformed
                                                // body is only printed and skipped.
                                                switch (response.getInt("err")) {

                                                    case 1:
                                                        JSONObject result = response.getJSONObject("result");
                                                        // The img array is read as a list of image paths
                                                        // relative to the media host.
                                                        ArrayList<String> imageUrls = new Gson().fromJson(result.getJSONArray("img").toString(), new TypeToken<List<String>>() {
                                                        }.getType());
                                                        for (String img : imageUrls) {
                                                            // Each path gets the media host prefix; the text
                                                            // after the last slash becomes the alt text, so
                                                            // "a/b/c.jpg" gives "c.jpg", and a path with no
                                                            // slash is used whole because lastIndexOf returns
                                                            // -1.
                                                            mRichEditor.insertImage("http://public.media-host.example/lv/" + img, img.substring(img.lastIndexOf("/") + 1));
                                                            Log.e("RichEditorView", "http://public.media-host.example/lv/" + img);
                                                        }
                                                        break;

                                                    case 500:

                                                        FZZDialog.newInstance(getContext()).show();
                                                        break;
                                                    default:
                                                        ToastUtil.showToast("上传失败，请重新上传");
                                                }
                                            } catch (JSONException e) {

                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                                            super.onFailure(statusCode, headers, throwable, errorResponse);
                                            // Reached on network errors and on non-success HTTP
                                            // statuses.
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

    }

    /**
     * Returns null when the file cannot be decoded, after showing a toast; the caller still adds
     * that null stream as a part.
     */
    private InputStream resizeImageInputStream(String path) {

        InputStream inputStream = null;

        Bitmap src = PhotoUtil.getSmallBitmap(path);

        if (src == null) {
            ToastUtil.showToast("图片不符合规范");
        } else {

            // The factor always brings the width to 720, scaling down or up: 1440×1080 gives 0.5
            // and 720×540, while 360×480 gives 2.0 and 720×960.
            float scale = 720f / src.getWidth();

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            if (dst != src) { // a 720-wide photo comes back as the same bitmap
                // The source is recycled only when it is a separate bitmap; otherwise dst would be
                // recycled before it is compressed.
                src.recycle();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 80 JPEG; the encoded bytes are held in memory both in baos and in the copied
            // array.
            dst.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            inputStream = new ByteArrayInputStream(baos.toByteArray());
        }

        return inputStream;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A drop in height is taken as the keyboard opening. On first layout oldh is 0, so the
        // toolbar starts hidden; INVISIBLE keeps its space in the layout.
        if (h < oldh) { //键盘打开界面减少的时候


            mBottom.setVisibility(View.VISIBLE);

        } else {
            mBottom.setVisibility(View.INVISIBLE);
        }



    }
}

/*
 * Real-name verification form that collects a head photo, an ID-card photo, name, phone, age and
 * sex, then POSTs them to an auth endpoint. Each photo goes camera or album, then crop; when the
 * crop screen returns, the image's value is read from MyApplication fields, and submitting needs
 * both values. When MyApplication.personStatus is 3, onCreate fills the form from MyApplication
 * and disables the inputs instead. A file path and the chosen sex are fields shared across the
 * click and activity-result callbacks.
 */
package com.velvivia.play.activity.zdw;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.AlbumActivity;
import com.velvivia.play.activity.CropPhotoActivity;
import com.velvivia.play.dialog.SelectDialog;
import com.velvivia.play.util.FileUtil;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.PhotoUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.zdw.ServerResultBean;

import java.io.File;

/**
 * 实名认证页面
 */
public class RealNameRegistrationActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Each photo target has three request codes (album, camera, crop); onActivityResult routes on
	 * them, so they must all differ.
	 */
	public static final int REAL_NAME_HEAD_SELECT_PHOTO = 21481;
	private static final int REQUEST_CROP_HEAD_PHOTO = 31331;
	private static final String REAL_NAME_REGISTRATION_URL = "http://api.example/lv/user/user_auth";
	private SelectableRoundedImageView sri_realname_pic;

	public static final int REAL_NAME_IDCARD_SELECT_PHOTO = 21491;
	public static final int REAL_NAME_IDCARD_TAKE_PHOTO = 2149;
	private static final int REQUEST_CROP_IDCARD_PHOTO = 13131;
	private ImageView ivIdCard;

	public static final int REAL_NAME_HEAD_TAKE_PHOTO = 2148;

	/**
	 * Path of the photo being picked or taken. Both targets share it, which works because only one
	 * capture runs at a time.
	 */
	private String mCurrentPhotoPath;
	private EditText etRealName;
	private EditText etPhone;
	private CheckBox cbMale;
	private CheckBox cbFemale;
	private EditText etAge;
	private TextView tvComplete;
	/**
	 * realheadPicPath and realIdCardPicPath hold only these declarations; submission uses the two
	 * result fields below.
	 */
	private String realheadPicPath;
	private String realIdCardPicPath;
	private String strRealText;
	private String strPhone;
	private String strAge;

	/**
	 * These two are set only in the crop-result cases; until both are non-empty, submit shows the
	 * incomplete-info toast.
	 */
	private String idCardPicResult;
	private String realheadPicResult;
	/**
	 * 1 = male, 2 = female, matching the "1"/"2" convention used for MyApplication.sex; it starts
	 * as male.
	 */
	private int sex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_authentication);
		initViews();
		// Filling and locking the form only happens for status 3; every other status leaves it
		// editable and empty.
		if (MyApplication.personStatus==3) {
			initDatas();
		}
	}

	private void initDatas() {
		ImageUtil.displayImage(MyApplication.img, sri_realname_pic,
				R.drawable.common_heard_default);
		sri_realname_pic.setOval(true);
		sri_realname_pic.setScaleType(ImageView.ScaleType.FIT_XY);
		
		ImageUtil.displayImage(MyApplication.id_card, ivIdCard,
				R.drawable.common_iv_zj);
		ivIdCard.setScaleType(ImageView.ScaleType.FIT_XY);
		etRealName.setText(MyApplication.name);
		etPhone.setText(MyApplication.phone);
		// Any sex value other than "1" checks the female box.
		if (MyApplication.sex.equals("1")) {// 1男，2女
			cbMale.setChecked(true);
			cbFemale.setChecked(false);
		} else {
			cbMale.setChecked(false);
			cbFemale.setChecked(true);
		}
		etAge.setText(MyApplication.age);
		// Disabling every input turns the form into a read-only view of data already submitted.
		sri_realname_pic.setEnabled(false);
		ivIdCard.setEnabled(false);
		etRealName.setEnabled(false);
		etPhone.setEnabled(false);
		cbMale.setEnabled(false);
		cbFemale.setEnabled(false);
		etAge.setEnabled(false);
	}

	public static void startRealNameRegistrationActivity(Context context) {
		Intent intent = new Intent(context, RealNameRegistrationActivity.class);
		context.startActivity(intent);
	}

	private void initViews() {
		this.sri_realname_pic = (SelectableRoundedImageView) this
				.findViewById(R.id.sri_realname_pic);
		this.ivIdCard = (ImageView) this.findViewById(R.id.iv_update_pic_idcard);

		ImageView iv_left_close = (ImageView) findViewById(R.id.actionbar_layout_btn_left);
		this.etRealName = (EditText) this.findViewById(R.id.et_real_name);
		this.etPhone = (EditText) this.findViewById(R.id.et_phone);
		this.cbMale = (CheckBox) this.findViewById(R.id.cb_male);
		this.cbFemale = (CheckBox) this.findViewById(R.id.cb_female);
		this.etAge = (EditText) this.findViewById(R.id.et_age);
		this.tvComplete = (TextView) this
				.findViewById(R.id.authentication_layout_tv_right);
		iv_left_close.setOnClickListener(this);

		this.sri_realname_pic.setOnClickListener(this);
		this.ivIdCard.setOnClickListener(this);
		// The text fields and checkboxes also route clicks here; the text fields fall to the
		// default branch, while the checkboxes run the sex logic.
		this.etRealName.setOnClickListener(this);
		this.etPhone.setOnClickListener(this);
		this.cbMale.setOnClickListener(this);
		this.cbFemale.setOnClickListener(this);
		this.etAge.setOnClickListener(this);
		this.tvComplete.setOnClickListener(this);
	}

	/**
	 * 显示选择图片dialog
	 */
	private void showSelectDialog(final int albumCode, final int takeCode) {
		// Item positions match this array: 0 takes a photo and 1 opens the album, so changing the
		// order means changing the switch below.
		final SelectDialog selectDialog = SelectDialog.newInstance(new String[] {
				"拍照", "从相册选取" });
		selectDialog.show(this.getSupportFragmentManager(), "SelectDialog");
		selectDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					takePhoto(takeCode);
					break;
				case 1:
					AlbumActivity.startAlbumActivityForResult(
							RealNameRegistrationActivity.this, 1, 6,
							albumCode);
					break;
				}
				// The dialog closes after either choice.
				selectDialog.dismiss();
			}
		});
	}

	/**
	 * 拍照
	 */
	private void takePhoto(int takeCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into this new file. Its path is saved first, so the result handler can
		// crop it on success or delete it on cancel.
		File file = FileUtil.createImageFile(FileUtil.getProductImageFolder());
		mCurrentPhotoPath = file.getAbsolutePath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, takeCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_layout_btn_left:
			finish();
			break;
		case R.id.authentication_layout_tv_right:
			strRealText = etRealName.getText().toString();
			strPhone = etPhone.getText().toString();
			strAge = etAge.getText().toString();
			// The two photo results are checked along with the text fields; typing every field
			// without cropping both photos still ends in the toast.
			if (!TextUtils.isEmpty(strRealText) && !TextUtils.isEmpty(strPhone)
					&& !TextUtils.isEmpty(strAge)
					&& !TextUtils.isEmpty(realheadPicResult)
					&& !TextUtils.isEmpty(idCardPicResult)) {
				setData();
			} else {
				ToastUtil.showToast("请上传完整信息");
			}
			break;
		case R.id.sri_realname_pic:
			showSelectDialog(REAL_NAME_HEAD_SELECT_PHOTO,
					REAL_NAME_HEAD_TAKE_PHOTO);
			break;
		case R.id.iv_update_pic_idcard:
			showSelectDialog(REAL_NAME_IDCARD_SELECT_PHOTO,
					REAL_NAME_IDCARD_TAKE_PHOTO);
			break;
		case R.id.cb_male:
			// The two checkboxes behave as a radio pair: whichever one is clicked, the other is
			// set to the opposite state, so exactly one stays checked and sex follows.
			if (cbMale.isChecked()) {
				cbFemale.setChecked(false);
				sex = 1;
			} else {
				cbFemale.setChecked(true);
				sex = 2;
			}
			break;
		case R.id.cb_female:
			if (cbFemale.isChecked()) {
				cbMale.setChecked(false);
				sex = 2;
			} else {
				cbMale.setChecked(true);
				sex = 1;
			}
			break;
		default:
			break;
		}
	}

	private void setData() {
		HttpUtils utils = new HttpUtils();
		// 请求参数
		RequestParams params = new RequestParams();
		// The token comes from SharedPreferences with "" as default, so a missing token is sent as
		// an empty string.
		params.addBodyParameter("userId", MyApplication.loginId);
		params.addBodyParameter("token",
				SharedPreferencesUtil.get("login_token", ""));
		params.addBodyParameter("img", realheadPicResult);
		params.addBodyParameter("id_card", idCardPicResult);
		params.addBodyParameter("name", strRealText);
		params.addBodyParameter("phone", strPhone);
		params.addBodyParameter("age", strAge);
		params.addBodyParameter("sex", String.valueOf(sex));
		utils.send(HttpRequest.HttpMethod.POST, REAL_NAME_REGISTRATION_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println(error);
						System.out.println(msg);
						ProgressDialogUtil.close();
						ToastUtil.showToast("提交失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();
						ServerResultBean results = gson.fromJson(result,
								ServerResultBean.class);

						// parseInt throws on a non-numeric err. Code 1 finishes the screen, code 2
						// is the incomplete-info case, and any other code shows the server's
						// message.
						switch (Integer.parseInt(results.err)) {
						case 1:
							ToastUtil.showToast("申请成功");
							finish();
							break;
						case 2:
							ToastUtil.showToast("信息不全");
							break;
						default:
							ToastUtil.showToast(results.errMsg);
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REAL_NAME_HEAD_SELECT_PHOTO:// 选择图片回调
			if (resultCode == RESULT_OK && data != null) {
				// The album screen returns the chosen file's path in the "photoPath" extra; it is
				// cropped with the head crop code.
				mCurrentPhotoPath = data
						.getStringExtra("photoPath");
				CropPhotoActivity.startCropPhotoActivityForResult(this,
						mCurrentPhotoPath, REQUEST_CROP_HEAD_PHOTO, 6, 1);
			}
			break;
		case REQUEST_CROP_HEAD_PHOTO:
			// 上传头像成功后
			realheadPicResult = MyApplication.img;
			ImageUtil.displayImage(
					SharedPreferencesUtil.get("login_image", MyApplication.img),
					sri_realname_pic, R.drawable.common_heard_default);

			sri_realname_pic.setOval(true);
			sri_realname_pic.setScaleType(ImageView.ScaleType.FIT_XY);
			break;
		case REAL_NAME_HEAD_TAKE_PHOTO:// 拍照后回调
			// A cancelled capture deletes the empty file created in takePhoto, so no stray image
			// stays in the folder.
			if (resultCode == RESULT_OK) {
				CropPhotoActivity.startCropPhotoActivityForResult(this,
						mCurrentPhotoPath, REQUEST_CROP_HEAD_PHOTO, 6, 1);
			} else {
				PhotoUtil.deleteImageFile(mCurrentPhotoPath);
			}
			break;
		case REAL_NAME_IDCARD_SELECT_PHOTO:
			if (resultCode == RESULT_OK && data != null) {
				mCurrentPhotoPath = data
						.getStringExtra("photoPath");
				CropPhotoActivity.startCropPhotoActivityForResult(this,
						mCurrentPhotoPath, REQUEST_CROP_IDCARD_PHOTO, 6, 2);
			}
			break;
		case REQUEST_CROP_IDCARD_PHOTO:
			// Like the head crop case, this ignores resultCode and reads MyApplication.id_card,
			// showing the "login_id_card" preference if present.
			idCardPicResult = MyApplication.id_card;
			ImageUtil.displayImage(
					SharedPreferencesUtil.get("login_id_card",
							MyApplication.id_card), ivIdCard, R.drawable.common_iv_zj);
			break;
		case REAL_NAME_IDCARD_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				CropPhotoActivity.startCropPhotoActivityForResult(this,
						mCurrentPhotoPath, REQUEST_CROP_IDCARD_PHOTO, 6, 2);
			} else {
				PhotoUtil.deleteImageFile(mCurrentPhotoPath);
			}
			break;

		default:
			break;
		}
	}

}

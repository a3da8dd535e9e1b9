/*
 * Shows and edits a visitor's profile. On start the screen is filled from the static
 * `MyApplication` values, then refreshed from a GET to `person_info`; the reply is copied into
 * `MyApplication` and `SharedPreferences` and redrawn. Each switch toggle and each city or
 * language pick sends a POST to `edit_person_info` with a numeric status code, and only a
 * successful reply updates the matching cached value. The head image goes from a choice dialog to
 * the camera or the album, then to the crop screen. `EventBus` registration lasts from `onCreate`
 * to `onDestroy`, and `UPDATE_INFO` events redraw the basic fields.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.velvivia.play.activity.zdw.SelectCityOrLanguageActivity2;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.dialog.SelectDialog;
import com.velvivia.play.util.FileUtil;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.PhotoUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.view.zdw.SlideSwitch;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.zdw.ServerResultBean;
import com.velvivia.play.vo.zdw.UserInfoBean;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 游客信息 页面
 */
public class YKInfoActivity extends BaseActivity {
	/**
	 * Request codes for `onActivityResult`. City selection uses the literal 3547 both where it is
	 * launched in `onClick` and where it is handled, so those two places must change together and
	 * must not collide with these values.
	 */
	public static final int REQUEST_SELECT_PHOTO = 1001;
	public static final int REQUEST_CROP_PHOTO = 1002;
	public static final int REQUEST_TAKE_PHOTO = 1000;
	public static final int REQUEST_SQ_LANGUAGE = 3999;
	/**
	 * Photo file being processed. `takePhoto` or the album result sets it; the crop launch reads
	 * it, and so does the deletion when the camera is cancelled.
	 */
	private String mCurrentPhotoPath;
	private SelectableRoundedImageView ivHeard;
	private SlideSwitch ssGuide, ssPiao, ssVisa;
	private TextView tvAge, tvName, tvPhone, tv_city, tv_language;
	private ImageView ivSex;
	/**
	 * Values sent for switch on/off. They round-trip through `isOpen`, which treats "1" as off and
	 * any other integer as on.
	 */
	private String openValue = "2";
	private String closeValue = "1";

	public static void startYKInfoActivity(Context context) {
		Intent intent = new Intent(context, YKInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration must come before the server refresh, because that refresh posts
		// `UPDATE_INFO`, which this activity also subscribes to.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_youke_info);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("我的信息");
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		ivHeard = (SelectableRoundedImageView) findViewById(R.id.youke_iv_heard);
		tvAge = (TextView) findViewById(R.id.youke_tv_age);
		tvName = (TextView) findViewById(R.id.youke_tv_name);
		tvPhone = (TextView) findViewById(R.id.youke_tv_phone);
		tv_city = (TextView) findViewById(R.id.youke_tv_city);
		tv_language = (TextView) findViewById(R.id.youke_tv_language);

		ssGuide = (SlideSwitch) findViewById(R.id.youke_ss_guide);
		ssPiao = (SlideSwitch) findViewById(R.id.youke_ss_piao);
		ssVisa = (SlideSwitch) findViewById(R.id.youke_ss_visa);
		// Cached values are shown at once by `getData`. `getDataFromServer` later overwrites them
		// with the server copy.
		setListener();
		getData();

		getDataFromServer();
	}

	private void getData() {
		tv_city.setText(MyApplication.city);
		tv_language.setText(MyApplication.language);

		tvAge.setText(MyApplication.age);
		tvName.setText(MyApplication.name);
		tvPhone.setText(MyApplication.phone);
	}

	private void setListener() {
		ssGuide.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				// Status 9 is the guide switch, 10 the ticket switch and 11 the visa switch; 7 and
				// 8 are language and city. `saveUserInfo` uses the same codes to pick which cached
				// field to update.
				saveUserInfo(9, openValue);
			}

			@Override
			public void close() {
				saveUserInfo(9, closeValue);
			}
		});

		ssPiao.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				saveUserInfo(10, openValue);
			}

			@Override
			public void close() {
				saveUserInfo(10, closeValue);
			}

		});
		ssVisa.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				saveUserInfo(11, openValue);
			}

			@Override
			public void close() {
				saveUserInfo(11, closeValue);
			}
		});

		ivSex = (ImageView) findViewById(R.id.youke_iv_sex);
		// Only "1" shows the male icon; every other value shows the female one.
		if (MyApplication.sex.equals("1")) {
			ivSex.setBackgroundResource(R.drawable.common_iv_male);
		} else {
			ivSex.setBackgroundResource(R.drawable.common_iv_female);
		}

		ivHeard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectDialog();
			}
		});
	}

	private void getDataFromServer() {
		// The progress dialog is closed in both `onFailure` and `onSuccess`.
		ProgressDialogUtil.show(this, false);
		HttpUtils utils = new HttpUtils();
		StringBuffer sb = new StringBuffer();
		// The query is userId, the saved token (empty string if none is stored) and the user type.
		sb.append("userId=").append(MyApplication.loginId).append("&")
				.append("token=")
				.append(SharedPreferencesUtil.get("login_token", ""))
				.append("&").append("type=").append(MyApplication.type);

		// Expiry 0 stops xUtils from answering this GET from its cache, so every visit fetches
		// fresh data.
		utils.configCurrentHttpCacheExpiry(0);
		utils.send(HttpRequest.HttpMethod.GET, "http://public.server.example/lv/user/person_info?" + sb.toString(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("YkInfoActivity---->error" + error);
				System.out.println("YkInfoActivity---->msg" + msg);
				ProgressDialogUtil.close();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String s = responseInfo.result;
				Gson gson = new Gson();
				UserInfoBean u = gson.fromJson(s, UserInfoBean.class);
				// `err` must be a numeric string or `parseInt` throws. 1 means success, 500 opens
				// `FZZDialog` as a system-alert window, and any other code toasts `errMsg`.
				switch (Integer.parseInt(u.err)) {
				case 1:
					setData(u);
					// `onEventMainThread` here only acts on `UPDATE_INFO`. The two image events
					// are ignored by this class and go to any other subscribers.
					EventBus.getDefault().post(EventType.UPDATE_INFO);
					EventBus.getDefault().post(EventType.HEARD_IMG);
					EventBus.getDefault().post(EventType.HEARD_BG_IMG);
					break;
				case 500:
					FZZDialog dialog = new FZZDialog(YKInfoActivity.this);
					dialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					dialog.show();
					break;
				default:
					ToastUtil.showToast(u.errMsg);
					break;
				}
				// Runs whatever `err` was, so on an error the screen is redrawn from the values
				// cached before the call.
				setUserFromServer();// 从服务器中获取后重新赋值
				ProgressDialogUtil.close();
			}
		});

	}

	/**
	 * Unlike `getData`, this also sets the three switches and loads the head image. `isOpen` needs
	 * each switch value to be numeric.
	 */
	private void setUserFromServer() {
		tv_city.setText(MyApplication.city);
		tv_language.setText(MyApplication.language);

		tvAge.setText(MyApplication.age);
		tvName.setText(MyApplication.name);
		tvPhone.setText(MyApplication.phone);
		ssGuide.setState(isOpen(MyApplication.daoyou));
		ssPiao.setState(isOpen(MyApplication.goupiao));
		ssVisa.setState(isOpen(MyApplication.qianzheng));
		ImageUtil.displayImage(MyApplication.img, ivHeard,
				R.drawable.common_heard_default);
	}

	/**
	 * Each profile field goes to both `MyApplication` and a preference key, so later screens and
	 * restarts see the same data. Note the cross-mapping: `type_one` is guide, `type_two` is visa,
	 * `type_three` is ticket.
	 */
	protected void setData(UserInfoBean u) {
		SharedPreferencesUtil.set("user_name", u.result.userinfo.name);
		MyApplication.name = u.result.userinfo.name;
		SharedPreferencesUtil.set("login_phone", u.result.userinfo.phone);
		MyApplication.phone = u.result.userinfo.phone;
		SharedPreferencesUtil.set("login_sex", u.result.userinfo.sex);
		MyApplication.sex = u.result.userinfo.sex;
		SharedPreferencesUtil.set("login_age", u.result.userinfo.age);
		MyApplication.age = u.result.userinfo.age;
		MyApplication.img = u.result.userinfo.img;
		SharedPreferencesUtil.set("login_image", u.result.userinfo.img);
		MyApplication.id_card = u.result.userinfo.id_card;
		SharedPreferencesUtil.set("login_id_card", u.result.userinfo.id_card);

		MyApplication.auth_img = u.result.userinfo.auth_img;
		SharedPreferencesUtil.set("login_auth_img", u.result.userinfo.auth_img);
		// 城市
		MyApplication.city = u.result.userinfo.city;
		SharedPreferencesUtil.set("login_city", u.result.userinfo.city);

		MyApplication.language = u.result.userinfo.language;
		SharedPreferencesUtil
				.set("login_language", u.result.userinfo.language);
		// 导游
		MyApplication.daoyou = u.result.userinfo.type_one;
		SharedPreferencesUtil.set("login_daoyou", u.result.userinfo.type_one);
		// 签证
		MyApplication.qianzheng = u.result.userinfo.type_two;
		SharedPreferencesUtil.set("login_qianzheng", u.result.userinfo.type_two);
		// 购票
		MyApplication.goupiao = u.result.userinfo.type_three;
		SharedPreferencesUtil.set("login_goupiao", u.result.userinfo.type_three);

	}

	/**
	 * Position 0 launches the camera. Position 1 opens the album with arguments 1, 1, and its
	 * result comes back under `REQUEST_SELECT_PHOTO`.
	 */
	private void showSelectDialog() {
		final SelectDialog selectDialog = SelectDialog.newInstance(new String[] {
				"拍照", "从相册选取" });
		selectDialog.show(getSupportFragmentManager(), "SelectDialog");
		selectDialog
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						switch (position) {
							case 0:
								takePhoto();
								break;
							case 1:
								AlbumActivity.startAlbumActivityForResult(YKInfoActivity.this,
										1, 1, REQUEST_SELECT_PHOTO);
								break;
						}
						selectDialog.dismiss();
					}
				});
	}

	/**
	 * The target file is created first and passed as `EXTRA_OUTPUT`, so the camera writes the
	 * image there. Its path is kept for the crop step or for deletion.
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File file = FileUtil.createImageFile(FileUtil.getProductImageFolder());
		mCurrentPhotoPath = file.getAbsolutePath();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				// On cancel, the file created in `takePhoto` is removed so unused image files do
				// not pile up.
				if (resultCode == RESULT_OK) {
					CropPhotoActivity.startCropPhotoActivityForResult(this,
							mCurrentPhotoPath, REQUEST_CROP_PHOTO, 1);
				} else {
					//删除刚刚拍的照片
					PhotoUtil.deleteImageFile(mCurrentPhotoPath);
				}
				break;
			case REQUEST_SELECT_PHOTO:
				if (resultCode == RESULT_OK && data != null) {
					// The album screen returns the chosen file's path in the "photoPath" extra.
					// That path then goes to the same crop step as a camera photo.
					mCurrentPhotoPath = data.getStringExtra("photoPath");
					CropPhotoActivity.startCropPhotoActivityForResult(this,
							mCurrentPhotoPath, REQUEST_CROP_PHOTO, 1);
				}
				break;
			// After cropping, the head is redrawn from whatever `MyApplication.img` now holds, and
			// `HEARD_IMG` is posted so other subscribers can refresh.
			case REQUEST_CROP_PHOTO: // 裁剪图片界面
				if (resultCode == RESULT_OK) {
					ImageUtil.displayImage(MyApplication.img, ivHeard,
							R.drawable.common_heard_default);
					Log.i("aaavv", "REQUEST_CROP_PHOTO" + MyApplication.img);
					EventBus.getDefault().post(EventType.HEARD_IMG);
				}
				break;

			case REQUEST_SQ_LANGUAGE:
				if (resultCode == RESULT_OK) {
					// The chosen language name is sent with status 7. Cache and label change only
					// when the server accepts it.
					String language = data.getStringExtra("name");
					saveUserInfo(7, language);
				}
				break;

			// The city comes back as a full "name" string; after a successful save, `saveUserInfo`
			// keeps only the part after the first "-".
			case 3547: // 城市选择
				if (resultCode == RESULT_OK) {
					String city = data.getStringExtra("name");
					saveUserInfo(8, city);
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Sends one profile change. `status` says which field changes and `name` carries the new
	 * value. Both parameters are final so the callback can read them after the request completes.
	 */
	private void saveUserInfo(final int code, final String info) {
		ProgressDialogUtil.show(this, false);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();

		requestParams.addBodyParameter("userId", MyApplication.loginId);
		requestParams.addBodyParameter("type", MyApplication.type);
		requestParams.addBodyParameter("token",
				SharedPreferencesUtil.get("login_token", ""));
		requestParams.addBodyParameter("status", String.valueOf(code));
		requestParams.addBodyParameter("name", info);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://public.server.example/lv/user/edit_person_info?",
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast("游客您好 链接服务器失败~");
						Log.i("aaavv", error + "");
						System.out.println(msg);
						ProgressDialogUtil.close();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						Gson gson = new Gson();
						ServerResultBean result = gson.fromJson(s,
								ServerResultBean.class);
						switch (Integer.parseInt(result.err)) {
							case 1:
								// Splits on "-" and stores the second piece, e.g. "A-B" stores
								// "B". A value with no "-" makes `strs[1]` throw.
								if (code == 8) {
									String strs[] = info.split("-");
									MyApplication.city = strs[1];
									SharedPreferencesUtil.set("login_city", strs[1]);
									tv_city.setText(MyApplication.city);
								}
								if (code == 7) {
									MyApplication.language = info;
									SharedPreferencesUtil.set("login_language", info);
									tv_language.setText(MyApplication.language);
								}
								// Switch codes 9–11 update only the cache. The switch itself
								// already moved when the user slid it.
								if (code == 9) {
									MyApplication.daoyou = info;
									SharedPreferencesUtil
											.set("login_daoyou", info);
								}
								if (code == 10) {
									MyApplication.goupiao = info;
									SharedPreferencesUtil
											.set("login_goupiao", info);
								}
								if (code == 11) {
									MyApplication.qianzheng = info;
									SharedPreferencesUtil
											.set("login_qianzheng", info);
								}
								break;
							// Any `err` other than 1 toasts `errMsg` and leaves cached values
							// unchanged, even though a switch may already show the new state.
							default:
								ToastUtil.showToast(result.errMsg);
								break;
						}
						ProgressDialogUtil.close();
					}
				});

	}

	/**
	 * Name, phone, sex and age open `UpdateInfoActivity` with codes "2" to "5" and ask for no
	 * result. City and language are started for a result and saved in `onActivityResult`.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.yk_rl_name: // 姓名
				UpdateInfoActivity.startUpdateInfoActivity(YKInfoActivity.this,
						"2");
				break;

			case R.id.yk_rl_phone: // 电话
				UpdateInfoActivity.startUpdateInfoActivity(YKInfoActivity.this,
						"3");
				break;

			case R.id.yk_rl_sex: // 性别
				UpdateInfoActivity.startUpdateInfoActivity(YKInfoActivity.this,
						"4");
				break;

			case R.id.yk_rl_age: // 年龄
				UpdateInfoActivity.startUpdateInfoActivity(YKInfoActivity.this,
						"5");
				break;

			case R.id.yk_rl_city: // 城市
				CountryCityActivity.startCountryCityActivityForResult(
						YKInfoActivity.this, 3547);
				break;

			case R.id.yk_rl_language: // 语言
				SelectCityOrLanguageActivity2.startSelectAddressActivityForResult(
						YKInfoActivity.this, "", REQUEST_SQ_LANGUAGE);
				break;

			default:
				break;
		}

	}

	@Override
	public void onDestroy() {
		// Unregistering here pairs with the registration in `onCreate`, so the bus no longer
		// delivers events to this activity once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Method name follows `EventBus`'s main-thread convention, so views can be touched directly.
	 * This redraws sex, age, name, phone and head image, but not city, language or the switches.
	 */
	public void onEventMainThread(EventType event) {
		switch (event) {
			case UPDATE_INFO:
				if (MyApplication.sex.equals("1")) {
					ivSex.setBackgroundResource(R.drawable.common_iv_male);
				} else {
					ivSex.setBackgroundResource(R.drawable.common_iv_female);
				}

				// Re-binds the same head-click handler that `setListener` installs; behaviour is
				// unchanged.
				ivHeard.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSelectDialog();
					}
				});

				tvAge.setText(MyApplication.age);
				tvName.setText(MyApplication.name);
				tvPhone.setText(MyApplication.phone);
				ImageUtil.displayImage(MyApplication.img, ivHeard,
						R.drawable.common_heard_default);
				break;

			default:
				break;
		}

	}

	/**
	 * Returns false only for "1". Any other integer, e.g. "2", returns true, and a non-numeric or
	 * null string makes `parseInt` throw.
	 */
	protected boolean isOpen(String info) {
		int i = Integer.parseInt(info);
		if (i == 1)
			return false;
		else
			return true;
	}
}

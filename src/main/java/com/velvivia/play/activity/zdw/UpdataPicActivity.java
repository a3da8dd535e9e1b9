/*
 * Lets the user pick a head photo, an ID-card photo and a certification photo through
 * AlbumActivity, uploads each picked file to the server, and returns the local paths and server
 * paths to the calling activity. The caller passes an UpdataPhonePic extra, which seeds the path
 * and result fields before the views are built. Each pick goes out with its own request code, and
 * onActivityResult routes it to an upload whose success callback records the server path. The
 * top-right action only returns RESULT_OK once all three server paths are non-empty.
 */
package com.velvivia.play.activity.zdw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.AlbumActivity;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.zdw.ServerResultBean;
import com.velvivia.play.vo.zdw.UpdataPhonePic;

import java.io.File;

/**
 * 
 * <p>类描述：上传图片的类。修改头像、身份证、资质证书</p>
 */
public class UpdataPicActivity extends Activity implements OnClickListener {
	
	/**头像*/
	public static final int UPDATA_HEAD_PHOTO = 2048;
	/**身份证*/
	public static final int UPDATA_IDCARD_PHOTO = 2049;
	/**资质证书*/
	public static final int UPDATA_CERTIFICATION_PHOTO = 2050;
	
	/**图片上传文件*/
	public static final String UPDATA_PHOTO_FILE_URL = "https://api.example/lv/strategy/person_add_strategy_img";
	
	/**
	 * View references are filled in initView and read later by the upload callbacks, so initView
	 * must run before any result arrives.
	 */
	private SelectableRoundedImageView srivHeadPic;
	private ImageView ivIdCardPic;
	private ImageView iv_certification_photo;
	private TextView tvUpdataHeadPic;
	private TextView tvUpdataIdCard;
	private TextView tvUpdataCertification;
	private TextView tvEnter;
	
	//存放图片的本地路径
	private String headPicPath="";
	/**
	 * Local file paths start empty. They are overwritten by getIntentData and by each album result
	 * before its upload is sent.
	 */
	private String idCardPicPath= "";
	private String certificationPicPath= "";
	
	//存放图片服务器路径result img
	private String headPicResult;
	/**
	 * Server-side paths from successful uploads (bean.result.img). The completion check treats
	 * null or empty as not yet uploaded.
	 */
	private String certificationResult;
	private String idCardPicResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata_pic);
		// getIntentData must come before initView, because initView reads the local path fields to
		// decide whether to show previews.
		getIntentData();
		initView();
		
		// When MyApplication.personStatus equals 3, the head and ID-card images come from
		// MyApplication's stored values. The two text buttons are disabled, though the image views
		// keep their listeners. Those stored values also replace the result fields, so only the
		// certification still needs an upload to pass the completion check.
		if(MyApplication.personStatus == 3){
			ImageUtil.displayImage(MyApplication.img, srivHeadPic, R.drawable.common_heard_default);
			srivHeadPic.setOval(true);
			ImageUtil.displayImage(MyApplication.id_card, ivIdCardPic, R.drawable.common_iv_zj);
			tvUpdataHeadPic.setEnabled(false);
			tvUpdataIdCard.setEnabled(false);
			headPicResult = MyApplication.img;
			idCardPicResult = MyApplication.id_card;
		}
	}
	
	/**
	 * Requires a UpdataPhonePic under "uptada_img_pic", since it is used without a null check.
	 * Each field is read from the object that the caller passed in.
	 */
	private void getIntentData() {
		UpdataPhonePic updataPic = (UpdataPhonePic) getIntent().getSerializableExtra("uptada_img_pic");
		certificationResult = updataPic.getCertificationResult();
		headPicResult = updataPic.getHeadPicResult();
		idCardPicPath = updataPic.getAuth_img();
		certificationPicPath = updataPic.getId_card();
		headPicPath = updataPic.getImg();
		idCardPicResult = updataPic.getIdCardPicResult();
	}

	private void initView() {
		ImageView iv_left_finish = (ImageView) findViewById(R.id.actionbar_layout_btn_left);
		tvUpdataHeadPic = (TextView) findViewById(R.id.tv_update_pic_head);
		tvUpdataIdCard = (TextView) findViewById(R.id.tv_updata_idcard);
		tvUpdataCertification = (TextView) findViewById(R.id.tv_udpdata_certification);
		
		iv_left_finish.setOnClickListener(this);
		tvUpdataHeadPic.setOnClickListener(this);
		tvUpdataIdCard.setOnClickListener(this);
		tvUpdataCertification.setOnClickListener(this);
		
		tvEnter = (TextView) findViewById(R.id.actionbar_layout_tv_right);
		// tvEnter gets its own listener here, so its clicks go to this check rather than to the
		// activity's onClick switch.
		tvEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty counts null and "" alike. For example, with head and ID card
				// uploaded but certificationResult still null, the toast is shown and the activity
				// stays open.
				if(!TextUtils.isEmpty(headPicResult) && !TextUtils.isEmpty(certificationResult) &&!TextUtils.isEmpty(idCardPicResult)){
					Intent intent = new Intent();
					UpdataPhonePic updataPic = new UpdataPhonePic();
					updataPic.setId_card(certificationPicPath);
					updataPic.setAuth_img(idCardPicPath);
					updataPic.setHeadPicResult(headPicResult);
					updataPic.setCertificationResult(certificationResult);
					updataPic.setIdCardPicResult(idCardPicResult);
					updataPic.setImg(headPicPath);
					Bundle bundle = new Bundle();
					// Uses the same extra key that getIntentData reads, so the caller can read the
					// result with the key it sent.
					bundle.putSerializable("uptada_img_pic", updataPic);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					ToastUtil.showToast("请上传全部图片");
				}
			}
		});
		srivHeadPic = (SelectableRoundedImageView) findViewById(R.id.sri_update_pic_head);
		ivIdCardPic = (ImageView) findViewById(R.id.sri_update_pic_idcard);
		iv_certification_photo = (ImageView) findViewById(R.id.iv_certification_photo);
		
		srivHeadPic.setOnClickListener(this);
		ivIdCardPic.setOnClickListener(this);
		iv_certification_photo.setOnClickListener(this);
		// 如果有将文件显示出来
		if(!TextUtils.isEmpty(headPicPath) || !TextUtils.isEmpty(idCardPicPath) || !TextUtils.isEmpty(certificationPicPath)){
			ImageUtil.displayImage("file://"+headPicPath, srivHeadPic, R.drawable.common_heard_default);
			srivHeadPic.setOval(true);
			ImageUtil.displayImage("file://"+idCardPicPath, ivIdCardPic, R.drawable.common_iv_zj);
			ImageUtil.displayImage("file://"+certificationPicPath, iv_certification_photo, R.drawable.coment_pic_certification);
		}
	}
	
	/**
	 * mContext is cast to Activity, so it must be one. The intent should already carry the
	 * "uptada_img_pic" extra, because getIntentData reads it without a null check. The result
	 * comes back to the caller's onActivityResult under requestCode.
	 */
	public static void startUpdataPicActivityForResult(Context mContext, int requestCode, Intent intent) {
		intent.setClass(mContext, UpdataPicActivity.class);
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		// Each image and its text label share a case, so tapping either opens the album with that
		// photo's request code. For example, the ID-card label sends 2049, which onActivityResult
		// routes to the UPDATA_IDCARD_PHOTO branch.
		switch (v.getId()) {
			case R.id.sri_update_pic_head://头像
			case R.id.tv_update_pic_head:
				AlbumActivity.startAlbumActivityForResult(UpdataPicActivity.this,1,1,UPDATA_HEAD_PHOTO);
				break;
			case R.id.sri_update_pic_idcard://身份证
			case R.id.tv_updata_idcard:
				AlbumActivity.startAlbumActivityForResult(UpdataPicActivity.this,1,1,UPDATA_IDCARD_PHOTO);
				break;
			case R.id.iv_certification_photo://资质证书
			case R.id.tv_udpdata_certification:
				AlbumActivity.startAlbumActivityForResult(UpdataPicActivity.this,1,1,UPDATA_CERTIFICATION_PHOTO);
				break;
			case R.id.actionbar_layout_btn_left:
				finish();
				break;
			case R.id.actionbar_layout_tv_right:
				Intent intent = new Intent();
				UpdataPhonePic updataPic = (UpdataPhonePic) intent.getSerializableExtra("uptada_img_pic");
				updataPic.setId_card(certificationPicPath);
				updataPic.setAuth_img(idCardPicPath);
				updataPic.setHeadPicResult(headPicResult);
				updataPic.setCertificationResult(certificationResult);
				updataPic.setIdCardPicResult(idCardPicResult);
				updataPic.setImg(headPicPath);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default :
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three branches follow the same flow. On RESULT_OK the branch reads "photoPath",
		// stores it as the local path, and posts userId, token, type and the image file; on
		// success it stores the server path. A cancelled pick leaves every field unchanged, and
		// data is only read when the result is OK.
		switch (requestCode) {
			case UPDATA_HEAD_PHOTO:
				if(resultCode == RESULT_OK){//层层相交返回图片路径
					// The local path is replaced before the upload finishes. If the upload then
					// fails, headPicPath points to the new file while headPicResult keeps its
					// earlier value.
					headPicPath = data.getStringExtra("photoPath");
					// 向服务器发送图片信息
					HttpUtils utils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", MyApplication.loginId);
					// The token comes from shared preferences under "login_token", and is "" when
					// none is saved.
					params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
					params.addBodyParameter("type", "5");
					params.addBodyParameter("image",new File(headPicPath));
					// The callbacks run after the request completes, so several uploads can be in
					// flight at once. Each one writes only its own result field.
					utils.send(HttpMethod.POST, UPDATA_PHOTO_FILE_URL, params, new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.showToast("网络有点小问题");
							System.out.println(error);
							System.out.println(msg);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Gson gson = new Gson();
							ServerResultBean bean = gson.fromJson(responseInfo.result, ServerResultBean.class);
							// bean.err must be a numeric string, since Integer.parseInt throws
							// otherwise. 1 means success, 2 shows the server's errMsg and 500
							// opens FZZDialog; any other value is ignored and leaves headPicResult
							// unchanged.
							switch (Integer.parseInt(bean.err)) {
							case 1:
								headPicResult = bean.result.img;
								// The preview is refreshed only after the server accepts the file,
								// and it shows the local copy rather than the server path.
								ImageUtil.displayImage("file://"+headPicPath, srivHeadPic, R.drawable.common_heard_default);
								srivHeadPic.setOval(true);
								srivHeadPic.setScaleType(ScaleType.FIT_XY);
								break;
							case 2:
								ToastUtil.showToast(bean.errMsg);
								break;
							case 500:
								FZZDialog.newInstance(UpdataPicActivity.this).show();
								break;
							default:
								break;
							}
						}
					});
				}
				break;
				
			case UPDATA_IDCARD_PHOTO:
				if(resultCode == RESULT_OK){//层层相交返回图片路径
					// This path is later returned under setAuth_img, matching how getIntentData
					// reads it from getAuth_img.
					idCardPicPath = data.getStringExtra("photoPath");
					// 向服务器发送图片信息
					HttpUtils utils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", MyApplication.loginId);
					params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
					// The ID-card upload sends type "6" where the head photo sends "5".
					params.addBodyParameter("type", "6");
					params.addBodyParameter("image",new File(idCardPicPath));
					utils.send(HttpMethod.POST, UPDATA_PHOTO_FILE_URL, params, new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(error);
							System.out.println(msg);
							ToastUtil.showToast("网络有点小问题");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Gson gson = new Gson();
							ServerResultBean bean = gson.fromJson(responseInfo.result, ServerResultBean.class);
							switch (Integer.parseInt(bean.err)) {
							case 1:
								idCardPicResult = bean.result.img;
								ImageUtil.displayImage("file://"+idCardPicPath, ivIdCardPic, R.drawable.common_iv_zj);
								ivIdCardPic.setScaleType(ScaleType.FIT_XY);
								break;
							case 2:
								ToastUtil.showToast(bean.errMsg);
								break;
							case 500:
								// For 500 this branch shows a toast before the dialog; the other
								// two branches show only the dialog.
								ToastUtil.showToast("服务器有点小问题..");
								FZZDialog.newInstance(UpdataPicActivity.this).show();
								break;
							default:
								break;
							}
						}
					});
				}
				break;
				
			case UPDATA_CERTIFICATION_PHOTO:
				if(resultCode == RESULT_OK){//层层相交返回图片路径
					// This path is returned under setId_card, matching how getIntentData reads it
					// from getId_card.
					certificationPicPath = data.getStringExtra("photoPath");
					// 向服务器发送图片信息
					HttpUtils utils = new HttpUtils();
					RequestParams params = new RequestParams();
					params.addBodyParameter("userId", MyApplication.loginId);
					params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
					params.addBodyParameter("type", "6");
					params.addBodyParameter("image",new File(certificationPicPath));
					System.out.println("type===>6");
					System.out.println("img--->"+certificationPicPath);
					System.out.println("userID"+MyApplication.loginId);
					System.out.println("certificationPicPath--->"+certificationPicPath);
					utils.send(HttpMethod.POST, UPDATA_PHOTO_FILE_URL, params, new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println("arg0-->"+error);
							System.out.println("arg1-->"+msg);
							ToastUtil.showToast("网络有点小问题");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Gson gson = new Gson();
							System.out.println("--->"+responseInfo.result);
							ServerResultBean bean = gson.fromJson(responseInfo.result, ServerResultBean.class);
							// Uses the same err codes as the other branches. Only code 1 sets
							// certificationResult, and that field is what the completion check
							// tests.
							switch (Integer.parseInt(bean.err)) {
							case 1:
								System.out.println("--result.result.img->"+bean.result.img);
								certificationResult = bean.result.img;
								// The local file is shown with FIT_XY scaling once the upload
								// succeeds, the same as the other two previews.
								ImageUtil.displayImage("file://"+certificationPicPath, iv_certification_photo, R.drawable.coment_pic_certification);
								iv_certification_photo.setScaleType(ScaleType.FIT_XY);
								break;
							case 2:
								ToastUtil.showToast(bean.errMsg);
								break;
							case 500:
								FZZDialog.newInstance(UpdataPicActivity.this).show();
								break;
							default:
								break;
							}
						}
					});
				}
				break;
		
			default:
				break;
		}
	}


}

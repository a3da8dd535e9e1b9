/*
 * Prompts the user when the session is no longer accepted, offering to log in again with saved
 * credentials or to log out. Confirm runs login(), which posts the stored name and password. On
 * err 1 it saves the returned profile to SharedPreferences and MyApplication fields, enables push
 * and notifies the optional MyFlushListener. A LoginHandler message then triggers loginHX() for
 * the chat-server login, and both results return through the handler. Cancel runs logout(), which
 * blanks the stored session values and calls finishAllActivity.
 */
package com.velvivia.play.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.LoginActivity;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.MD5Util;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.PushUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: FZZDialog
 * @Description: 重新登录/退出登录Dialog
 */
public class FZZDialog extends Dialog implements View.OnClickListener {

	public static final String TAG = "FZZDialog";

	private TextView tvCancel;
	private TextView tvConfirm;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons use the advise dialog's view ids, which dialog_fzz must also define for
		// init to find them. dismiss() follows right after the request starts, and the callbacks
		// still reach this object afterwards.
		case R.id.advice_tv_confirm:
			login();
			dismiss();
			break;
		case R.id.advice_tv_cancel:
			logout();
			dismiss();
			break;

		default:
			break;
		}

	}
	
	/**
	 * One shared instance for the app, replaced by newInstance whenever the caller's context
	 * differs.
	 */
	private static FZZDialog instance;
	
	MyFlushListener mFlushListener;
	
	public static FZZDialog newInstance(Context context){
		// 只在同一个界面上复用，界面关闭后的对话框不再用
		if(instance==null || ((ContextWrapper) instance.getContext()).getBaseContext()!=context)
		instance = new FZZDialog(context);
		return instance;
	}
	
	public void setOnFlushListener(MyFlushListener listener){
		this.mFlushListener = listener; 
	}

	public FZZDialog(Context context) {
		super(context, R.style.DialogStyle);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_fzz);
		this.setCanceledOnTouchOutside(false);
		// The handler is created here, so login() and loginHX() depend on onCreate having run;
		// built on the UI thread, it delivers its messages there.
		mLoginHandler = new LoginHandler(this);
		init();
		

	}

	private void init() {
		tvCancel = (TextView) findViewById(R.id.advice_tv_cancel);
		tvCancel.setOnClickListener(this);
		tvConfirm = (TextView) findViewById(R.id.advice_tv_confirm);
		tvConfirm.setOnClickListener(this);
	}
	
	/**
	 * what codes for LoginHandler: the 1x pair reports the server login, the 2x pair the
	 * chat-server login.
	 */
	private static final int LOGIN_FAIL = 10;
	private static final int LOGIN_SUCCESS = 11;
	//环信
	private static final int LOGIN_HX_FAIL = 20;
	private static final int LOGIN_HX_SUCCESS = 21;
	
	static class LoginHandler extends Handler{
		
		/**
		 * Weak reference so pending messages do not keep the dialog alive.
		 */
		WeakReference<FZZDialog> mWeakReference;
		
		public LoginHandler(FZZDialog fzzDialog) {
			 mWeakReference = new WeakReference<FZZDialog>(fzzDialog);
		}
		
		@Override
		public void handleMessage(Message msg) {
			FZZDialog fzzDialog = mWeakReference.get();
			switch (msg.what) {
			// Either failure closes the progress dialog and blanks login_id. A String in msg.obj,
			// such as the one loginHX's onError sends, becomes the toast text; otherwise a fixed
			// failure message is shown.
			case LOGIN_FAIL:
			case LOGIN_HX_FAIL:
				ProgressDialogUtil.close();
				SharedPreferencesUtil.set("login_id", "");
				String errorMsg = null;
				if(msg.obj!=null){
					errorMsg = (String)msg.obj;
				}
				if(!TextUtils.isEmpty(errorMsg)){
					ToastUtil.showToast(errorMsg);
				}else{
					ToastUtil.showToast("登陆失败");
				}
				break;
			case LOGIN_SUCCESS:
				//登陆环信
				fzzDialog.loginHX();
				break;
			case LOGIN_HX_SUCCESS:
				// This case falls into default, which only breaks.
				ProgressDialogUtil.close();
				ToastUtil.showToast("登陆成功");
			default:
				break;
			}
			
		}
	}
	
	private LoginHandler mLoginHandler;
	
	/**
	 * Blanks the credential, token and profile keys and resets the matching MyApplication fields
	 * to fixed defaults (sex and type "1", age and pj "0"). It then logs out of the chat service,
	 * removes the push alias and calls finishAllActivity. login_name is left untouched.
	 */
	private void logout(){
		SharedPreferencesUtil.set("login_psd", "");
		// 保存用户Id
		SharedPreferencesUtil.set("login_id", "");
		// 保存 Token
		SharedPreferencesUtil.set("login_token", "");
		// 保存 用户头像
		SharedPreferencesUtil.set("login_image", "");
		// 保存 用户昵称
		SharedPreferencesUtil.set("user_name", "");
		// 保存 用户 性别
		SharedPreferencesUtil.set("login_sex", "1");
		// 保存 年龄
		SharedPreferencesUtil.set("login_age", "0");
		// 保存 类型
		SharedPreferencesUtil.set("login_type", "1");
		// 保存  用户手机号
		SharedPreferencesUtil.set("login_phone", "");
		//保存 用户评价
		SharedPreferencesUtil.set("login_pj", "0");
		//保存 用户背景图
		SharedPreferencesUtil.set("login_bg_image", "");
		//金额
		SharedPreferencesUtil.set("login_money", "0");
		//支付密码状态
		SharedPreferencesUtil.set("login_passtype", "1");
		
		// 放入全局变量
		MyApplication.loginId = "";
		MyApplication.loginName = "";
		MyApplication.img = "";
		MyApplication.name = "匿名";
		MyApplication.sex = "1";
		MyApplication.age = "0";
		MyApplication.phone = "";
		MyApplication.pj = "0";
		MyApplication.bgImage = "";
		MyApplication.type = "1";
		
		EMChatManager.getInstance().logout();
		PushUtil.delAlias(getContext());
		MyApplication.getInstances().finishAllActivity();
	}
	
	private void login() {
		// Credentials come only from preferences; if none were saved, empty strings are posted.
		final String phone = SharedPreferencesUtil.get("login_name", "");
		final String password = SharedPreferencesUtil.get("login_psd", "");
		
		// Closed by onFailure, or by LoginHandler once the chat login succeeds or fails.
		ProgressDialogUtil.show(getContext(), false);
		RequestParams params = new RequestParams();
		params.put("login_name", phone);
		params.put("login_pass", password);
		HttpUtil.getInstance().post("user/login", params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressDialogUtil.close();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					switch (response.getInt("err")) {
					case 1:
						//环信登录
						mLoginHandler.sendEmptyMessage(LOGIN_SUCCESS);
						// Any missing key throws JSONException, which skips the remaining saves;
						// the catch only logs it.
						JSONObject json = response.getJSONObject("result").getJSONObject("userInfo");
						// 保存登陆账号
						SharedPreferencesUtil.set("login_name", phone);
						// 保存登陆密码
						SharedPreferencesUtil.set("login_psd", password);
						// 保存用户Id
						SharedPreferencesUtil.set("login_id", json.getString("userId"));
						// 保存 Token
						SharedPreferencesUtil.set("login_token", json.getString("token"));
						// 保存 用户头像
						SharedPreferencesUtil.set("login_image", json.getString("img"));
						// 保存 用户昵称
						SharedPreferencesUtil.set("user_name", json.getString("name"));
						// 保存 用户 性别
						SharedPreferencesUtil.set("login_sex", json.getString("sex"));
						// 保存 年龄
						SharedPreferencesUtil.set("login_age", json.getString("age"));
						// 保存 类型
						SharedPreferencesUtil.set("login_type", json.getString("type"));
						// 保存  用户手机号
						SharedPreferencesUtil.set("login_phone", json.getString("phone"));
						//保存 用户评价
						SharedPreferencesUtil.set("login_pj", json.getString("pg"));
						//保存 用户背景图
						SharedPreferencesUtil.set("login_bg_image", json.getString("bgImg"));
						//金额
						SharedPreferencesUtil.set("login_money", json.getString("money"));
						//支付密码状态
						SharedPreferencesUtil.set("login_passtype", json.getString("payPasstype"));

						// 放入全局变量
						MyApplication.loginId = json.getString("userId");
						MyApplication.loginName = phone;
						MyApplication.img = json.getString("img");
						MyApplication.name = json.getString("name");
						MyApplication.sex = json.getString("sex");
						MyApplication.age = json.getString("age");
						MyApplication.phone = json.getString("phone");
						MyApplication.pj = json.getString("pg");
						MyApplication.bgImage = json.getString("bgImg");
						MyApplication.type = json.getString("type");
						// payPasstype is read as an int here but stored in preferences as a
						// string.
						MyApplication.payPasstype = json.getInt("payPasstype");
						MyApplication.money = json.getString("money");
						//启动Push
						PushUtil.enable(getContext());
						//设置flush
						if(mFlushListener!=null){
							mFlushListener.setFlush();
						}
						
						break;
					// Any err other than 1 opens the login screen.
					default:
						LoginActivity.startLoginActivity(getContext());
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}
	private void loginHX(){
		final String username = SharedPreferencesUtil.get("login_name", "").trim().replace("@", "");
		String password = SharedPreferencesUtil.get("login_psd", "");
		password = MD5Util.getMD5String(password);
		
		EMChatManager.getInstance().login(username, password, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				mLoginHandler.sendEmptyMessage(LOGIN_HX_SUCCESS);
			}
			
			@Override
			public void onProgress(int progress, String status) {}
			
			@Override
			public void onError(int code, String message) {
				// The chat service's error text travels in msg.obj so the handler can show it.
				Message msg = mLoginHandler.obtainMessage(LOGIN_HX_FAIL, message);
				mLoginHandler.sendMessage(msg);
			}
		});
	}
	
	
	/**
	 * Notified once after a successful server login; register it with setOnFlushListener, and
	 * login() skips it when null.
	 */
	public interface MyFlushListener{
		public void setFlush();
	}
}

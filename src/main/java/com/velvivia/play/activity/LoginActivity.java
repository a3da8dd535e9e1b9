/*
 * Signs a user in with phone and password, first against the app server and then against the
 * EaseMob chat server. login() validates the fields and posts them to "user/login". When err is 1,
 * it queues LOGIN_SUCCESS, stores the returned profile in SharedPreferencesUtil and in static
 * MyApplication fields, enables push and finishes. LoginHandler handles LOGIN_SUCCESS by calling
 * loginHX(), which reports back as LOGIN_HX_SUCCESS or LOGIN_HX_FAIL. On chat success the handler
 * opens MainActivity and posts refresh events on EventBus.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.KeyboardUtil;
import com.velvivia.play.util.MD5Util;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.PushUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.EventType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private TextView btnLogin;
	EditText etPhone;
	EditText etPassword;
	/**
	 * Chat-login callbacks and the server-login success signal are routed through this handler, so
	 * their UI work runs on its looper.
	 */
	private LoginHandler mLoginHandler;

	/**
	 * Codes 10 and 11 belong to the HTTP login step and 20 and 21 to the chat-server step;
	 * LoginHandler switches on them.
	 */
	private static final int LOGIN_FAIL = 10;
	private static final int LOGIN_SUCCESS = 11;
	private static final int LOGIN_HX_FAIL = 20;
	private static final int LOGIN_HX_SUCCESS = 21;

	/**
	 * activity入口
	 */
	public static void startLoginActivityForResult(Context context, int requestCode) {
		// The context is cast to Activity, so passing a non-Activity context throws
		// ClassCastException.
		Intent it = new Intent(context, LoginActivity.class);
		((Activity) context).startActivityForResult(it, requestCode);
	}

	/**
	 * activity入口
	 */
	public static void startLoginActivity(Context context) {
		Intent it = new Intent(context, LoginActivity.class);
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mLoginHandler = new LoginHandler(this);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		
		findViewById(R.id.actionbar_layout_fl_right).setVisibility(View.GONE);

		etPhone = (EditText) findViewById(R.id.login_et_userName);
		etPassword = (EditText) findViewById(R.id.login_et_psd);
		btnLogin = (TextView) findViewById(R.id.actionbar_layout_tv_right);
		btnLogin.setVisibility(View.VISIBLE);
		btnLogin.setText("完成");
		setTitle("登录");

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * 登录
	 */
	public void login() {

		// Both fields are trimmed first, so a password made only of spaces counts as empty, and
		// surrounding spaces are neither checked nor sent.
		final String phone = etPhone.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		if (isValid(phone, password)) {
			// The progress dialog shown here is closed by whichever response callback ends the
			// request.
			ProgressDialogUtil.show(LoginActivity.this, false);
			RequestParams params = new RequestParams();
			params.put("login_name", phone);
			params.put("login_pass", password);

			HttpUtil.getInstance().post("user/login", params, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i("aaavv", throwable.getMessage() + "");
					System.out.println("statusCode--" + statusCode);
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
						int err = result.getInt("err");
						switch (err) {
						case 1:
							// 登录成功
							mLoginHandler.sendEmptyMessage(LOGIN_SUCCESS);
							JSONObject obj = result.getJSONObject("result");
							obj = obj.getJSONObject("userInfo");
							// Each getString throws JSONException if its key is absent, which
							// skips the rest of the case: keys already written stay stored,
							// MyApplication is only partly filled and finish() is not reached.
							SharedPreferencesUtil.set("login_name", phone);
							SharedPreferencesUtil.set("login_psd", password);
							SharedPreferencesUtil.set("login_id", obj.getString("userId"));
							SharedPreferencesUtil.set("login_token", obj.getString("token"));
							SharedPreferencesUtil.set("login_image", obj.getString("img"));
							SharedPreferencesUtil.set("user_name", obj.getString("name"));
							SharedPreferencesUtil.set("login_sex", obj.getString("sex"));
							SharedPreferencesUtil.set("login_age", obj.getString("age"));
							SharedPreferencesUtil.set("login_type", obj.getString("type"));
							SharedPreferencesUtil.set("login_phone", obj.getString("phone"));
							SharedPreferencesUtil.set("login_pj", obj.getString("pg"));
							SharedPreferencesUtil.set("login_bg_image", obj.getString("bgImg"));
							SharedPreferencesUtil.set("login_money", obj.getString("money"));
							SharedPreferencesUtil.set("login_passtype", obj.getString("payPasstype"));
							SharedPreferencesUtil.set("login_status", obj.getString("status"));
							SharedPreferencesUtil.set("login_id_card", obj.getString("id_card"));
							SharedPreferencesUtil.set("login_auth_img", obj.getString("auth_img"));
							SharedPreferencesUtil.set("login_personStatus", obj.getString("personStatus"));
							SharedPreferencesUtil.set("login_personType", obj.getString("personType"));

							// The same values are mirrored into static MyApplication fields.
							// payPasstype, status, personStatus and personType are read with
							// getInt here while stored as strings above, so a non-numeric value
							// throws at this point.
							MyApplication.loginId = obj.getString("userId");
							MyApplication.loginName = phone;
							MyApplication.img = obj.getString("img");
							MyApplication.name = obj.getString("name");
							MyApplication.sex = obj.getString("sex");
							MyApplication.age = obj.getString("age");
							MyApplication.phone = obj.getString("phone");
							MyApplication.pj = obj.getString("pg");
							MyApplication.bgImage = obj.getString("bgImg");
							MyApplication.payPasstype = obj.getInt("payPasstype");
							MyApplication.money = obj.getString("money");
							MyApplication.type = obj.getString("type");
							MyApplication.status = obj.getInt("status");
							MyApplication.id_card = obj.getString("id_card");
							MyApplication.auth_img = obj.getString("auth_img");
							MyApplication.personStatus = obj.getInt("personStatus");
							MyApplication.personType = obj.getInt("personType");
							
							PushUtil.enable(LoginActivity.this);

							ProgressDialogUtil.close();
							KeyboardUtil.hideForce(LoginActivity.this);
							finish();
							break;
						default:
							// Any err other than 1 shows the server's errMsg and leaves stored
							// credentials as they were.
							ToastUtil.showToast(result.getString("errMsg"));
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The finally block closes the dialog on every path out of the switch,
						// including a JSONException.
						ProgressDialogUtil.close();
					}
					super.onSuccess(statusCode, headers, result);
				}
			});
		}
	}

	/**
	 * 与HX登录
	 */
	private void loginHX() {
		// The chat account name is the trimmed phone with every '@' removed. Its password is the
		// MD5 of the trimmed password, not the plain text sent to the HTTP login. Both values are
		// re-read from the fields at this point.
		final String phone = etPhone.getText().toString().trim().replace("@", "");
		final String password = MD5Util.getMD5String(etPassword.getText().toString().trim());
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(phone, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Results are posted to mLoginHandler instead of touching views inside the SDK
				// callback.
				mLoginHandler.sendEmptyMessage(LOGIN_HX_SUCCESS);
				EMChat.getInstance().setAutoLogin(true);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// The SDK error text travels as msg.obj and becomes the toast shown by
				// LoginHandler.
				Message msg = mLoginHandler.obtainMessage(LOGIN_HX_FAIL, message);
				mLoginHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 检测用户名与密码是否输入正确
	 */
	private boolean isValid(String phone, String password) {
		// Only the first failing rule sets an error and takes focus, and an empty phone is checked
		// before an empty password. For example, a password "abc12" (5 characters) fails with the
		// length error, while "abc123" passes.
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
			if (password.length() >= 6)
				return true;
			else {
				etPassword.setError("密码不能少于6位");
				etPassword.requestFocus();
				return false;
			}
		} else {
			if (TextUtils.isEmpty(phone)) {
				etPhone.setError("账号不能为空");
				etPhone.requestFocus();
			} else if (TextUtils.isEmpty(password)) {
				etPassword.setError("密码不能为空");
				etPassword.requestFocus();
			}
			return false;
		}
	}

	/**
	 * The handler is a static nested class that holds the activity through a WeakReference, so
	 * queued messages do not keep a destroyed activity strongly reachable.
	 */
	static class LoginHandler extends Handler {

		WeakReference<LoginActivity> mWeakReference;

		public LoginHandler(LoginActivity activity) {
			mWeakReference = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity activity = mWeakReference.get();
			String err = null;
			switch (msg.what) {
			case LOGIN_SUCCESS:
				activity.loginHX();
				break;
			case LOGIN_FAIL:
			case LOGIN_HX_FAIL:
				ProgressDialogUtil.close();
				// On failure, only the stored login name and id are blanked; the other profile
				// keys written in login() remain.
				SharedPreferencesUtil.set("login_name", "");
				SharedPreferencesUtil.set("login_id", "");

				if (msg.obj != null)
					err = (String) msg.obj;

				// It falls back to the generic failure toast when msg.obj is null or empty, as
				// with an empty LOGIN_FAIL message.
				if (!TextUtils.isEmpty(err))
					ToastUtil.showToast(err);
				else
					ToastUtil.showToast("登陆失败");
				break;
			case LOGIN_HX_SUCCESS:
				ProgressDialogUtil.close();
				ToastUtil.showToast("登陆成功");
				// Closes this screen, starts MainActivity with the argument "aa", then posts three
				// EventType values for any EventBus subscribers.
				activity.finish();
				MainActivity.startMainActivity(activity,"aa");
				EventBus.getDefault().post(EventType.HEARD_BG_IMG);
				EventBus.getDefault().post(EventType.HEARD_IMG);
				EventBus.getDefault().post(EventType.UPDATE_INFO);
				break;
			}
		}
	}

}

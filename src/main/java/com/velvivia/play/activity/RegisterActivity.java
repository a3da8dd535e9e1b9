/*
 * A registration screen that takes a phone number, a password and a verification code. The code
 * button checks only that the phone field is filled, locks itself, starts a 60-second TimeCount
 * and posts to "user/user_send_code". The "完成" text in the action bar calls register(), which
 * checks all three fields and posts to "user/register". On a server "err" of 1, it opens the login
 * screen and finishes. TimeCount shares btnVerCode with the activity and unlocks it when the
 * countdown ends, whatever the server replied.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName RegisterActivity
 * @Description 注册
 */
public class RegisterActivity extends BaseActivity {
	/** 发送验证码 */
	TextView btnVerCode;
	/** 注册 */
	TextView btnRegister;
	/** 用户手机号 */
	EditText etUserName;
	/** 密码 */
	EditText etPsd;
	/** 验证码 */
	EditText etVerCode;
	/** 计时器 */
	private TimeCount time;

	/**
	 * Starts the screen with no extras; all inputs begin empty.
	 */
	public static void startRegisterActivity(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("注 册");
		// Hides the right frame layout and reuses the action bar's right text view as the submit
		// button.
		findViewById(R.id.actionbar_layout_fl_right).setVisibility(View.GONE);
		btnVerCode = (TextView) this.findViewById(R.id.register_btn_vercode);

		btnRegister = (TextView) this.findViewById(R.id.actionbar_layout_tv_right);
		btnRegister.setVisibility(View.VISIBLE);
		btnRegister.setText("完成");

		etUserName = (EditText) this.findViewById(R.id.register_et_userName);
		etPsd = (EditText) this.findViewById(R.id.register_et_psd);
		etVerCode = (EditText) this.findViewById(R.id.register_et_vercode);

		// 60000 ms total with 1000 ms ticks. One instance is created here and reused; each tap on
		// the code button calls start() on it again.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

		btnVerCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendVerificationCode();
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Nothing is routed here; both buttons get their own listeners in initView.
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 注册方法
	 */
	private void register() {
		// The inputs are trimmed, so text made only of spaces counts as empty.
		String phone = etUserName.getText().toString().trim();
		String psd = etPsd.getText().toString().trim();
		String ver = etVerCode.getText().toString().trim();
		// When a field fails, isValid has already set the error and the focus, and no request is
		// made.
		if (isValid(phone, psd, ver)) {
			ProgressDialogUtil.show(RegisterActivity.this, false);
			RequestParams params = new RequestParams();
			params.put("login_name", phone);
			params.put("login_pass", psd);
			params.put("authCode", ver);

			HttpUtil.getInstance().post("user/register", params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								switch (response.getInt("err")) {
								// Success sends the user to the login screen and removes this
								// screen from the back stack.
								case 1:
									ToastUtil.showToast(response.getString("errMsg"));
									ProgressDialogUtil.close();
									LoginActivity.startLoginActivity(RegisterActivity.this);
									RegisterActivity.this.finish();
									break;
								case 500:
									ProgressDialogUtil.close();
									FZZDialog.newInstance(RegisterActivity.this).show();
									break;
								default:
									ToastUtil.showToast(response.getString("errMsg"));
									ProgressDialogUtil.close();
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ProgressDialogUtil.close();
							}
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {

							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ProgressDialogUtil.close();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							ProgressDialogUtil.close();
						}
					});
		}
	}

	/**
	 * 验证输入框
	 * @param phone
	 * @return
	 *         boolean
	 */
	private boolean isValidPhone(String phone) {
		// Checks only that the field is non-empty; there is no format or length check on the
		// number.
		if (TextUtils.isEmpty(phone)) {
			etUserName.setError("信息不能为空");
			etUserName.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 验证输入框
	 * @param phone
	 * @param psd
	 * @param ver
	 * @return
	 *         boolean
	 */
	private boolean isValid(String phone, String psd, String ver) {
		// Checks run in order (phone, empty password, short password, code), and only the first
		// failure is marked. For example, a phone plus the password "abc12" stops at the length
		// check, even if the code is blank.
		if (TextUtils.isEmpty(phone)) {
			etUserName.setError("信息不能为空");
			etUserName.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(psd)) {
			etPsd.setError("密码不能为空");
			etPsd.requestFocus();
			return false;
		} else if (psd.length() < 6) {
			etPsd.setError("密码不能少于6位");
			etPsd.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(ver)) {
			etVerCode.setError("验证码不能为空");
			etVerCode.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 发送验证码并开始倒计时
	 */

	private void sendVerificationCode() {
		String phone = etUserName.getText().toString().trim();
		if(isValidPhone(phone)){
		// The button is locked before the request goes out, so repeated taps cannot send several
		// codes; the timer's onFinish unlocks it.
		btnVerCode.setClickable(false);
		time.start();// 开始计时
		RequestParams params = new RequestParams();
		params.put("login_name", phone);
		HttpUtil.getInstance().post("user/user_send_code", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Whatever the err value, errMsg is shown as a toast; a missing key is
							// only logged.
							switch (response.getInt("err")) {
							case 1:
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							case 2:
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							case 3:
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							case 4:
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							case 5:
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							default:
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// After the full 60 seconds the button reads "重新验证" and accepts taps again.
			btnVerCode.setText("重新验证");
			btnVerCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The lock is set again on every tick. The seconds shown come from integer division:
			// 59400 ms left gives "剩余 59 秒".
			btnVerCode.setClickable(false);
			btnVerCode.setText("剩余 " + millisUntilFinished / 1000 + " 秒");
		}
	}

}

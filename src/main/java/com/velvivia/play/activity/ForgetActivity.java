/*
 * Recovers a password in two steps. The user enters a login name and requests a code, then enters
 * the code and taps the action-bar finish button. sendVerificationCode posts the name to
 * user/user_send_code and starts a 60-second TimeCount, which keeps the code button disabled and
 * shows the remaining seconds. findPassword checks both fields and posts them to user/find_pass,
 * opening LoginActivity and finishing on success. The timer is created in initView and started
 * only from sendVerificationCode, so initView must run before any click.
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

public class ForgetActivity extends BaseActivity {

    TextView btnVerCode;
    EditText etVerCode;
    TextView btnFinish;
    EditText etUserName;

    /**
     * A single countdown shared by every code request, created in initView.
     */
    private TimeCount time;

    public static void startForgetActivity(Context context){
        Intent intent = new Intent(context, ForgetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle("找回密码");
        findViewById(R.id.actionbar_layout_fl_right).setVisibility(View.GONE);
        btnVerCode = (TextView) findViewById(R.id.register_btn_vercode);
        etVerCode = (EditText) findViewById(R.id.register_et_vercode);
        // The action bar's right-hand text view is made visible and reused as the finish button.
        btnFinish = (TextView) findViewById(R.id.actionbar_layout_tv_right);
        btnFinish.setVisibility(View.VISIBLE);
        btnFinish.setText("完成");
        etUserName = (EditText) findViewById(R.id.register_et_userName);

        // The total is 60000 ms with a tick every 1000 ms, so the label counts down through
        // roughly 60 whole seconds before onFinish re-enables the button.
        time = new TimeCount(60000, 1000);

        btnVerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerificationCode();
            }
        });
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPassword();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Both fields are trimmed before checking, so input made only of spaces counts as empty. The
     * progress dialog is shown before the post. It is closed on both failure overloads, on err 1,
     * on other codes and on parse errors; err 500 opens an FZZDialog instead.
     */
    private void findPassword() {
        String userName = etUserName.getText().toString().trim();
        String code = etVerCode.getText().toString().trim();

        if (isValid( userName, code)) {
            ProgressDialogUtil.show(this, false);

            RequestParams params = new RequestParams();
            params.put("login_name", userName);
            params.put("authCode", code);
            HttpUtil.getInstance().post("user/find_pass", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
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
                            case 1:
                                ToastUtil.showToast(result.getString("errMsg"));
                                ProgressDialogUtil.close();
                                // On success the user is sent to the login screen, and this screen
                                // finishes so Back does not return to it.
                                LoginActivity.startLoginActivity(ForgetActivity.this);
                                finish();
                                break;
                            case 500:
                                FZZDialog.newInstance(ForgetActivity.this).show();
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
        }
    }

    /**
     * Checks only that the field is non-empty, not its format. On failure it sets an error on
     * etUserName and moves focus there.
     */
    private boolean isValidPhone(String phone) {
        boolean isValid = true;

        if (TextUtils.isEmpty(phone)) {
            isValid = false;
            etUserName.setError("信息不能为空");
            etUserName.requestFocus();
        }

        return isValid;
    }

    /**
     * Checks the login name first and stops at the first empty field, so at most one field shows
     * an error. For example, if both are empty, only etUserName is flagged.
     */
    private boolean isValid(String phone, String code) {
        boolean isValid = true;

        if (TextUtils.isEmpty(phone)) {
            isValid = false;
            etUserName.setError("信息不能为空");
            etUserName.requestFocus();
        } else if (TextUtils.isEmpty(code)) {
            isValid = false;
            etVerCode.setError("验证码不能为空");
            etVerCode.requestFocus();
        }

        return isValid;
    }

    private void sendVerificationCode() {
        String userName = etUserName.getText().toString().trim();

        if (isValidPhone(userName)) {
            // Disabled before the request is sent. onTick keeps it disabled until onFinish, and
            // the countdown starts whatever the server answers.
            btnVerCode.setClickable(false);

            time.start();

            RequestParams params = new RequestParams();
            params.put("login_name", userName);

            HttpUtil.getInstance().post("user/user_send_code", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                    try {
                        // Codes 1 to 5 and every other value all show the server's errMsg the same
                        // way.
                        switch (result.getInt("err")) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                ToastUtil.showToast(result.getString("errMsg"));
                                break;
                            default:
                                ToastUtil.showToast(result.getString("errMsg"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, headers, result);
                }
            });
        }
    }

    /**
     * A non-static inner class, so its callbacks can reach the activity's btnVerCode field.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnVerCode.setText("重新验证");
            btnVerCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnVerCode.setClickable(false);
            // Integer division drops the remainder; for example, 59400 ms left is shown as 59.
            btnVerCode.setText("剩余 " + millisUntilFinished / 1000 + " 秒");
        }
    }
}

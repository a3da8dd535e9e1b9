/*
 * Lets a logged-in user change the login password from an old password, a new one and a repeat.
 * initView turns the action-bar text view into a done button that calls updatePassword. That
 * method trims the fields, runs isValid and only then posts them with MyApplication.loginId to
 * user/edit_pass under a progress dialog. When the reply's err is 1, the new password is also
 * saved under login_psd in shared preferences and the screen closes; any other err shows errMsg
 * and keeps the form. No text watcher filters the input here.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpPsdActivity extends BaseActivity {
    TextView btnDone;
    EditText etPsd;
    EditText etRePsd;
    EditText etOldPsd;

    /**
     * Opens this screen with no extras; the user id is taken from MyApplication when the form is
     * submitted.
     */
    public static void startUpPsdActivity(Context context) {
        Intent intent = new Intent(context, UpPsdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes first, since initView looks up every view in it.
        setContentView(R.layout.activity_update_psd);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("修改密码");
        // Hides the action bar's right frame and shows its text view, labelled 完成, as the submit
        // button.
        this.findViewById(R.id.actionbar_layout_fl_right).setVisibility(View.GONE);
        btnDone = (TextView) findViewById(R.id.actionbar_layout_tv_right);
        btnDone.setVisibility(View.VISIBLE);
        btnDone.setText("完成");

        etOldPsd = (EditText) findViewById(R.id.register_et_old_psd);
        etPsd = (EditText) findViewById(R.id.register_et_new_psd);
        etRePsd = (EditText) findViewById(R.id.register_et_repsd);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePassword();
            }
        });
    }

    /**
     * Matches no view id; the done button is handled by its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

        }
    }

    /**
     * 提交修改密码
     */
    private void updatePassword() {
        // The trimmed values are both checked and sent. newpsd is final because the anonymous
        // response handler below reads it after success.
        final String old = etOldPsd.getText().toString().trim();
        final String newpsd = etPsd.getText().toString().trim();
        String repsd = etRePsd.getText().toString().trim();

        if (isValid(old,newpsd, repsd)) {
            // Every response path below closes this dialog.
            ProgressDialogUtil.show(this, false);
            RequestParams params = new RequestParams();
            params.put("userId", MyApplication.loginId);
            params.put("old_pass", old);
            params.put("new_pass", newpsd);
            params.put("rep_new_pass", repsd);
            HttpUtil.getInstance().post("user/edit_pass", params,
                    new JsonHttpResponseHandler() {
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

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject result) {
                            try {
                                // err 1 means the change succeeded: the message is shown and
                                // login_psd is overwritten with newpsd before closing, so later
                                // reads of that preference get the new value. Other err values
                                // only show errMsg.
                                switch (result.getInt("err")) {
                                    case 1:
                                        ToastUtil.showToast(result.getString("errMsg"));
                                        SharedPreferencesUtil.set("login_psd",
                                                newpsd);
                                        ProgressDialogUtil.close();
                                        UpPsdActivity.this.finish();
                                        break;
                                    default:
                                        ToastUtil.showToast(result.getString("errMsg"));
                                        ProgressDialogUtil.close();
                                        break;
                                }
                            } catch (JSONException e) {
                                // A reply missing err or errMsg ends here, closing the dialog with
                                // no message.
                                e.printStackTrace();
                                ProgressDialogUtil.close();
                            }
                            super.onSuccess(statusCode, headers, result);
                        }
                    });
        }
    }

    /**
     * 验证参数
     */
    private boolean isValid(String old,String psd, String repsd) {
        // Stops at the first failing check, marking and focusing only that field. The old password
        // need only be non-empty; the new one and its repeat need at least 6 characters and must
        // be equal. Example: new abcdef and repeat abcdeg both pass the length checks and fail on
        // the final comparison.
        boolean valid = false;
        if (TextUtils.isEmpty(old)) {
            etOldPsd.setError("原始密码不能为空");
            etOldPsd.requestFocus();
        } else if (TextUtils.isEmpty(psd)) {
            etPsd.setError("新密码不能为空");
            etPsd.requestFocus();
        } else if (psd.length() < 6) {
            etPsd.setError("新密码不能少于6位");
            etPsd.requestFocus();
        } else if (TextUtils.isEmpty(repsd)) {
            etRePsd.setError("重复密码不能为空");
            etRePsd.requestFocus();
        } else if (repsd.length() < 6) {
            etRePsd.setError("重复密码不能少于6位");
            etRePsd.requestFocus();
        } else if (!(psd.equals(repsd))) {
            etRePsd.setError("两次密码不一致");
            etRePsd.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }
}

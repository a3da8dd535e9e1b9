/*
 * Lets a logged-in user change the payment password by entering the old password, a new one and a
 * repeat. initView wires the action-bar done button to register and attaches a watcher to each of
 * the three fields that cuts off any non-digit input just typed. register trims the fields and
 * runs isValid. Only when that passes does it show a progress dialog and post the three values
 * plus MyApplication.loginId to user/edit_pay_pass. The reply's err field decides the outcome: 1
 * shows the message and closes the screen, and any other value shows the message and keeps the
 * form open for another try.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpPayPsdActivity extends BaseActivity {
    /**
     * These views are looked up in initView and stay null until it runs.
     */
    TextView btnRegister;
    EditText etPsd;
    EditText etRePsd;
    EditText etOldPsd;

    /**
     * Starts this screen with no extras; the user id is read from MyApplication.loginId only when
     * the form is submitted.
     */
    public static void startUpPayPsdActivity(Context context) {
        Intent intent = new Intent(context, UpPayPsdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there reads from it.
        setContentView(R.layout.activity_update_paypsd);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("修改支付密码");
        // Hides the action bar's right frame and reuses its right text view, labelled 完成, as the
        // submit button.
        this.findViewById(R.id.actionbar_layout_fl_right).setVisibility(View.GONE);
        btnRegister = (TextView) findViewById(R.id.actionbar_layout_tv_right);
        btnRegister.setVisibility(View.VISIBLE);
        btnRegister.setText("完成");

        etOldPsd = (EditText) findViewById(R.id.register_et_old_psd);
        etPsd = (EditText) findViewById(R.id.register_et_new_psd);
        etRePsd = (EditText) findViewById(R.id.register_et_repsd);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // The same digit-only filter is repeated for all three fields; each watcher reads its own
        // field's text rather than the s argument.
        etOldPsd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start is where the change begins, so substring(start) is the new input plus
                // whatever follows it. Typing a after 12 gives start 2 and tail a, which fails the
                // check, so the field is reset to 12 and the cursor put back at 2. Deleting the 3
                // from 123 gives start 2 and an empty tail, which passes, so deletions are never
                // undone.
                String string = etOldPsd.getText().toString();
                String jiequ = string.substring(start);
                try {
                    // 输入了非数字时，截掉新输入的部分
                    if (!isNumeric(jiequ)) {
                        ToastUtil.showToast("请输入数字");
                        // setText re-enters this watcher with start 0 and the whole shortened
                        // text. Any exception from substring or setSelection is caught below, and
                        // the field is left as it is.
                        etOldPsd.setText(etOldPsd.getText().toString().trim().substring(0,
                                start));
                        etOldPsd.setSelection(start);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etPsd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = etPsd.getText().toString();
                String jiequ = string.substring(start);
                try {
                    // 输入了非数字时，截掉新输入的部分
                    if (!isNumeric(jiequ)) {
                        ToastUtil.showToast("请输入数字");
                        etPsd.setText(etPsd.getText().toString().trim().substring(0,
                                start));
                        etPsd.setSelection(start);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etRePsd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = etRePsd.getText().toString();
                String jiequ = string.substring(start);
                try {
                    // 输入了非数字时，截掉新输入的部分
                    if (!isNumeric(jiequ)) {
                        ToastUtil.showToast("请输入数字");
                        etRePsd.setText(etRePsd.getText().toString().trim().substring(0,
                                start));
                        etRePsd.setSelection(start);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 是否是数字
     *
     */
    public boolean isNumeric(String str) {
        // The pattern uses *, so it also matches the empty string, which is why an empty tail
        // after a deletion counts as numeric; 123 gives true and 12a gives false.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Matches no view id and does nothing; the done button has its own listener set in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

        }
    }

    /**
     * 提交修改支付密码
     */
    private void register() {
        // All three values are trimmed, so spaces around a password are neither checked nor sent.
        final String old = etOldPsd.getText().toString().trim();
        final String newpsd = etPsd.getText().toString().trim();
        String repsd = etRePsd.getText().toString().trim();

        if (isValid(old,newpsd, repsd)) {
            // Each response branch below closes this dialog again.
            ProgressDialogUtil.show(this, false);
            RequestParams params = new RequestParams();
            params.put("userId", MyApplication.loginId);
            params.put("old_pass", old);
            params.put("new_pass", newpsd);
            // The repeat is sent as well, after isValid has already checked that it equals the new
            // password.
            params.put("rep_new_pass", repsd);
            HttpUtil.getInstance().post("user/edit_pay_pass", params,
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
                                // err 1 is the success case: the server's message is shown and the
                                // screen closes. Any other value shows errMsg and leaves the form
                                // open for correction.
                                switch (result.getInt("err")) {
                                    case 1:
                                        ToastUtil.showToast(result.getString("errMsg"));
                                        ProgressDialogUtil.close();
                                        UpPayPsdActivity.this.finish();
                                        break;
                                    default:
                                        ToastUtil.showToast(result.getString("errMsg"));
                                        ProgressDialogUtil.close();
                                        break;
                                }
                            } catch (JSONException e) {
                                // A reply without err or errMsg lands here; the dialog still
                                // closes, but the user sees no message.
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
        // Checks run in this order and stop at the first failure, which sets an error on that one
        // field and focuses it, so only one error shows at a time. The old password is only
        // checked for being non-empty. Example: old 1234, new 12345 and repeat 12345 fail at the
        // length check on the new field, and the method returns false.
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

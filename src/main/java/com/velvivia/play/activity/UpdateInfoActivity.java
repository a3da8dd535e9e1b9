/*
 * Edits one profile field chosen by the status extra: 2 for name, 3 for phone and 5 for age, each
 * typed into one text field, and 4 for sex, picked with a radio group that replaces the text
 * field. The chosen value is kept in name, which the radio listener sets or the save click reads
 * from the text field. update then posts it with status, MyApplication.loginId and
 * MyApplication.type to user/edit_person_info. When err is 1, the matching shared preference and
 * MyApplication field are updated, an UPDATE_INFO event goes out on the default EventBus and the
 * screen closes. getIntentParams must run before initView, since initView branches on status.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.EventType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoActivity extends BaseActivity {
    private EditText edit;
    private RadioGroup mRadioGroup;
    /**
     * status is the field code from the intent; name holds the value to send, whichever field it
     * is, and starts empty.
     */
    private String status, name = "";
    private TextView btnSave;

    /**
     * A status outside 2 to 5 still opens the plain text field, but gets no hint and no local save
     * after success.
     */
    public static void startUpdateInfoActivity(Context context, String status) {
        Intent intent = new Intent(context, UpdateInfoActivity.class);
        intent.putExtra("status", status);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        getIntentParams();
        initView();
    }

    /**
     * Copies status only when the intent carries it; initView and the save click both read this
     * field.
     */
    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("status")) {
            this.status = intent.getStringExtra("status");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("修改信息");
        btnSave = (TextView) findViewById(R.id.update_btn_save);
        findViewById(R.id.actionbar_layout_fl_right).setVisibility(View.GONE);
        mRadioGroup = (RadioGroup) findViewById(R.id.sex_rg_rbs);
        edit = (EditText) findViewById(R.id.update_edit);

        // The hint and keyboard follow status: 3 gets the phone keypad, 5 the number keypad, and 2
        // keeps the layout's input type.
        if (status.equals("2")) {
            edit.setHint("请输入新的名字");
        }
        if (status.equals("3")) {
            edit.setHint("请输入新的电话");
            edit.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if (status.equals("5")) {
            edit.setHint("请输入新的年龄");
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (status.equals("4")) {
            mRadioGroup.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
            // name starts at 1, so saving without touching the group sends 1.
            name = "1";
            mRadioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        // 根据选中的按钮记录性别：1 男，2 女
                        public void onCheckedChanged(RadioGroup group,
                                                     int checkedId) {
                            switch (checkedId) {
                                case R.id.sex_rb_male:
                                    name = "1";
                                    break;
                                case R.id.sex_rb_famale:
                                    name = "2";
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For sex, name already holds the radio choice. For the other codes the value is
                // read now and trimmed, and an empty value stops the save with an error on the
                // field.
                if (!status.equals("4")) {
                    name = edit.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        edit.requestFocus();
                        edit.setError("信息不能为空");
                        return;
                    }
                }
                update();
            }

        });
    }

    private void update() {
        // Each response path below closes this dialog.
        ProgressDialogUtil.show(this, false);
        RequestParams params = new RequestParams();
        params.put("userId", MyApplication.loginId);
        params.put("type", MyApplication.type);
        params.put("status", status);
        params.put("name", name);
        HttpUtil.getInstance().post("user/edit_person_info", params,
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
                            // err 1 is success. The value is stored both in shared preferences and
                            // on MyApplication, so code reading either one sees it. A status
                            // outside 2 to 5 stores nothing but still posts the event and closes.
                            // Other err values show errMsg and keep the screen open.
                            switch (result.getInt("err")) {
                                case 1:
                                    if (status.equals("2")) {
                                        SharedPreferencesUtil.set("user_name",
                                                name);
                                        MyApplication.name = name;

                                    } else if (status.equals("3")) {
                                        SharedPreferencesUtil.set(
                                                "login_phone", name);
                                        MyApplication.phone = name;
                                    } else if (status.equals("4")) {
                                        SharedPreferencesUtil.set("login_sex",
                                                name);
                                        MyApplication.sex = name;
                                    } else if (status.equals("5")) {
                                        SharedPreferencesUtil.set("login_age",
                                                name);
                                        MyApplication.age = name;
                                    }
                                    // 发送信息已修改的事件
                                    EventBus.getDefault().post(
                                            EventType.UPDATE_INFO);
                                    ProgressDialogUtil.close();
                                    UpdateInfoActivity.this.finish();
                                    break;
                                default:
                                    ToastUtil.showToast(result
                                            .getString("errMsg"));
                                    ProgressDialogUtil.close();
                                    break;
                            }
                        } catch (JSONException e) {
                            // A reply missing err or errMsg ends here, and only the dialog closes.
                            e.printStackTrace();
                            ProgressDialogUtil.close();
                        }
                        super.onSuccess(statusCode, headers, result);
                    }
                });
    }

    /**
     * Empty; the save button and the radio group have their own listeners.
     */
    @Override
    public void onClick(View v) {
    }
}

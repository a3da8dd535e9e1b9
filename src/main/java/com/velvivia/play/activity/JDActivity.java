/*
 * Collects a non-empty scenic-spot name and returns it to the caller as the "name" extra with
 * RESULT_OK.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivia.play.R;

public class JDActivity extends BaseActivity {
    private TextView btnSave;
    private EditText etInput;

    public static void startJDActivity(Context context) {
        Intent intent = new Intent(context, JDActivity.class);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public static void startJDActivityForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, JDActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("添加景点名称");
        btnSave = (TextView) findViewById(R.id.update_btn_save);
        btnSave.setText("确定");
        etInput = (EditText) findViewById(R.id.update_edit);
        etInput.setHint("请输入景点名称");
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input of only spaces counts as empty. It gets an
                // inline error and no result is set.
                String name = etInput.getText().toString()
                        .trim();
                if (TextUtils.isEmpty(name)) {
                    etInput.requestFocus();
                    etInput.setError("景点不能为空");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    // The caller reads the name from the "name" extra. Started through
                    // startJDActivity, the result has no receiver.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}

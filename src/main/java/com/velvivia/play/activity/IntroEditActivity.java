/*
 * Edits a user's intro HTML in a RichEditorView and posts it to "user/person_edit_intro". Incoming
 * content is normalised so every img src carries the asset base URL exactly once, which lets the
 * editor load the images. On save, the base URL is stripped so relative paths go to the server.
 * That stripped HTML is then returned to the caller in a "content" extra with RESULT_OK before the
 * activity finishes.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.RichEditorView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroEditActivity extends BaseActivity {
    private RichEditorView mRichEditorView;
    private TextView tvSend;
    private String content = "";

    /**
     * Started this way, the saved content is still posted, but the returned result has no
     * receiver.
     */
    public static void startIntroEditActivity(Context context) {
        Intent intent = new Intent(context, IntroEditActivity.class);
        context.startActivity(intent);
    }

    /**
     * IntroActivity uses this entry point with its own request code and reads the "content" extra
     * back.
     */
    public static void startIntroEditActivityForResult(Activity context, int requestCode, String content) {
        Intent intent = new Intent(context, IntroEditActivity.class);
        intent.putExtra("content", content);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tactic_edit);
        getIntentParams();
        initView();
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent != null)
            if (intent.hasExtra("content")) {
                this.content = intent.getStringExtra("content");

                // Removing the base URL first keeps it from being doubled. For example, an img tag
                // whose src is the base URL plus "a.jpg" becomes src "a.jpg", and the next line
                // turns it back into the base URL plus "a.jpg". A tag with src "b.jpg" gets the
                // prefix only once.
                content = content.replace("http://assets.app.example/lv/", "");

                content = content.replace("<img src=\"", "<img src=\"http://assets.app.example/lv/");

                Log.i("aaavv", "dsadasdasdasd--" + content);
            }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("个人简介");
        mRichEditorView = (RichEditorView) findViewById(R.id.rich_editor_view);
        mRichEditorView.setHtml(content);
        tvSend = (TextView) findViewById(R.id.actionbar_layout_btn_right);
        tvSend.setText("完成");
        tvSend.setTextColor(Color.BLUE);
        tvSend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The HTML is read from the editor at click time, so edit() posts whatever is
                // currently shown.
                content = mRichEditorView.getHtml();
                edit();
            }
        });
    }

    private void edit() {
        // The dialog must be closed on every outcome. Each failure override and each branch of
        // onSuccess does so.
        ProgressDialogUtil.show(this, false);
        RequestParams params = new RequestParams();
        // The user id comes from MyApplication.loginId, not from the extra IntroActivity received.
        params.put("userId", MyApplication.loginId);
        // Removing every occurrence of the base URL leaves relative src values, for example
        // "a.jpg". This stripped form is what the server stores and what the caller gets back, and
        // IntroActivity prefixes it again when rendering.
        content = content.replace("http://assets.app.example/lv/", "");
        content = content.replace("<img src=\"http://assets.app.example/lv/", "<img src=\"");
        params.put("intro", content);

        HttpUtil.getInstance()
                .post(
                        "user/person_edit_intro",
                        params,
                        new JsonHttpResponseHandler() {

                            // Both failure variants only close the dialog. No message is shown and
                            // the activity stays open so the user can retry.
                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                ProgressDialogUtil.close();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                ProgressDialogUtil.close();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject responseObj) {
                                try {
                                    switch (responseObj.getInt("err")) {
                                        // On success the server message is shown, and the stripped
                                        // content goes back as the "content" result before
                                        // finishing.
                                        case 1/** 请求成功 */:
                                            ToastUtil.showToast(responseObj
                                                    .getString("errMsg"));
                                            ProgressDialogUtil.close();
                                            Intent intent = new Intent();
                                            intent.putExtra("content", content);
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                            break;
                                        default:
                                            // Any other err keeps the editor open with the
                                            // server's errMsg shown.
                                            ToastUtil.showToast(responseObj
                                                    .getString("errMsg"));
                                            ProgressDialogUtil.close();
                                            break;
                                    }
                                } catch (JSONException e) {
                                    // A reply without an err field still closes the dialog, so the
                                    // screen is not left blocked.
                                    e.printStackTrace();
                                    ProgressDialogUtil.close();
                                }
                                super.onSuccess(statusCode, headers, responseObj);
                            }
                        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the editor view, whatever its request code.
        mRichEditorView.onActivityResult(requestCode, resultCode, data);
    }
}

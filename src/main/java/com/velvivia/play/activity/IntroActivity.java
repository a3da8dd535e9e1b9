/*
 * Shows a user's intro as HTML in a WebView. It fetches the intro text and an auth image URL from
 * "user/person_intro" for the userId and type extras, fills placeholders in the "intro.html" asset
 * template and loads the result. When type is "1", an edit button opens IntroEditActivity for a
 * result. The returned content is rendered again with the image kept from the earlier fetch. When
 * both content and image are empty, an empty-state view replaces the WebView.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.velvivia.play.R;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends BaseActivity {
    private static final String TAG = "";
    private WebView wv;
    private String img = "";
    private String content = "";

    /**
     * Request code for the edit screen, matched again in onActivityResult.
     */
    private static final int INTRO_RESULT = 5005;
    private String userId = "";

    /**
     * Both "type" and "userId" extras must be present to override the defaults. Otherwise type
     * stays "1", which shows the edit button, and userId stays "".
     */
    private String type = "1";

    public static void startIntroActivity(Context context, String id, String type) {
        Intent intent = new Intent(context, IntroActivity.class);
        intent.putExtra("userId", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Order matters: getIntentParams sets type before initView checks it, and initView assigns
        // wv before getData's response can reach initWV.
        getIntentParams();
        initView();
        getData();
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent != null)
            if (intent.hasExtra("type") && intent.hasExtra("userId")) {
                type = intent.getStringExtra("type");
                userId = intent.getStringExtra("userId");
            }
    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("type", type);
        HttpUtil.getInstance().requestGetJson(
                "user/person_intro",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObj) {
                        try {
                            switch (responseObj.getInt("err")) {
                                case 1/** 请求成功 */:
                                    // Both values come from result.list. A missing key throws
                                    // JSONException, which is only printed, so nothing is
                                    // rendered.
                                    content = responseObj.getJSONObject("result").getJSONObject("list").getString("intro");
                                    img = responseObj.getJSONObject("result").getJSONObject("list").getString("auth_img");
                                    Log.i("aaavv", content);
                                    initWV(content, img);
                                    break;
                                // err 500 opens FZZDialog. Any other error code shows the server's
                                // errMsg as a toast.
                                case 500:
                                    FZZDialog.newInstance(IntroActivity.this).show();
                                    break;
                                default:
                                    ToastUtil.showToast(responseObj.getString("errMsg"));
                                    break;
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, false, TAG);
    }

    /**
     * Renders only when at least one of content and img is non-empty. It reads the template, swaps
     * the placeholders, and then prefixes every img src with the asset base URL. Content stored by
     * IntroEditActivity has relative image paths, so this prefixing makes them absolute.
     */
    protected void initWV(String content, String img) {
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(img)) {
            findViewById(R.id.order_iv_empty).setVisibility(View.VISIBLE);
            wv.setVisibility(View.GONE);
        } else {
            findViewById(R.id.order_iv_empty).setVisibility(View.GONE);
            wv.setVisibility(View.VISIBLE);

            String html = html2Str("intro.html");

            if (!TextUtils.isEmpty(img)) {
                // The img placeholder is filled first, so the final prefix replace covers the auth
                // image too. For example, img "a.jpg" becomes an img tag whose src is the base URL
                // followed by "a.jpg".
                html = html.replace("<!--img-->", "<img src=\"" + img + "\" >")
                        .replace("<!--content-->", content)
                        .replace("<img src=\"", "<img src=\"http://assets.app.example/lv/");
            } else {
                // With no image, the img placeholder stays in the page as an HTML comment, so
                // nothing is shown for it.
                html = html.replace("<!--content-->", content)
                        .replace("<img src=\"", "<img src=\"http://assets.app.example/lv/");
            }

            // A null base URL, so only the absolute src values added above resolve.
            wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle("个人简介");
        wv = (WebView) findViewById(R.id.intro_wv_intro);
        // Only type "1" gets the edit button, which passes the current content to the editor.
        // Other types hide the right action-bar button.
        if (type.equals("1")) {
            showRightBtn("编辑", 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntroEditActivity.startIntroEditActivityForResult(IntroActivity.this, INTRO_RESULT, content);
                }
            });
        } else {
            findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Reads the whole asset into a buffer sized by available() with a single read, then decodes it
     * as UTF-8 and trims it. An IOException is rethrown unchecked, which ends the activity with a
     * crash.
     */
    private String html2Str(String fileName) {
        String content = "";
        try {
            InputStream is = this.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            content = new String(buffer, "UTF-8");
            content = content.trim();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return content;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTRO_RESULT:
                // Only RESULT_OK with a "content" extra updates the page. Cancelling the editor
                // leaves the current view unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (data.hasExtra("content")) {
                        content = data.getStringExtra("content");
                        initWV(content, img);
                    }
                }
                break;
            default:
                break;
        }
    }
}

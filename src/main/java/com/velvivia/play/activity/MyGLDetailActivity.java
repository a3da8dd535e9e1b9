/*
 * Shows one strategy's content, chosen by the id passed in the launching Intent. In onCreate the
 * id is read first, then the WebView is found, and then getData requests the entry for that user
 * and strategy. On success the HTML in result.list.content is rewritten so that image sources
 * point to the server, and it is then rendered in the WebView.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的攻略详情
 */
public class MyGLDetailActivity extends BaseActivity {
    private static final String TAG = MyGLDetailActivity.class.getSimpleName();
    private WebView webView;
    /**
     * Stays empty when the Intent carries no id extra, and the request is still sent with that
     * empty value.
     */
    private String id = "";

    public static void startMyGLDetailActivity(Context context, String id) {
        Intent intent = new Intent(context, MyGLDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygl_detail);
        // The id must be read before getData, and webView must be assigned before a response can
        // call initInfo.
        getIntentParams();
        initView();
        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", MyApplication.loginId);
        params.put("strategyId", id);

        HttpUtil.getInstance().requestGetJson("strategy/person_strategy_info",
                params, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            // Only err 1 is treated as success. Every other code shows a generic
                            // load-failure toast.
                            switch (result.getInt("err")) {
                                case 1:
                                    JSONObject json = result
                                            .getJSONObject("result");
                                    JSONObject listJson = json.getJSONObject("list");
                                    String content = listJson.getString("content");
                                    // initInfo is only called if result, list and content are all
                                    // present. A missing key throws JSONException, which is caught
                                    // below and only logged.
                                    initInfo(content);
                                    break;
                                default:
                                    ToastUtil.showToast("加载失败");
                                    break;
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    // Network failures are not reported to the user on this screen.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }, false, TAG);
    }

    /**
     * Every occurrence of the opening img src quote gets the server prefix. For example, img
     * src="a.jpg" becomes img src= followed by the prefix and then a.jpg. Sources that are already
     * absolute are also prefixed.
     */
    protected void initInfo(String content) throws JSONException {
        // 图片地址补全为服务器上的绝对路径
        content = content.replace("<img src=\"", "<img src=\"http://media.example/lv/");
        // With a null base URL, the image links rewritten above are the only way images resolve.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    // 获取传过来的Intent中的参数
    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("id")) {
            id = intent.getStringExtra("id");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // The right action-bar button is not used on this screen, so it is hidden.
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
        setTitle("攻略详情");

        webView = (WebView) findViewById(R.id.gl_wv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}

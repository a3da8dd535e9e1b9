/*
 * Fetches the page named by the "method" extra as JSON and loads its "result" HTML into a WebView
 * with no base URL; when "err" is not 1 it shows "errMsg" or a fallback message. The request
 * carries TAG so onDestroy can cancel it by that tag.
 */
package com.velvivia.play.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Response;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a page of the backend (API + method, answered as HTML in "result") under a title.
 */
public class WebInfoActivity extends BaseActivity {
	/**
	 * Tag shared by the request and its cancellation.
	 */
	private static final String TAG = "WebInfoActivity";
	private WebView webView;

	public static void startWebInfoActivity(Activity activity, String title, String method) {
		Intent intent = new Intent(activity, WebInfoActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("method", method);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_info);
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		setTitle(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.web_info_wv);
		// The request carries no parameters beyond the method itself.
		HttpUtil.getInstance().requestGetJson(getIntent().getStringExtra("method"), new HashMap<String, String>(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("err") == 1) {
								webView.loadDataWithBaseURL(null, response.getString("result"), "text/html", "UTF-8", null);
							} else {
								// optString supplies the fallback text when "errMsg" is absent.
								ToastUtil.showToast(response.optString("errMsg", "加载失败，请稍后重试"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, false, TAG);
	}

	@Override
	protected void onDestroy() {
		HttpUtil.getInstance().cancelRequest(TAG);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
}

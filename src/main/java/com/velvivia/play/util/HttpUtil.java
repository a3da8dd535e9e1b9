/*
 * Sends HTTP requests to the API base through one shared instance holding two clients: a Volley
 * RequestQueue for tagged, optionally cached JSON GETs, and an AsyncHttpClient for get and post
 * with caller-supplied handlers. Every request method first writes a token parameter into the
 * caller's params, read from preferences under SP_KEY_LOGIN_TOKEN with an empty string as default.
 * The BBS variants build the same URL as the plain ones, since both helpers return API + method.
 * The short requestGetJson supplies an error listener that toasts by error type and closes the
 * shared progress dialog.
 */
package com.velvivia.play.util;

import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.velvivia.play.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {

	private static HttpUtil mInstance;
	private RequestQueue mRequestQueue;
	public static final String API = "http://api.example/lv/";

	public static final String APPLICATION_JSON = "application/json";
	public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
	public static final String IMAGE_JPEG = "image/jpeg";
	/**
	 * Created with the instance; the constructor sets its timeout to 10 * 1000 = 10000 ms.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();

	private HttpUtil() {
		client.setTimeout(10 * 1000);
		// The queue is built from the object MyApplication.getInstances() returns, so the first
		// getInstance call depends on it being available.
		mRequestQueue = Volley.newRequestQueue(MyApplication.getInstances());
	}

	public static HttpUtil getInstance() {
		if (mInstance == null) {
			mInstance = new HttpUtil();
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public void requestGetJson(String method, Map<String, String> params,
			Response.Listener<JSONObject> listener, boolean isCache, String tag) {
		// Branches are tested in order and the first match wins; Volley's ClientError extends
		// ServerError, so a 4xx response hits the ClientError branch and shows the network
		// message. Errors matching no branch show no toast, but the dialog is still closed.
		requestGetJson(method, params, listener, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof NetworkError) {
					ToastUtil.showToast("请检查网络链接");
				} else if (error instanceof ClientError) {
					ToastUtil.showToast("请检查网络链接");
				} else if (error instanceof ServerError) {
					ToastUtil.showToast("服务器错误");
				} else if (error instanceof AuthFailureError) {
					ToastUtil.showToast("授权失败");
				} else if (error instanceof ParseError) {
					ToastUtil.showToast("数据解析失败");
				} else if (error instanceof NoConnectionError) {
					ToastUtil.showToast("请检查网络链接");
				} else if (error instanceof TimeoutError) {
					ToastUtil.showToast("链接超时，请稍后重试");
				}
				ProgressDialogUtil.close();
			}
		}, isCache, tag);
	}

	public void requestGetJson(String method, Map<String, String> params,
			Response.Listener<JSONObject> listener, ErrorListener errorListener,
			boolean isCache, String tag) {
		String url = API + method;
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// Writes into the caller's map, replacing any existing token entry, so the map must accept
		// put; method "user" with {id=5} gives API + "user?id=5&token=...", with parameter order
		// set by the map's iteration.
		params.put("token", SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_TOKEN, ""));
		for (String key : params.keySet()) {
			builder.appendQueryParameter(key, params.get(key));
		}
		Log.d("test", url);
		// The null cast picks the JsonObjectRequest constructor whose body is a JSONObject, so the
		// GET is sent without a body.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				builder.toString(), (JSONObject) null, listener, errorListener);
		jsonObjectRequest.setShouldCache(isCache);
		// The tag lets cancelRequest drop every request issued with the same tag.
		jsonObjectRequest.setTag(tag);
		// Logs the base URL only; the query string built above is not included.
		Log.d("HttpUtil", url);
		mRequestQueue.add(jsonObjectRequest);

	}

	public void requestGetJsonBBS(String method, Map<String, String> params,
			Response.Listener<JSONObject> listener, ErrorListener errorListener,
			boolean isCache, String tag) {
		String url = API + method;
		Uri.Builder builder = Uri.parse(url).buildUpon();
		params.put("token", SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_TOKEN, ""));
		for (String key : params.keySet()) {
			builder.appendQueryParameter(key, params.get(key));
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				builder.toString(), (JSONObject) null, listener, errorListener);
		jsonObjectRequest.setShouldCache(isCache);
		jsonObjectRequest.setTag(tag);
		Log.d("HttpUtil", url);
		mRequestQueue.add(jsonObjectRequest);

	}

	/**
	 * Cancels queued or in-flight Volley requests whose tag equals the given one; AsyncHttpClient
	 * calls are not affected.
	 */
	public void cancelRequest(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	public void get(String method, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		// RequestParams.put replaces any token the caller had already set.
		params.put("token", SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_TOKEN, ""));
		client.get(getAbsoluteUrl(method), params, responseHandler);
	}

	public void getBBS(String method, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		params.put("token", SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_TOKEN, ""));
		client.get(getAbsoluteUrlBBS(method), params, responseHandler);
	}

	public void get(String method, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		params.put("token", SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_TOKEN, ""));
		client.get(getAbsoluteUrl(method), params, responseHandler);
	}

	public void getBBS(String method, RequestParams params,
					   AsyncHttpResponseHandler responseHandler) {
		params.put("token", SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_TOKEN, ""));
		client.get(getAbsoluteUrlBBS(method), params, responseHandler);
	}

	public void post(String method, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		params.put("token", SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_TOKEN, ""));
		client.post(getAbsoluteUrl(method), params, responseHandler);
	}

	public void postBBS(String method, RequestParams params,
						JsonHttpResponseHandler responseHandler) {
		params.put("token", SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_TOKEN, ""));
		client.post(getAbsoluteUrlBBS(method), params, responseHandler);
	}

	public void post(String method, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		params.put("token", SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_TOKEN, ""));
		client.post(getAbsoluteUrl(method), params, responseHandler);
	}

	public void postBBS(String method, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		params.put("token", SharedPreferencesUtil.get(Constant.SP_KEY_LOGIN_TOKEN, ""));
		client.post(getAbsoluteUrlBBS(method), params, responseHandler);
	}

	private String getAbsoluteUrl(String method) {
		return API + method;
	}

	private String getAbsoluteUrlBBS(String method) {
		return API + method;
	}
}

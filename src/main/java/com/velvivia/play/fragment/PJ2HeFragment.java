/*
 * Shows a paged list of PJ items for the logged-in user, fetched from "judge/judge_him_list", with
 * pull-to-refresh and load-more. Refresh and load callbacks from AutoListView call loadData, which
 * waits 700 ms on a background thread and then posts a message to handler. The handler either
 * resets the list and page or advances the page, then calls getData. getData parses the response's
 * "list" array with Gson and appends the items to the list that backs the adapter. The fragment
 * registers with EventBus when its view is created and unregisters in onDestroy.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.PJFragmentAdapter;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.PJ;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PJ2HeFragment extends BaseFragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private final String TAG = "OrderNewFragment";
	private PJFragmentAdapter adapter;
	private AutoListView lstv;
	/**
	 * Static, so the class holds one counter rather than one per fragment. The handler sets it to
	 * 1 on refresh and increments it before each load-more, and the failure paths step it back.
	 */
	private static int page = 1;
	private ImageView empty;
	/**
	 * The same instance is handed to the adapter in initView. getData appends to it and the
	 * handler clears it, so each change is followed by notifyDataSetChanged.
	 */
	private List<PJ> list = new ArrayList<PJ>();

	public static PJ2HeFragment newInstance() {
		return new PJ2HeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pj2he, container, false);
		if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
			EventBus.getDefault().register(this);
		}

		initView(view);
		initData();
		return view;
	}

	@Override
	protected void initView(View view) {
		lstv = (AutoListView) view.findViewById(R.id.lstv);
		adapter = new PJFragmentAdapter(mActivity, list, 0);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		empty = (ImageView) view.findViewById(R.id.order_iv_empty);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		}
	}

	/**
	 * The parameter shadows the static field, so the callbacks write the field through
	 * PJ2HeFragment.page and read the requested page from the parameter.
	 */
	private void getData(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("page", page + "");
		HttpUtil.getInstance().requestGetJson("judge/judge_him_list", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							switch (result.getInt("err")) {
							case 1://成功
								JSONObject js = result.getJSONObject("result");
								Gson gson = new Gson();
								List<PJ> items = gson.fromJson(js
										.getString("list"),
										new TypeToken<List<PJ>>() {
										}.getType());
								// A non-empty batch is appended, its size is reported to the list
								// view through setResultSize, and the empty image is hidden.
								if (items != null && items.size() != 0) {
									list.addAll(items);
									lstv.setResultSize(items.size());
									adapter.notifyDataSetChanged();
									empty.setVisibility(View.GONE);
								} else {
									// An empty batch shows a toast only after the first page.
									// setResultSize(0) still tells the list view that nothing more
									// arrived.
									if (page != 1) {
										ToastUtil.showToast("没有更多数据了");
									}
									lstv.setResultSize(0);
									adapter.notifyDataSetChanged();
								}
								break;
							case 500:
								ToastUtil.showToast(result.getString("errMsg"));
								break;
							default:
								if (page == 1) {
									ToastUtil.showToast("加载失败，请稍后重试");
								} else {
									ToastUtil.showToast("加载失败，请稍后重试");
								}
								// Undoes the increment done before the request. For example,
								// load-more raises page from 2 to 3 and the request fails, so page
								// returns to 2 and the next load asks for 3 again.
								if (page > 1) PJ2HeFragment.page = page - 1;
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
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast("加载失败，请稍后重试");
						if (page > 1) PJ2HeFragment.page = page - 1;
					}
				}, false, TAG);
	}

	private void initData() {
		loadData(0);
	}

	/**
	 * A what of 0 means refresh and 1 means load more. The sleep delays the message, and the
	 * message runs on the handler's thread rather than this background thread.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				list.clear();
				adapter.notifyDataSetChanged();
				// Resetting to 1 after clearing keeps the first request of a refresh starting from
				// the top.
				page = 1;
				getData(page);
				break;
			case 1:
				lstv.onLoadComplete();
				// The pre-increment sends the next page, so a counter at 1 requests page 2.
				getData(++page);
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
	}
}

/*
 * Lists the logged-in user's transaction details, page by page, from "user/transaction_details".
 * Refresh and load-more each wait 700 ms on a worker thread, then post code 0 or 1 to handler.
 * Code 0 clears the list and sets page to 1; code 1 increments page. Both then call getData(),
 * which appends the parsed JYMX items. Failed requests roll page back by one, and err 500 shows
 * FZZDialog instead.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.MoneyOrderAdapter;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.JYMX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyOrderActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private static final String TAG = MoneyOrderActivity.class.getSimpleName();
	private MoneyOrderAdapter mAdapter;
	private AutoListView lstv;
	private List<Object> list = new ArrayList<Object>();
	/**
	 * This static page counter belongs to this class alone and is shared by all of its instances.
	 */
	private static int page = 1;

	/**
	 * activity入口
	 */
	public static void startMoneyOrderActivity(Context context) {
		Intent it = new Intent(context, MoneyOrderActivity.class);
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_order);
		// initView() only sets the title; the list view and adapter are wired after it, and
		// initData() must come last because the handler uses both.
		initView();
		lstv = (AutoListView) findViewById(R.id.lstv);
		mAdapter = new MoneyOrderAdapter(this, list);
		lstv.setAdapter(mAdapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		initData();
	}

	public void getData(final int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", MyApplication.loginId);
		map.put("page", page + "");
		HttpUtil.getInstance().requestGetJson("user/transaction_details", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				try {
					int err = result.getInt("err");
					switch (err) {
					case 1:
						JSONObject obj = result.getJSONObject("result");
						Gson gson = new Gson();
						List<JYMX> allList = gson.fromJson(obj.getString("list"), new TypeToken<List<JYMX>>() {
						}.getType());
						if (allList != null && allList.size() != 0) {
							list.addAll(allList);
							lstv.setResultSize(allList.size());
							mAdapter.notifyDataSetChanged();
						} else {
							// On an empty page, setResultSize(0) is called only for page 1; later
							// pages show the "no more data" toast instead.
							if (page == 1) {
								lstv.setResultSize(0);
							} else
								ToastUtil.showToast("没有更多数据了");
							mAdapter.notifyDataSetChanged();
						}
						break;
					// err 500 shows FZZDialog and leaves page unchanged.
					case 500:
						FZZDialog.newInstance(MoneyOrderActivity.this).show();
						break;
					default:
						if (page == 1)
							ToastUtil.showToast("加载失败，请稍后重试");
						else ToastUtil.showToast("加载失败，请稍后重试");
						// Rolls page back so the next load-more repeats it; for example, if page 4
						// fails, page becomes 3 and load-more requests 4 again.
						if (page > 1) MoneyOrderActivity.page = page - 1;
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
				if (page > 1) MoneyOrderActivity.page = page - 1;
			}
		}, false, MoneyOrderActivity.class.getSimpleName());
	}

	// ======================刷新数据==========================//

	private void initData() {
		loadData(0);
	}

	/**
	 * The 700 ms pause runs off the main thread; the result is posted to handler, which runs on
	 * the main looper.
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
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A refresh ends the pull indicator, clears the list and restarts from page 1.
				lstv.onRefreshComplete();
				list.clear();
				mAdapter.notifyDataSetChanged();
				page = 1;
				getData(page);
				break;
			case 1:
				lstv.onLoadComplete();
				page++;
				getData(page);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initView() {
		super.initView();
		setTitle("交易明细");
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);

	}

}

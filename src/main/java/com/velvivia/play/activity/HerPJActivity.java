/*
 * Shows the reviews of one user: a summary with an overall star rating, a total count and one bar
 * per star level, above a paged list with pull-to-refresh and load-more. Refresh and load both go
 * through loadData, which waits 700 ms on a background thread and then posts a message to the
 * main-thread handler. The handler ends the list gesture, updates the static page counter and
 * calls getData. Each successful response redraws the summary via initPJ and appends that page's
 * entries to the list backing the adapter, and failures roll the counter back for pages after the
 * first.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.R;
import com.velvivia.play.adapter.PJFragmentAdapter;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.PJ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ta的评价
 */

public class HerPJActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener{

	private final String TAG = "HerPJActivity";

	private List<PJ> list = new ArrayList<PJ>();
	private PJFragmentAdapter adapter;
	private AutoListView lstv;

	/**
	 * Static, so it is shared by all instances; set to 1 on refresh, raised by one on load-more,
	 * and lowered again when a later page fails.
	 */
	private static int page = 1;

	private String userId = "";
	
	private TextView tvNum;// 共有多少条评价
	private RatingBar ratingBar;// 总体评价星级
	private ProgressBar xh_ProgressBar1;
	private ProgressBar xh_ProgressBar2;
	private ProgressBar xh_ProgressBar3;
	private ProgressBar xh_ProgressBar4;
	private ProgressBar xh_ProgressBar5;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;

	public static void startHerPJActivity(Context context,String userId) {
		Intent intent = new Intent(context, HerPJActivity.class);
		intent.putExtra("userId", userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pj2me);
		getIntentParams();
		initView();
		initData();
	}

	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("userId")) {
			userId = intent.getStringExtra("userId");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("对他的评价");
		lstv = (AutoListView) findViewById(R.id.lstv);
		// The adapter wraps this same list instance; getData and the handler change it in place
		// and then call notifyDataSetChanged.
		adapter = new PJFragmentAdapter(this, list, 1);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		// 初始化评价数据
		tvNum = (TextView) findViewById(R.id.pj2me_tv_num);// 共有多少条评价
		ratingBar = (RatingBar) findViewById(R.id.pj_ratingBar);// 总体评价星级
		ratingBar.setIsIndicator(true);
		// Pairs are bound in reverse order of their ids: tv1 and xh_ProgressBar1 use the
		// num5/ProgressBar05 views, and tv5 with xh_ProgressBar5 use num1/ProgressBar01. Each bar
		// has max 100, so it shows a percentage.
		tv1 = (TextView) findViewById(R.id.pj2me_tv_num5);
		xh_ProgressBar1 = (ProgressBar) findViewById(R.id.ProgressBar05);
		xh_ProgressBar1.setIndeterminate(false);
		xh_ProgressBar1.setMax(100);
		xh_ProgressBar1.setProgress(0);

		tv2 = (TextView) findViewById(R.id.pj2me_tv_num4);
		xh_ProgressBar2 = (ProgressBar) findViewById(R.id.ProgressBar04);
		xh_ProgressBar2.setIndeterminate(false);
		xh_ProgressBar2.setMax(100);
		xh_ProgressBar2.setProgress(0);

		tv3 = (TextView) findViewById(R.id.pj2me_tv_num3);
		xh_ProgressBar3 = (ProgressBar) findViewById(R.id.ProgressBar03);
		xh_ProgressBar3.setIndeterminate(false);
		xh_ProgressBar3.setMax(100);
		xh_ProgressBar3.setProgress(0);

		tv4 = (TextView) findViewById(R.id.pj2me_tv_num2);
		xh_ProgressBar4 = (ProgressBar) findViewById(R.id.ProgressBar02);
		xh_ProgressBar4.setIndeterminate(false);
		xh_ProgressBar4.setMax(100);
		xh_ProgressBar4.setProgress(0);

		tv5 = (TextView) findViewById(R.id.pj2me_tv_num1);
		xh_ProgressBar5 = (ProgressBar) findViewById(R.id.ProgressBar01);
		xh_ProgressBar5.setIndeterminate(false);
		xh_ProgressBar5.setMax(100);
		xh_ProgressBar5.setProgress(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * requestedPage is the page being fetched; 1 means the first page.
	 */
	private void getData(final int requestedPage) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// The static page field is sent, not requestedPage; the handler always passes page itself,
		// so the two match, and requestedPage only decides toasts and rollback.
		params.put("page", page + "");
		params.put("type", "2");
		HttpUtil.getInstance().requestGetJson("judge/judge_me_list", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							switch (response.getInt("err")) {
							case 1:
								JSONObject jo = response.getJSONObject("result");
								JSONObject pj = jo.getJSONObject("judge");
								// The summary is redrawn on every successful page, not only the
								// first.
								initPJ(pj);

								List<PJ> rList = new Gson().fromJson(
										jo.getString("list"),
										new TypeToken<List<PJ>>() {
										}.getType());
								// An empty page reports a result size of 0 to the list; the "no
								// more data" toast appears only past the first page, so an empty
								// first load is silent.
								if (rList == null || rList.size() == 0) {
									if (requestedPage != 1) {
										ToastUtil.showToast("没有更多数据了");
									}
									lstv.setResultSize(0);
									adapter.notifyDataSetChanged();
									return;
								}

								// Entries are appended; a refresh clears the list in the handler
								// before its request, so page 1 replaces the old content.
								list.addAll(rList);
								lstv.setResultSize(rList.size());
								adapter.notifyDataSetChanged();
								break;
							case 500:
								FZZDialog.newInstance(HerPJActivity.this).show();
								break;
							default:
								if (requestedPage == 1) {
									ToastUtil.showToast("加载失败，请稍后重试");
								} else {
									ToastUtil.showToast("加载失败，请稍后重试");
								}
								// Rolling back makes the next load-more ask for the same page
								// again: if page 3 fails, page becomes 2 and the next onLoad
								// raises it back to 3.
								if (requestedPage > 1) page = requestedPage - 1;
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
					public void onErrorResponse(VolleyError e) {
						ToastUtil.showToast("加载失败，请稍后重试");
						if (requestedPage > 1) page = requestedPage - 1;
					}
				}, false, TAG);
	}
	
	
	protected void initPJ(JSONObject jsonObject) {
		try {
			int num = jsonObject.getInt("pg_sum");

			// pg_sum is read as an int, so the stars show whole values only.
			ratingBar.setRating(num);
			int count = jsonObject.getInt("count");
			tvNum.setText("共有" + count + "条评价");

			int pg_one = jsonObject.getInt("pg_one");
			// The bar value is this level's share of count times 100, truncated by the cast: 3 of
			// 8 reviews gives 37.5, shown as 37.
			xh_ProgressBar1.setProgress((int) (((double) pg_one / (double) count) * 100));
			tv1.setText(pg_one + "");

			int pg_two = jsonObject.getInt("pg_two");
			xh_ProgressBar2.setProgress((int) (((double) pg_two / (double) count) * 100));
			tv2.setText(pg_two + "");

			int pg_three = jsonObject.getInt("pg_three");
			xh_ProgressBar3.setProgress((int) (((double) pg_three / (double) count) * 100));
			tv3.setText(pg_three + "");

			int pg_four = jsonObject.getInt("pg_four");
			xh_ProgressBar4.setProgress((int) (((double) pg_four / (double) count) * 100));
			tv4.setText(pg_four + "");

			int pg_five = jsonObject.getInt("pg_five");
			xh_ProgressBar5.setProgress((int) (((double) pg_five / (double) count) * 100));
			tv5.setText(pg_five + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		// The first load uses the refresh path (what 0), which clears the list and fetches page 1.
		loadData(0);
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and can touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 刷新
				// The list gesture is ended as soon as the request is sent, not when its data
				// arrives.
				lstv.onRefreshComplete();
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getData(page);
				break;
			case 1:// 加载更多
				lstv.onLoadComplete();
				page += 1;
				getData(page);
				break;
			default:
				break;
			}
		}
	};

	private void loadData(final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// An interrupt is only logged; the message is still sent afterwards.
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

	@Override
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
	}
}

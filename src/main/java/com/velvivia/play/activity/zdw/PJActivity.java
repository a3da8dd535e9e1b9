/*
 * Shows a user's received reviews as a paged list plus a rating summary of an overall star score,
 * a total count and one percentage bar per star level. Pull-to-refresh, load-more and the first
 * load all go through loadData, which waits on a worker thread and then posts a message to the
 * main-thread handler. The handler resets or advances the shared page counter and calls getData.
 * getData fetches one page over HTTP, appends it to the list the adapter reads, hands the "judge"
 * summary to initPJ, and steps the page back when a load fails.
 */
package com.velvivia.play.activity.zdw;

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
import com.velvivia.play.activity.BaseActivity;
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

/**
 * 
 * 我的评价
 * 
 */
public class PJActivity extends BaseActivity implements AutoListView.OnRefreshListener ,AutoListView.OnLoadListener{

	private ProgressBar xh_ProgressBar5;

	private TextView tv5;

	private ProgressBar xh_ProgressBar4;

	private TextView tv4;

	private ProgressBar xh_ProgressBar3;

	private TextView tv3;

	private ProgressBar xh_ProgressBar2;

	private TextView tv2;

	private ProgressBar xh_ProgressBar1;

	private TextView tv1;

	private RatingBar ratingBar;

	private TextView tvNum;

	private AutoListView lstv;



	private final String TAG = "PJ2MeFragment";
	
	


	/**
	 * The adapter holds this same list, so each change must be followed by notifyDataSetChanged.
	 */
	private List<PJ> list = new ArrayList<PJ>();
	private PJFragmentAdapter adapter;
	
	/**
	 * Static, so every instance of this activity shares one page counter; getData's failure paths
	 * write it back through the class name.
	 */
	private static int page = 1;
	private String userId;




	@Override
	public void onClick(View v) {
		
	}

	
	/**
	 * initData runs before initViews and before userId is read. This works because the handler is
	 * created on the main thread and handles its message only after the 700 ms delay, once
	 * onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pj2me);
		initData();
		initViews();
		Intent intent = getIntent();
		if(intent.hasExtra("userId")){
			userId = intent.getStringExtra("userId");
		}
	}

	
	/**
	 * Launches this screen for the given user; onCreate reads the "userId" extra.
	 */
	public static void startPJActivity(Context ctx,String userId) {
		Intent intent = new Intent(ctx, PJActivity.class);
		intent.putExtra("userId", userId);
		ctx.startActivity(intent);
	}

	
	/**
	 * 初始化控件属性
	 **/
	protected void initViews() {
		findViewById(R.id.actionbar_layout_btn_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		lstv = (AutoListView) findViewById(R.id.lstv);
		adapter = new PJFragmentAdapter(mActivity, list, 1);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		
		tvNum = (TextView) findViewById(R.id.pj2me_tv_num);
		ratingBar = (RatingBar) findViewById(R.id.pj_ratingBar);
		// Indicator mode makes the bar display-only, so touches do not change the rating.
		ratingBar.setIsIndicator(true);
		
		tv1 = (TextView) findViewById(R.id.pj2me_tv_num1);
		xh_ProgressBar1 = (ProgressBar) findViewById(R.id.ProgressBar05);
		xh_ProgressBar1.setIndeterminate(false);
		// Each bar runs from 0 to 100 because initPJ fills it with a percentage of the total
		// count.
		xh_ProgressBar1.setMax(100);
		xh_ProgressBar1.setProgress(0);

		tv2 = (TextView) findViewById(R.id.pj2me_tv_num2);
		xh_ProgressBar2 = (ProgressBar) findViewById(R.id.ProgressBar04);
		xh_ProgressBar2.setIndeterminate(false);
		xh_ProgressBar2.setMax(100);
		xh_ProgressBar2.setProgress(0);

		tv3 = (TextView) findViewById(R.id.pj2me_tv_num3);
		xh_ProgressBar3 = (ProgressBar) findViewById(R.id.ProgressBar03);
		xh_ProgressBar3.setIndeterminate(false);
		xh_ProgressBar3.setMax(100);
		xh_ProgressBar3.setProgress(0);

		tv4 = (TextView) findViewById(R.id.pj2me_tv_num4);
		xh_ProgressBar4 = (ProgressBar) findViewById(R.id.ProgressBar02);
		xh_ProgressBar4.setIndeterminate(false);
		xh_ProgressBar4.setMax(100);
		xh_ProgressBar4.setProgress(0);

		tv5 = (TextView) findViewById(R.id.pj2me_tv_num5);
		xh_ProgressBar5 = (ProgressBar) findViewById(R.id.ProgressBar01);
		xh_ProgressBar5.setIndeterminate(false);
		xh_ProgressBar5.setMax(100);
		xh_ProgressBar5.setProgress(0);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus的接收通知
	 * 
	 * @param type
	 */
	public void onEventMainThread(EventType type) {
		// There are no cases, so every event is ignored.
		switch (type) {
		default:
			break;
		}
	}
	
	
	/**
	 * Requests page `page` of the reviews with type "2". The `page` used inside the listeners is
	 * this parameter; the static field is only written on failure.
	 */
	private void getData(int page,String userId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",userId);
		params.put("page",page+"");
		params.put("type","2");
		HttpUtil.getInstance().requestGetJson("judge/judge_me_list", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						try {
							int err = result.getInt("err");
							switch (err) {
							case 1:
								JSONObject res = result.getJSONObject("result");
								List<PJ> pjs = new Gson().fromJson(res.getString("list"), new TypeToken<List<PJ>>() {}.getType());
								
								// An empty page tells AutoListView there are no more results by
								// passing a size of 0.
								if(pjs==null || pjs.size()==0){
									if(page==1){
										ToastUtil.showToast("没有数据了");
									}else{
										ToastUtil.showToast("没有更多数据了");
									}
									lstv.setResultSize(0);
									adapter.notifyDataSetChanged();
								}else{
									list.addAll(pjs);
									lstv.setResultSize(pjs.size());
									adapter.notifyDataSetChanged();
								}
								
								// The summary is read on every successful page, so it is refreshed
								// even when paging.
								JSONObject judgeJsonObject = res.getJSONObject("judge");
								initPJ(judgeJsonObject);
								break;
							case 500:
								ToastUtil.showToast(result.getString("errMsg"));
								break;
								
							default:
								if(page==1){
									ToastUtil.showToast("加载失败，请稍后重试");
								}else{
									ToastUtil.showToast("加载失败，请稍后重试");
									
								}
								// Any other error code moves the counter back, so the next
								// load-more asks for the same page again. A parse exception only
								// prints and leaves the counter advanced.
								if (page > 1) PJActivity.page = page - 1;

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
							// A network failure rolls the counter back the same way; page 1 is
							// never decremented.
							if (page > 1) PJActivity.page = page - 1;
						}
					}, false, TAG);
	}

	/**
	 * 初始化评论信息
	 */
	protected void initPJ(JSONObject jsonObject) {
		try {

			int pg_sum = jsonObject.getInt("pg_sum");
			ratingBar.setRating(pg_sum);
			int count = jsonObject.getInt("count");
			tvNum.setText("共有"+count+"条评价");
			int pg_one = jsonObject.getInt("pg_one");
			// Star share as a percentage, truncated. For example, pg_one 5 with count 20 gives
			// 5/20.0*100 = 25. If count is 0 and pg_one is 0, 0/0.0 is NaN and the int cast yields
			// 0.
			xh_ProgressBar1.setProgress((int) ((pg_one / (double) count) * 100));
			int pg_two = jsonObject.getInt("pg_two");
			xh_ProgressBar2.setProgress((int) ((pg_two / (double) count) * 100));
			int pg_three = jsonObject.getInt("pg_three");
			xh_ProgressBar3
					.setProgress((int) ((pg_three / (double) count) * 100));
			int pg_four = jsonObject.getInt("pg_four");
			xh_ProgressBar4
					.setProgress((int) ((pg_four / (double) count) * 100));
			int pg_five = jsonObject.getInt("pg_five");
			xh_ProgressBar5
					.setProgress((int) ((pg_five / (double) count) * 100));

			// Labels are filled in reverse: tv1 shows the five-star count and tv5 the one-star
			// count.
			tv1.setText("" + pg_five);
			tv2.setText("" + pg_four);
			tv3.setText("" + pg_three);
			tv4.setText("" + pg_two);
			tv5.setText("" + pg_one);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	
	private void initData(){
		loadData(0);
	}

	/**
	 * Waits 700 ms off the main thread, then posts `what` (0 refresh, 1 load more) to the handler,
	 * which runs on the main thread.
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
	
	//0代表下拉刷新，1代表上拉加载更多
		private Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0://下拉刷新
						// The refresh indicator is closed right away, before the request returns.
						// The list is cleared first so page 1 replaces rather than appends.
						lstv.onRefreshComplete();
						list.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						getData(page,userId);
						break;
					case 1://上拉加载更多
						lstv.onLoadComplete();
						// The counter is advanced before the request; getData's failure paths undo
						// this.
						page++;
						getData(page,userId);
						break;
				}
			};
		};
		
		@Override
		public void onRefresh() {
			// Refresh and load-more both reuse the delayed message path.
			loadData(0);
		}

		@Override
		public void onLoad() {
			loadData(1);
		}

}

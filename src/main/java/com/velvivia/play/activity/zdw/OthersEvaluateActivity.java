/*
 * Shows the evaluations left for the user whose id comes in the glUserId extra: a paged
 * AutoListView plus a summary of a star rating and five per-score bars. Every load goes through
 * loadData, which waits 700 ms on a background thread and then posts to handler; message 0 clears
 * the list and fetches page 1, and message 1 fetches the next page. getData appends each page from
 * judge/judge_me_list and, after each successful page, redraws the summary through initPJ. The
 * page counter is static, so it is shared by all instances.
 */
package com.velvivia.play.activity.zdw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
 * 他人评论
 */
public class OthersEvaluateActivity extends Activity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener {

	private final String TAG = "OrderNewFragment";
	private AutoListView lstv;

	private ImageView empty;
	private PJFragmentAdapter adapter;
	/**
	 * Last page requested. The handler pre-increments it, and getData steps it back by one when a
	 * later page fails.
	 */
	private static int page = 1;
	/**
	 * Same list object the adapter reads; getData appends to it and only the handler's refresh
	 * branch empties it.
	 */
	private List<PJ> list = new ArrayList<PJ>();

	private String glUserId;
	private TextView tvNum;

	private RatingBar ratingBar;
	private TextView tv1,tv2,tv3,tv4,tv5;
	private ProgressBar xh_ProgressBar1,xh_ProgressBar2,xh_ProgressBar3,xh_ProgressBar4,xh_ProgressBar5;

	public static void startOthersEvaluateActivity(Context context,String glUserId){
		Intent intent= new Intent(context,OthersEvaluateActivity.class);
		intent.putExtra("glUserId", glUserId);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_other_assess);

		// Null when the extra is absent.
		glUserId = getIntent().getStringExtra("glUserId");

		initView();
		// initData must follow initView because the delayed handler message uses lstv and adapter.
		initData();
	}


	protected void initView() {
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		findViewById(R.id.actionbar_layout_btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lstv = (AutoListView)findViewById(R.id.lstv);
		adapter = new PJFragmentAdapter(this,list, 1);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);

		tvNum = (TextView) findViewById(R.id.pj2me_tv_num);
		ratingBar = (RatingBar) findViewById(R.id.pj_ratingBar);
		ratingBar.setIsIndicator(true);

		tv1 = (TextView)findViewById(R.id.pj2me_tv_num1);
		xh_ProgressBar1 = (ProgressBar) findViewById(R.id.ProgressBar05);
		// Each bar is a percentage out of 100 filled by initPJ; xh_ProgressBar1 is bound to
		// ProgressBar05, and the rest follow in reverse id order.
		xh_ProgressBar1.setIndeterminate(false);
		xh_ProgressBar1.setMax(100);
		xh_ProgressBar1.setProgress(0);

		tv2 = (TextView)findViewById(R.id.pj2me_tv_num2);
		xh_ProgressBar2 = (ProgressBar) findViewById(R.id.ProgressBar04);
		xh_ProgressBar2.setIndeterminate(false);
		xh_ProgressBar2.setMax(100);
		xh_ProgressBar2.setProgress(0);

		tv3 = (TextView)findViewById(R.id.pj2me_tv_num3);
		xh_ProgressBar3 = (ProgressBar) findViewById(R.id.ProgressBar03);
		xh_ProgressBar3.setIndeterminate(false);
		xh_ProgressBar3.setMax(100);
		xh_ProgressBar3.setProgress(0);

		tv4 = (TextView)findViewById(R.id.pj2me_tv_num4);
		xh_ProgressBar4 = (ProgressBar) findViewById(R.id.ProgressBar02);
		xh_ProgressBar4.setIndeterminate(false);
		xh_ProgressBar4.setMax(100);
		xh_ProgressBar4.setProgress(0);

		tv5 = (TextView)findViewById(R.id.pj2me_tv_num5);
		xh_ProgressBar5 = (ProgressBar) findViewById(R.id.ProgressBar01);
		xh_ProgressBar5.setIndeterminate(false);
		xh_ProgressBar5.setMax(100);
		xh_ProgressBar5.setProgress(0);
	}

	/**
	 * The parameter page shadows the static field, so the field is written as
	 * OthersEvaluateActivity.page below.
	 */
	private void getData(final int page) { //PJ me
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", glUserId);
		params.put("page", page + "");
		params.put("type", "2");

		HttpUtil.getInstance().requestGetJson("judge/judge_me_list", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				try {
					switch (result.getInt("err")) {
					case 1:
						JSONObject json = result.getJSONObject("result");
						List<PJ> pageItems = new Gson().fromJson(json.getString("list"), new TypeToken<List<PJ>>() {
						}.getType());
						// An empty page still reports a result size of 0 to the list view and then
						// goes on to refresh the summary.
						if ((pageItems == null) || (pageItems.size() == 0)) { //没数据了
							if(page == 1){
								ToastUtil.showToast("没有数据了");
							}else{
								ToastUtil.showToast("没有更多数据了");
							}

							lstv.setResultSize(0);
							adapter.notifyDataSetChanged();
						} else {
							list.addAll(pageItems);
							lstv.setResultSize(pageItems.size());
							adapter.notifyDataSetChanged();
						}

						// The summary is read after the list is updated, so a missing judge object
						// throws a JSONException that is only logged, and the new rows stay.
						JSONObject pj = json.getJSONObject("judge");
						initPJ(pj);
						break;
					case 500:
						FZZDialog.newInstance(OthersEvaluateActivity.this).show();
						break;
					default:
						if (page == 1) {
							ToastUtil.showToast("加载失败，请稍后重试");
						} else {
							ToastUtil.showToast("加载失败，请稍后重试");
						}
						// Undo the handler's pre-increment so the same page is requested next
						// time: if page 3 fails the field becomes 2, and the next onLoad asks for
						// 3 again. Page 1 is never stepped back.
						if (page > 1) OthersEvaluateActivity.page = page - 1;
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
				// Same rollback for network or HTTP failures.
				if (page > 1) OthersEvaluateActivity.page = page - 1;
			}
		}, false, TAG);
	}

	/**
	 * Each bar shows its score's share of count as a truncated percentage: pg_one = 3 with count =
	 * 8 gives 37.5, cast to 37. With count 0 and a score of 0 the division is 0/0 = NaN, which the
	 * int cast turns into 0. The labels take the counts in reverse order: tv1 shows pg_five and
	 * tv5 shows pg_one.
	 */
	protected void initPJ(JSONObject pj){
		try {
			int pg_sum = pj.getInt("pg_sum");
			// pg_sum is read as an int, so the rating bar only shows whole stars.
			ratingBar.setRating(pg_sum);

			int count = pj.getInt("count");
			tvNum.setText("共有"+count+"条评价");
			int pg_one = pj.getInt("pg_one");
			xh_ProgressBar1.setProgress((int)((((double)pg_one)/count)*100));

			int pg_two = pj.getInt("pg_two");
			xh_ProgressBar2.setProgress((int)((((double)pg_two)/count)*100));
			int pg_three = pj.getInt("pg_three");
			xh_ProgressBar3.setProgress((int)((((double)pg_three)/count)*100));
			int pg_four = pj.getInt("pg_four");
			xh_ProgressBar4.setProgress((int)((((double)pg_four)/count)*100));
			int pg_five = pj.getInt("pg_five");
			xh_ProgressBar5.setProgress((int)((((double)pg_five)/count)*100));

			tv1.setText(pg_five+"");
			tv2.setText(pg_four+"");
			tv3.setText(pg_three+"");
			tv4.setText(pg_two+"");
			tv5.setText(pg_one+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		loadData(0);
	}

	// 延迟后通知handler：0 刷新，1 加载下一页
	private void loadData(final int what) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// If the sleep is interrupted, the stack trace is logged and the message is
					// still sent, only sooner.
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// obtainMessage takes a pooled Message already targeted at handler.
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so handleMessage runs on the main thread, where the list view and adapter may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The refresh indicator is closed and the rows are cleared and redrawn before the
				// request starts, so old rows disappear even if the reload fails.
				lstv.onRefreshComplete();
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getData(page);
				break;
			case 1:
				lstv.onLoadComplete();
				// Pre-increment: after pages 1 and 2, this requests page 3.
				getData(++page);
				break;
			default:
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

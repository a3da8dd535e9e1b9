/*
 * Shows the logged-in user's collected items as a paged list and opens a detail screen when an
 * item is tapped. Pull-to-refresh and load-more both go through loadData, which waits 700 ms on a
 * worker thread and then posts a message to the handler. The handler either clears the list and
 * fetches page 1, or fetches the next page. getData appends each page's parsed Home entries to the
 * list the adapter displays, and moves the page counter back when a later page fails.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.CollectAdapter;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.Home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private static final String TAG = "CollectActivity";
	private AutoListView lstv;
	private CollectAdapter adapter;
	/**
	 * Static, so the value is shared by every instance of this screen; the refresh branch of the
	 * handler resets it to 1 before fetching.
	 */
	private static int page = 1;
	private List<Home> list = new ArrayList<Home>();
	private ImageView empty;
	/**
	 * Created along with the activity, so messages posted from the worker thread in loadData are
	 * handled on the UI thread, where the list and adapter may be changed.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Refresh: ends the refresh indicator and empties the list before fetching page 1, so
			// old rows are not mixed with the new first page.
			case 0:
				lstv.onRefreshComplete();
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getData(page);
				break;
			// Load more: pre-increments, so a list showing page 2 asks for page 3; the failure
			// paths in getData undo this increment.
			case 1:
				lstv.onLoadComplete();
				getData(++page);
				break;
			}
		}
	};
	public static void startCollectActivity(Context context) {
		Intent intent = new Intent(context, CollectActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initView();
		
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.INVISIBLE);
		lstv =(AutoListView) findViewById(R.id.lstv);
		adapter = new CollectAdapter(this,list);
		lstv.setAdapter(adapter);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shifts the clicked position down by one before indexing the list, so position 1
				// opens the first entry.
				GLDetailActivity.startGLDetailActivity(CollectActivity.this, list.get(position-1).getStrategyId());
			}
		});
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		empty = (ImageView) findViewById(R.id.order_iv_empty);
		initData();
	}
	/**
	 * The parameter shadows the static field, so the request always uses the page it was called
	 * with. The field is written back only on failure above page 1: if load-more moves the field
	 * from 2 to 3 and the request fails, the field returns to 2 and the next load retries page 3.
	 */
	public void getData(final int page){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("page", page + "");
		HttpUtil.getInstance().requestGetJson("user/collection_list", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						try {
							int err = result.getInt("err");
							switch (err) {
							case 1:
								JSONObject jresult = result.getJSONObject("result");
								Gson gson = new Gson();
								List<Home> requires = gson
										.fromJson(
												jresult.getString("list"),
												new TypeToken<List<Home>>() {
												}.getType());
								// An empty or missing list reports zero results to the list view;
								// the "no more data" toast appears only for later pages, and the
								// empty image is left as it was.
								if(requires == null || requires.size() == 0){
									if(page != 1){
										ToastUtil.showToast("没有更多数据了");
									}
									lstv.setResultSize(0);
								}else{
									
									list.addAll(requires);
									lstv.setResultSize(requires.size());
									empty.setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();
								break;
							// Error code 500 opens FZZDialog instead of showing a toast.
							case 500:
								FZZDialog.newInstance(CollectActivity.this).show();
								break;
							default:
								if(page == 1){

									ToastUtil.showToast("加载失败，请稍后重试");
								}else {
									ToastUtil.showToast("加载失败，请稍后重试");
								}
								if (page > 1) CollectActivity.page = page - 1;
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
						if (page > 1) CollectActivity.page = page - 1;
					}
				}, false, TAG);
	}
	/**
	 * Goes through the same delayed refresh path as pull-to-refresh, so the first load also clears
	 * the list and resets the page to 1.
	 */
	private void initData(){
		loadData(0);
	}
	/**
	 * Sleeps off the UI thread and then hands the given code to the handler, which does the fetch
	 * on the UI thread. The value 0 means refresh and 1 means load more.
	 */
	private void loadData(final int what) {
        new Thread(new Runnable() {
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
	@Override
	protected void initView() {
		super.initView();
		setTitle("收  藏");
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

}

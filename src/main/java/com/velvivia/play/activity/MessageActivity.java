/*
 * Shows a paged list of replies for one order. Pull-to-refresh and load-more both go through
 * loadData(), which waits 700 ms on a worker thread and then posts code 0 or 1 to handler. The
 * handler either resets page to 1 after clearing the list or increments page, then calls
 * getData(), which fetches "news/new_reply_list" and appends the parsed XX items. A failed page
 * request rolls page back so that the next load-more retries it. Tapping an item opens a screen
 * chosen by type.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.MessageOrderListAdapter;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.XX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private final static String TAG = MessageActivity.class.getSimpleName();
	private AutoListView lstv;
	private List<Object> list = new ArrayList<Object>();
	private MessageOrderListAdapter adapter;
	/**
	 * page is static, so every MessageActivity instance shares it and it outlives a single screen;
	 * a refresh resets it to 1.
	 */
	private static int page = 1;
	/**
	 * These defaults apply when the activity is launched without both extras.
	 */
	private String orderId = "";
	private String type = "1";
	/**
	 * activity入口
	 */
	public static void startMessageActivity(Context context,String orderId,String type) {
		Intent it = new Intent(context, MessageActivity.class);
		it.putExtra("orderId", orderId);
		it.putExtra("type", type);
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xx);
		getIntentParams();
		initView();

	}

	private void getIntentParams() {
		Intent intent = getIntent();
		// Both extras must be present; if either is missing, orderId stays "" and type stays "1".
		if (null != intent && intent.hasExtra("orderId") && intent.hasExtra("type")) {
			orderId = intent.getStringExtra("orderId");
			type = intent.getStringExtra("type");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("消息");
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		lstv = (AutoListView) findViewById(R.id.lstv);
		adapter = new MessageOrderListAdapter(this, list) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The cast holds because getData() adds only XX items to list.
				final XX xx = (XX) list.get(position);
				view.findViewById(R.id.xx_item_img).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IntroActivity.startIntroActivity(MessageActivity.this, xx.getUserId(), "2");
					}
				});

				view.findViewById(R.id.xx_item_all).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The target depends on type: "1" opens HFLvYouActivity with the fixed
						// value 5, "2" opens DisplayPayZhengActivity, and any other value opens
						// DisplayPayPiaoActivity. Each receives the tapped item's reply id, image
						// and name.
						if(type.equals("1")){
							HFLvYouActivity.startHFLvYouActivity(MessageActivity.this,xx.getReplyId() , 5, xx.getImg(), xx.getName());
						}else if(type.equals("2")){
							DisplayPayZhengActivity.startDisplayPayZhengActivity(MessageActivity.this,xx.getReplyId() , xx.getImg(), xx.getName());
						}
						else{
							DisplayPayPiaoActivity.startDisplayPayPiaoActivity(MessageActivity.this, xx.getReplyId() , xx.getImg(), xx.getName());
						}
						
					}
				});
				return view;
			}
		};
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		initData();
	}

	@Override
	public void onClick(View arg0) {

	}

	private void initData() {
		loadData(0);
	}

	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The delay runs on a worker thread; the message is handled on the handler's
					// looper, which is the main thread because the handler is created while the
					// activity is constructed.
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

	/**
	 * Code 0 means refresh and code 1 means load the next page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				// A refresh empties the list and resets page before fetching, so page 1 replaces
				// the contents. A load-more increments page and appends; for example, after pages
				// 1 and 2, the next load-more asks for page 3.
				list.clear();
				adapter.notifyDataSetChanged();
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
	public void onRefresh() {
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	public void getData(final int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", MyApplication.loginId);
		map.put("orderId", orderId);
		// The page parameter shadows the static field. The request is scoped to the logged-in user
		// and to this activity's orderId.
		map.put("page", page + "");
		HttpUtil.getInstance().requestGetJson("news/new_reply_list", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject result) {
				try {
					int err = result.getInt("err");
					switch (err) {
					case 1:
						JSONObject obj = result.getJSONObject("result");
						Gson gson = new Gson();
						List<XX> allList = gson.fromJson(obj.getString("list"), new TypeToken<List<XX>>() {
						}.getType());
						Log.d("test", String.valueOf(allList));
						// A non-empty page is appended, and its item count is passed to
						// setResultSize.
						if (allList != null && allList.size() != 0) {
							list.addAll(allList);
							lstv.setResultSize(allList.size());
							adapter.notifyDataSetChanged();
						} else {
							// On an empty page, the "no more data" toast appears only after the
							// first page; setResultSize(0) is called either way.
							if (page != 1){
								ToastUtil.showToast("没有更多数据了");
							} 
							lstv.setResultSize(0);
							adapter.notifyDataSetChanged();
						}
						break;
					default:
						if (page == 1){
							ToastUtil.showToast("加载失败，请稍后重试");
						}
						else ToastUtil.showToast("加载失败，请稍后重试");
						// The server error path rolls the static page back by one. For example, if
						// page 3 fails, page becomes 2 and the next load-more requests 3 again; a
						// failure on page 1 leaves it at 1.
						if (page > 1) MessageActivity.page = page - 1;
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
				if (page > 1) MessageActivity.page = page - 1;
			}
		}, false, MessageActivity.class.getSimpleName());
	}
}

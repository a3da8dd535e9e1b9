/*
 * Shows the signed-in user's own strategy list as a paged list with pull-to-refresh and load-more.
 * Each gesture goes through loadData, which waits briefly on a worker thread and then posts a
 * message to the handler on the UI thread. The handler resets or advances the shared page counter
 * and calls getData. getData requests that page from the server and appends the returned items to
 * the list that the adapter displays. A failed request moves the counter back so the same page can
 * be fetched again.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.HomeAdapter;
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

public class MyGLActivity extends BaseActivity implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {

    private static final String TAG = MyGLActivity.class.getSimpleName();
    /**
     * Static, so every instance of this screen shares one page counter. It is set to 1 on refresh,
     * raised by one on load-more, and lowered again when a later page fails.
     */
    private static int page = 1;
    private TextView tvSend;
    private ImageView empty;
    /**
     * The adapter holds this same list instance, so changes here show up once notifyDataSetChanged
     * is called.
     */
    private List<Home> list = new ArrayList<Home>();
    private AutoListView lstv;
    private HomeAdapter adapter;

    public static void startMyGLActivity(Context context) {
        Intent intent = new Intent(context, MyGLActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gl);
        // initView must run before initData, because the handler uses lstv and adapter once the
        // first load message arrives.
        initView();
        initData();
    }

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        setTitle("我的攻略");
        lstv = (AutoListView) findViewById(R.id.lstv);
        adapter = new HomeAdapter(this, list, 1);
        lstv.setAdapter(adapter);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // For example, a tap on position 1 opens the first item in the list, at index 0.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 列表头部占一个位置
                MyGLDetailActivity.startMyGLDetailActivity(MyGLActivity.this,
                        list.get(position - 1).getStrategyId());
            }
        });

        // Reuses the action bar's right button as a publish button: it gets blue text, its icons
        // are removed, and it opens SendGLActivity.
        tvSend = (TextView) findViewById(R.id.actionbar_layout_btn_right);
        tvSend.setText("发布");
        tvSend.setTextColor(Color.BLUE);
        tvSend.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SendGLActivity.startSendGLActivity(MyGLActivity.this);
            }
        });
        // 无数据显示的View
        empty = (ImageView) findViewById(R.id.order_iv_empty);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The first load uses the refresh path, so it starts from page 1 with an empty list.
        loadData(0);
    }

    /**
     * what selects the handler branch: 0 reloads from page 1 and 1 fetches the next page.
     */
    private void loadData(final int what) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    // The short delay runs on the worker thread. The list's refresh or load
                    // indicator is finished only when the message reaches the handler.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The handler was created on the UI thread, so handleMessage runs there and can
                // touch the views.
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        loadData(0);
    }

    /*
     * 上拉加载
     */
    @Override
    public void onLoad() {
        loadData(1);
    }

    // 0: 刷新, 1: 加载更多
    private Handler handler = new Handler() {
        // Any other what value is ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    lstv.onRefreshComplete();
                    // The list is cleared before page 1 is requested, so refreshed items replace
                    // the old ones.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    getData(page);
                    break;
                case 1:
                    lstv.onLoadComplete();
                    // For example, after pages 1 and 2 have loaded, load-more requests page 3.
                    page++;
                    getData(page);
                    break;
            }
        }
    };

    /**
     * The page parameter hides the static field, so writes back to the counter must use
     * MyGLActivity.page. The call returns before the response arrives, and both listeners run
     * later.
     */
    public void getData(int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", MyApplication.loginId);
        params.put("page", String.valueOf(page));

        HttpUtil.getInstance().requestGetJson("strategy/person_strategy", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            // err 1 means success, 500 means the session was ended by a login
                            // elsewhere, and any other code counts as a failure.
                            switch (result.getInt("err")) {
                                case 1:
                                    JSONObject json = result.getJSONObject("result");
                                    List<Home> items = new Gson().fromJson(
                                            json.getString("list"),
                                            new TypeToken<List<Home>>() {
                                            }.getType());
                                    // Items are appended, not replaced, because a refresh has
                                    // already cleared the list.
                                    if (items != null && items.size() != 0) {
                                        list.addAll(items);
                                        lstv.setResultSize(items.size());
                                        empty.setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // An empty page 1 shows no toast. An empty later page
                                        // tells the user there is no more data.
                                        if (page != 1) {
                                            ToastUtil.showToast("没有更多数据了");
                                        }
                                        // A result size of 0 is passed to the list view when the
                                        // page is empty.
                                        lstv.setResultSize(0);
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                case 500:
                                    ToastUtil.showToast(" 已在其他地方登陆,请重新登录");
                                    break;
                                default:
                                    if (page == 1) {
                                        ToastUtil.showToast("加载失败，请稍后重试");
                                    } else {
                                        ToastUtil.showToast("加载失败，请稍后重试");
                                    }
                                    // Rolls the counter back. For example, if page 3 fails, the
                                    // counter returns to 2, so the next load-more asks for page 3
                                    // again. Page 1 is never rolled back.
                                    if (page > 1) MyGLActivity.page = page - 1;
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
                        // Network errors use the same rollback as server-side failures.
                        if (page > 1) MyGLActivity.page = page - 1;
                    }
                }, false, TAG);
    }

    @Override
    public void onClick(View view) {
    }
}

/*
 * Lists the user's completed orders page by page in an AutoListView that supports pull to refresh
 * and load more. Both gestures go through loadData, which waits 700 ms on a background thread and
 * then posts message 0 (refresh) or 1 (load more) to the handler. The handler resets or advances
 * the shared page counter and calls getData, which requests that page and appends any items to the
 * list behind the adapter. A failed load more rolls the page counter back so the same page is
 * requested again next time.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.FinishOrderListAdapter;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.FinishOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成订单
 *
 */

public class OldOrderActivity extends BaseActivity implements
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener {


    /**
     * Static, so its value is shared by all instances of this screen. Every refresh resets it to
     * 1.
     */
    private static int page = 1;
    /**
     * Backing list of the adapter. getData appends to it and a refresh clears it.
     */
    private List<Object> list = new ArrayList<Object>();
    private AutoListView lstv;
    private FinishOrderListAdapter mAdapter;
    private ImageView empty;

    private static final String TAG = "OldOrderActivity";

    public static void startOldOrderActivity(Context mContext) {
        Intent intent = new Intent(mContext, OldOrderActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oldorder);
        initView();
        lstv = (AutoListView) findViewById(R.id.lstv);
        mAdapter = new FinishOrderListAdapter(this, list);
        lstv.setAdapter(mAdapter);
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        empty = (ImageView) findViewById(R.id.order_iv_empty);
        initData();
    }


    /**
     * 加载订单数据
     */
    public void getData(final int page) {

        // Sends the login id and the page number, given as a string.
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyApplication.loginId);
        params.put("page", page + "");

        HttpUtil.getInstance().requestGetJson("news/history_order", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // err 1 parses result.list into FinishOrder items, 500 shows FZZDialog, and
                    // any other code counts as a failure.
                    switch (response.getInt("err")) {
                        case 1:
                            //根据解析的结果存入集合
                            JSONObject result = response.getJSONObject("result");
                            List<FinishOrder> items = new Gson().fromJson(result.getString("list"), new TypeToken<List<FinishOrder>>() {
                            }.getType());
                            // An empty page reports a result size of 0 to the list. On later pages
                            // it also shows a "no more data" toast. It leaves the list contents
                            // unchanged.
                            if (items == null || items.size() == 0) {
                                if (page == 1) {
                                    lstv.setResultSize(0);
                                } else {
                                    ToastUtil.showToast("没有更多数据了");
                                }
                                lstv.setResultSize(0);
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                            // New items are appended after the earlier pages, and the list is told
                            // how many arrived.
                            list.addAll(items);
                            lstv.setResultSize(items.size());
                            empty.setVisibility(View.GONE);
                            // 通知适配器数据更新了
                            mAdapter.notifyDataSetChanged();
                            break;
                        case 500:
                            FZZDialog.newInstance(OldOrderActivity.this).show();
                            break;
                        default:
                            if (page == 1) {
                                ToastUtil.showToast("加载失败，请稍后重试");
                            } else {
                                ToastUtil.showToast("加载失败，请稍后重试");
                            }
                            // Rolls the shared counter back by one for later pages. For example, a
                            // failed page 3 sets it to 2, so the next load more asks for page 3
                            // again.
                            if (page > 1) OldOrderActivity.page = page - 1;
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
                // A network error rolls the counter back in the same way.
                if (page > 1) OldOrderActivity.page = page - 1;
            }
        }, false, TAG);

    }

    /**
     * handler接收数据
     */
    private Handler handler = new Handler() {
        //接收消息
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, because the Handler is created without a Looper while the
            // activity is constructed there. That lets it touch the list and adapter directly.
            switch (msg.what) {
                // 刷新
                case 0:
                    // The list is told refresh has finished before the request is sent, not when
                    // the response arrives. The old items are cleared immediately.
                    lstv.onRefreshComplete();
                    list.clear();
                    mAdapter.notifyDataSetChanged();
                    page = 1;
                    getData(page);
                    break;
                // 加载
                case 1:
                    // Advances to the next page before requesting it. getData undoes this step if
                    // the request fails.
                    lstv.onLoadComplete();
                    page++;
                    getData(page);
                    break;
            }
        }
    };

    /**
     * 获取第一页数据
     */
    private void initData() {
        // The first page is loaded through the refresh path, which also resets the page counter.
        loadData(0);
    }


    /**
     * Sleeps 700 ms on a new thread and then sends the handler a message whose what value selects
     * refresh (0) or load more (1).
     */
    private void loadData(final int what) {
        new Thread(new Runnable() {
            public void run() {
                // 延时后发送到主线程处理
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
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
        setTitle("完成订单");
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }


    /***
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Pull to refresh maps to message 0.
        loadData(0);
    }


    /***
     * 加载
     */
    @Override
    public void onLoad() {
        // Load more maps to message 1.
        loadData(1);
    }


}

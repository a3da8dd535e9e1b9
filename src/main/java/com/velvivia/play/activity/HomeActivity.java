/*
 * Shows a paged list of Home items from the "index/home" endpoint in an AutoListView, optionally
 * filtered by a "key" extra that is sent as strategyName. Pull-to-refresh and load-more both go
 * through loadData: a worker thread waits 700 ms and then posts a message to the main-thread
 * handler. Message 0 clears the list and fetches page 1, and message 1 fetches the next page. Each
 * response is appended to the list that backs the adapter, and setResultSize reports to the list
 * view how many items arrived. The page counter is static, so every instance of the activity
 * shares it.
 */
package com.velvivia.play.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.R;
import com.velvivia.play.adapter.HomeAdapter;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.AutoListView;
import com.velvivia.play.vo.Home;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity
        implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private static final String TAG = "HomeActivity";
    private AutoListView lstv;
    private ImageView start;
    private HomeAdapter adapter;
    /**
     * Search text taken from the "key" extra and sent as strategyName. It stays "" when the extra
     * is absent, and goMain uses its emptiness to choose between opening MainActivity and
     * finishing.
     */
    private String key = "";
    private List<Home> list = new ArrayList<Home>();
    private static final int LOGIN_HX_SUCCESS = 21; // 环信登陆成功
    private static final int LOGIN_HX_FAIL = 20; // 环信登陆失败
    private static final int LOGIN_SUCCESS = 11; // 本地登陆成功
    private static final int LOGIN_FAIL = 10; // 本地登陆失败
    private LoginHandler mLoginHandler;

    /**
     * Static, so it is shared by all instances and survives the activity being recreated. Only the
     * refresh path (message 0) resets it to 1.
     */
    private static int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getIntentParams();
        lstv = (AutoListView) findViewById(R.id.lstv);
        lstv.setDividerHeight(0);
        adapter = new HomeAdapter(HomeActivity.this, list);
        lstv.setAdapter(adapter);
        lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the index into list, so tapping position 1
                // opens list.get(0).
                GLDetailActivity.startGLDetailActivity(HomeActivity.this,
                        list.get(position - 1).getStrategyId());
            }
        });
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        // The first load takes the refresh path: it clears the list, sets page to 1 and fetches
        // that page after the delay.
        loadData(0);
    }

    private void getIntentParams() {
        Intent intent = getIntent();
        if (intent != null)
            if (intent.hasExtra("key")) {
                // getStringExtra can still yield null here. goMain turns that into "" through its
                // TextUtils.isEmpty check.
                this.key = intent.getStringExtra("key");
            }
    }


    /**
     * A Handler built with no looper argument binds to the thread that creates the activity, which
     * is the main thread. That is why handleMessage can touch lstv, list and adapter directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The refresh indicator is closed first. The list is then emptied and the
                    // adapter notified before the request goes out, so old rows disappear even if
                    // the fetch fails.
                    lstv.onRefreshComplete();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    getData(page);
                    break;
                case 1:
                    lstv.onLoadComplete();
                    // Pre-increment, so the first load-more after a refresh requests page 2.
                    getData(++page);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An interrupted sleep is only logged, and the message is still sent. Each call starts its own
     * thread, so overlapping refresh and load requests are all delivered.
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


    @Override
    public void onRefresh() {
        loadData(0);
    }

    @Override
    public void onLoad() {
        loadData(1);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The parameter shadows the static page field. userId comes from preferences and is "" when no
     * one is logged in, and page is sent as a decimal string.
     */
    public void getData(int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SharedPreferencesUtil.get("login_id", ""));
        params.put("page", page + "");
        params.put("strategyName", key);
        HttpUtil.getInstance().requestGetJson(
                "index/home",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObj) {
                        try {
                            Log.i("aaavv", "----->" + responseObj.getInt("err"));
                            // Only err 1 counts as success. Every other value shows the same
                            // failure toast, whichever page was asked for.
                            switch (responseObj.getInt("err")) {
                                case 1:
                                    // 请求成功
                                    JSONObject json = responseObj.getJSONObject("result");
                                    Gson gson = new Gson();
                                    // Gson reads result.list, a JSON array held as a string, into
                                    // Home objects through the TypeToken.
                                    List<Home> homes = gson.fromJson(json.getString("list"),
                                            new TypeToken<List<Home>>() {
                                    }.getType());
                                    // A null or empty page shows "no more data" only past page 1,
                                    // so an empty first page stays silent. setResultSize(0) still
                                    // tells the list view that nothing came back.
                                    if (homes == null || homes.size() == 0) {
                                        if (page != 1)
                                            ToastUtil.showToast("没有更多数据了");
                                        lstv.setResultSize(0);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // Items are appended rather than replaced, so pages
                                        // accumulate. Only the refresh path clears the list.
                                        list.addAll(homes);
                                        lstv.setResultSize(homes.size());
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                default:
                                    if (page == 1) {
                                        ToastUtil.showToast("加载失败，请稍后重试");
                                    } else
                                        ToastUtil.showToast("加载失败，请稍后重试");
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
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }, false, TAG);
    }

    /**
     * Being a static nested class, it keeps only a weak reference to the activity. Queued messages
     * therefore do not keep a finished activity alive.
     */
    static class LoginHandler extends Handler {
        WeakReference<HomeActivity> mWeakReference;

        public LoginHandler(HomeActivity activity) {
            mWeakReference = new WeakReference<HomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeActivity activity = mWeakReference.get();
            switch (msg.what) {
                // Both failure codes clear the stored login_id, which makes later checks such as
                // goChat treat the user as logged out. Success codes and any other value do
                // nothing.
                case LOGIN_FAIL:
                case LOGIN_HX_FAIL:
                    SharedPreferencesUtil.set("login_id", "");
                    break;
            }
        }
    }

    /**
     * With no key, MainActivity is opened. With a key, finish() returns to whatever started this
     * activity. Setting key to "" also normalises a null key.
     */
    public void goMain(View v) {
        if (TextUtils.isEmpty(key)) {
            key = "";
            MainActivity.startMainActivity(this);
        } else {
            finish();
        }
    }

    public void goChat(View v) {
        // An empty stored login_id sends the user to the login screen. Any other value opens the
        // BBS screen.
        if (TextUtils.isEmpty(SharedPreferencesUtil.get("login_id", ""))) {
            LoginIndexActivity.startLoginIndexActivity(this);
        } else {
            BBSMainActivity.startBBSMainActivity(this);
        }
    }
}

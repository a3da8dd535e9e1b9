/*
 * Shows a pull-to-refresh list of the logged-in user's orders, requested with status "1".
 * initViews inflates the layout and finds the list and the empty-state image. initData then builds
 * the adapter over the orders list and starts the first load, so initViews must run first. The
 * first load and every pull go through getData, whose Volley callback replaces the list contents
 * in place and notifies the adapter.
 */
package com.velvivia.play.fragment.zdw;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.adapter.DaoYouOrderListAdapter;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.pulltorefresh.PullToRefreshBase;
import com.velvivia.play.view.pulltorefresh.PullToRefreshListView;
import com.velvivia.play.vo.DaoYouOrder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MissCustomOrders extends BaseFragmnets {

    private PullToRefreshListView lvOrder;//订单列表
    private DaoYouOrderListAdapter mOrderFragmentAdapter;
    /**
     * The adapter holds this same list instance, so getData only clears and refills it and never
     * reassigns it; that way the adapter always sees the current rows.
     */
    private List<Object> orders;//订单列表集合
    private View view;
    private ImageView empty;//空布局图片
    private int page = 0;

    private static final String TAG = "MissCustomOrders";
    private static final String ONE_TO_ONE_RECEIVE_URL = "http://public.example/lv/news/custom_new_order?";

    @Override
    public View initViews() {
        //inflate LayoutInflater--将xml布局文件实例化为相应的View
        view = View.inflate(mActivity, R.layout.fragment_order_new, null);
        empty = (ImageView) view.findViewById(R.id.order_iv_empty);
        lvOrder = (PullToRefreshListView) view.findViewById(R.id.order_lv);
        return view;
    }

    @Override
    public void initData() {
        orders = new ArrayList<>();
        mOrderFragmentAdapter = new DaoYouOrderListAdapter(mActivity, orders, 1);
        lvOrder.setAdapter(mOrderFragmentAdapter);

        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        getData();
    }

    /**
     * 获取网络数据
     */
    private void getData() {
        // Every call asks for page "1" only, so a refresh reloads the first page and replaces what
        // was shown instead of appending to it.
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyApplication.loginId);
        params.put("page", "1");
        params.put("status", "1");
        HttpUtil.getInstance().requestGetJson("news/custom_new_order?", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The refresh indicator is stopped before any parsing, so it ends on every
                // response, including error codes and JSON failures.
                lvOrder.onRefreshComplete();
                try {
                    // Only an err value of 1 counts as success; any other value shows the server's
                    // errMsg as a toast and leaves the list untouched.
                    switch (response.getInt("err")) {
                        default:
                            ToastUtil.showToast(response.getString("errMsg"));
                            break;
                        case 1://加载返回数据成功
                            Gson gson = new Gson();
                            // The orders sit at result.list and are read as a raw JSON string.
                            // Gson gets a TypeToken because a generic List type can't be written
                            // as a plain class literal.
                            String json = response.getJSONObject("result").getString("list");
                            Type listType = new TypeToken<List<DaoYouOrder>>() {
                            }.getType();
                            List<DaoYouOrder> os = gson.fromJson(json, listType);
                            System.out.println(os);
                            orders.clear();
                            orders.addAll(os);
                            // The empty image is hidden once at least one order arrives; an empty
                            // result leaves its visibility as it was.
                            if (orders.size() > 0) {
                                empty.setVisibility(View.GONE);
                            }
                            mOrderFragmentAdapter.notifyDataSetChanged();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                lvOrder.onRefreshComplete();
                System.out.println(error);
            }
        }, false, TAG);
    }

}

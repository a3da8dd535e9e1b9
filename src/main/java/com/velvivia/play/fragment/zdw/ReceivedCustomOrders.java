/*
 * Lists the logged-in user's orders from the receive-order endpoint with status "2", using the
 * same layout and adapter class as the other order list. initViews finds the pull-to-refresh list
 * and the empty image. initData attaches an adapter over the orders list and runs the first load,
 * and each later pull calls getData again. The response callback replaces the list contents in
 * place and notifies the adapter.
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

public class ReceivedCustomOrders extends BaseFragmnets {

    private PullToRefreshListView lvOrder;//订单列表
    private DaoYouOrderListAdapter mOrderFragmentAdapter;
    /**
     * The adapter holds this same instance, so the list is only cleared and refilled, never
     * replaced.
     */
    private ArrayList<Object> orders;//订单列表集合
    private ImageView empty;//空布局图片

    private static final String TAG = "ReceivedCustomOrders";

    @Override
    public View initViews() {
        //inflate LayoutInflater--将xml布局文件实例化为相应的View
        View view = View.inflate(mActivity, R.layout.fragment_order_new, null);
        empty = (ImageView) view.findViewById(R.id.order_iv_empty);
        lvOrder = (PullToRefreshListView) view.findViewById(R.id.order_lv);
        return view;
    }

    @Override
    public void initData() {
        orders = new ArrayList<>();
        mOrderFragmentAdapter = new DaoYouOrderListAdapter(mActivity, orders, 2);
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
    protected void getData() {
        // The page is fixed at "1", so each refresh reloads the first page instead of appending
        // more.
        Map<String, String> params = new HashMap<>();
        params.put("userId", MyApplication.loginId);
        params.put("status", "2");
        params.put("page", "1");
        HttpUtil.getInstance().requestGetJson("news/custom_receive_order", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // This runs before parsing, so the pull indicator stops for success, error codes
                // and parse failures alike.
                lvOrder.onRefreshComplete();
                try {
                    // An err value of 1 means success; for any other value the server's errMsg is
                    // shown as a toast and the current list stays as it is.
                    switch (response.getInt("err")) {
                        default:
                            ToastUtil.showToast(response.getString("errMsg"));
                            break;
                        case 1://加载返回数据成功
                            Gson gson = new Gson();
                            String json = response.getJSONObject("result").getString("list");
                            Type listType = new TypeToken<List<DaoYouOrder>>() {
                            }.getType();
                            List<DaoYouOrder> os = gson.fromJson(json, listType);
                            orders.clear();
                            orders.addAll(os);
                            // The empty image is hidden when orders arrive; an empty result leaves
                            // its visibility unchanged.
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
                // A network failure only stops the indicator; no message is shown and the list
                // keeps its current rows.
                lvOrder.onRefreshComplete();
            }
        }, false, TAG);
    }
}

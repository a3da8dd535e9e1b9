/*
 * Shows finished guide orders from the "news/guide_finish_order" endpoint in a pull-to-refresh
 * list backed by DaoYouOrderListAdapter. onCreateView inflates the layout, registers on the
 * default EventBus, wires the list in initView and calls getData. A pull gesture calls getData
 * again. The inline response listener stops the spinner and, on success, refills the shared orders
 * list with DaoYouOrder items before notifying the adapter. The fragment receives EventType
 * events, but onEventMainThread has no cases, so they cause no action.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSuccessFragment extends BaseFragment {
    private final String TAG = "OrderNewFragment";
    private PullToRefreshListView lvOrder;
    private DaoYouOrderListAdapter mOrderFragmentAdapter;
    /**
     * This instance is shared with the adapter, and it is refilled in place so the adapter
     * reflects each reply.
     */
    private List<Object> orders;
    private ImageView empty;
    public OrderSuccessFragment() {
        // Required empty public constructor
    }

    public static OrderSuccessFragment newInstance() {
        return new OrderSuccessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_new, container, false);
        if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
            EventBus.getDefault().register(this);
        }
        initView(view);
        getData();
        return view;
    }

    @Override
    protected void initView(View view) {
        lvOrder = (PullToRefreshListView) view.findViewById(R.id.order_lv);
        // The list is created before the adapter that wraps it, and a view rebuild makes a new
        // pair.
        orders = new ArrayList<Object>();
        mOrderFragmentAdapter = new DaoYouOrderListAdapter(mActivity, orders, 3);
        lvOrder.setAdapter(mOrderFragmentAdapter);
        empty=(ImageView)view.findViewById(R.id.order_iv_empty);
        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription lives until the fragment is destroyed, not just its view, matching the
        // isRegistered guard in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", MyApplication.loginId);
        // Only the first page is ever requested, so a refresh replaces rather than appends.
        params.put("page", "1");
        HttpUtil.getInstance().requestGetJson("news/guide_finish_order", params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is stopped before any parsing, so it ends even if a JSON
                        // lookup throws.
                        lvOrder.onRefreshComplete();
                        try {
                            int err = response.getInt("err");

                            switch (err) {
                                case 1:
                                    // The err value 1 marks success, and the orders arrive as a
                                    // JSON array string under result.list, which Gson turns into a
                                    // typed list.
                                    String listString = response.getJSONObject("result").getString("list");
                                    List<DaoYouOrder> os = new Gson().fromJson(listString,
                                            new TypeToken<List<DaoYouOrder>>() {
                                            }.getType());
                                    // Clearing and then adding keeps the adapter's list instance:
                                    // 4 old rows and 1 new one leave exactly 1.
                                    orders.clear();
                                    orders.addAll(os);
                                    // The placeholder image is hidden only when the reply holds
                                    // orders, and an empty reply leaves its visibility unchanged.
                                    if(orders.size()>0){
                                        empty.setVisibility(View.GONE);
                                    }
                                    mOrderFragmentAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    ToastUtil.showToast(response.getString("errMsg"));
                                    break;
                            }
                        } catch (JSONException e) {
                            // A reply missing err, result, list or errMsg is only logged, and the
                            // list keeps its last contents because the lookups come before the
                            // clear.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request ends the refresh gesture but leaves the list and the
                        // placeholder as they were.
                        lvOrder.onRefreshComplete();
                    }
                }, false, TAG);
    }

    /**
     * EventBus delivers each posted EventType here on the main thread, and with no cases in the
     * switch none of them does anything.
     */
    public void onEventMainThread(EventType event) {
        switch (event){

        }
    }

}

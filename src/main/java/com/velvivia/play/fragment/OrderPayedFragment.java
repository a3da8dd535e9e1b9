/*
 * Shows the logged-in user's paid orders in a pull-to-refresh list filled from the
 * "news/tourist_pay_order" endpoint. onCreateView inflates the layout, registers the fragment on
 * the default EventBus, builds the list and adapter in initView and then calls getData. A pull
 * gesture or a REFRESH_ORDER event runs getData again. The Mylistener callback stops the refresh
 * spinner, refills the shared orders list with parsed YouKeOrder items and notifies the adapter.
 * initView must run before getData, because the callbacks use lvOrder, orders and empty.
 */
package com.velvivia.play.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.velvivia.play.adapter.YouKeOrderListAdapter;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.pulltorefresh.PullToRefreshBase;
import com.velvivia.play.view.pulltorefresh.PullToRefreshListView;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.YouKeOrder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayedFragment extends BaseFragment {
    private final String TAG = "OrderOverFragment";
    private PullToRefreshListView lvOrder;
    private YouKeOrderListAdapter mOrderFragmentAdapter;
    /**
     * The adapter holds this same list instance, so it is refilled in place rather than replaced,
     * and the adapter sees new rows after notifyDataSetChanged.
     */
    private List<Object> orders;
    private ImageView empty;
    public OrderPayedFragment() {
        // Required empty public constructor
    }

    public static OrderPayedFragment newInstance() {
        return new OrderPayedFragment();
    }

    @Override
    public void onDestroyView() {
        Log.d("aaa", "on destory view");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d("aaa", "on detach");
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_over, container, false);
        if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
            EventBus.getDefault().register(this);
        }
        initView(view);
        getData();
        return view;
    }

    @Override
    protected void initView(View view) {
        // A fresh list is made on each view creation and handed to the new adapter below, so the
        // list and the adapter always stay paired.
        orders = new ArrayList<Object>();

        lvOrder = (PullToRefreshListView) view.findViewById(R.id.order_lv);

        mOrderFragmentAdapter = new YouKeOrderListAdapter(mActivity, orders, 1);
        lvOrder.setAdapter(mOrderFragmentAdapter);

        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        empty=(ImageView)view.findViewById(R.id.order_iv_empty);
    }

    @Override
    public void onDestroy() {
        // Unregistering here rather than in onDestroyView keeps the subscription across view
        // rebuilds, which is why onCreateView checks isRegistered first.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", MyApplication.loginId);
        // The page is always "1", so each refresh reloads only the first page and replaces what
        // was shown.
        params.put("page", "1");
        Log.d("aaa", "call http get sth");
        HttpUtil.getInstance().requestGetJson("news/tourist_pay_order", params,
                new Mylistener(getActivity()), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the spinner is stopped, and the list keeps its
                        // previous rows.
                        lvOrder.onRefreshComplete();
                    }
                }, false, TAG);
    }

    /**
     * Handles a successful HTTP reply: an err of 1 carries the orders as a JSON array string at
     * result.list, and any other err value shows errMsg in a toast.
     */
    private class Mylistener implements Response.Listener<JSONObject> {
        private Context activity;

        public Mylistener(Context activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(JSONObject response) {
            Log.d("aaa", "on http response");
            // Runs before parsing, so the spinner stops even when the JSON lookups below throw.
            lvOrder.onRefreshComplete();
            try {
                int err = response.getInt("err");

                switch (err) {
                    case 1:
                        // These lookups happen before the clear, so a reply missing result or list
                        // leaves the current rows untouched.
                        String listString = response.getJSONObject("result").getString("list");
                        List<YouKeOrder> os = new Gson().fromJson(listString,
                                new TypeToken<List<YouKeOrder>>() {
                                }.getType());

                        // Clear-then-add swaps the contents: with 3 old orders and 2 in the reply,
                        // the list ends with exactly those 2.
                        orders.clear();
                        orders.addAll(os);
                        // The empty image is hidden only when at least one order arrives, and an
                        // empty result leaves its visibility as it was.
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
                e.printStackTrace();
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each posted EventType, and only REFRESH_ORDER
     * triggers a reload.
     */
    public void onEventMainThread(EventType event) {
        switch (event) {
            case REFRESH_ORDER:
                getData();
                break;
        }
    }

}

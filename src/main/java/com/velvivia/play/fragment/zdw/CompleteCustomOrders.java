/*
 * Shows the user's completed orders in a pull-to-refresh list, loading them from the server with
 * status "3" and always page 1. initViews inflates the layout and finds the views, and initData,
 * which uses those views, attaches the adapter, wires refresh and makes the first request. A
 * successful response replaces the whole list rather than appending to it.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成
 */
public class CompleteCustomOrders extends BaseFragmnets {
	private final String TAG = "OrderNewFragment";

	private ArrayList<Object> mList;
	private DaoYouOrderListAdapter mOrderFragmentAdapter;
	private View view;
	private ImageView empty;
	private PullToRefreshListView lvPullToRefresh;
	@Override
	public View initViews() {
		view = View
				.inflate(mActivity, R.layout.fragment_order_new, null);
		empty = (ImageView) view.findViewById(R.id.order_iv_empty);
		lvPullToRefresh = (PullToRefreshListView) view.findViewById(R.id.order_lv);
		return view;
	}

	@Override
	public void initData() {

		mList = new ArrayList<Object>();
		mOrderFragmentAdapter = new DaoYouOrderListAdapter(mActivity,mList,3);
		lvPullToRefresh.setAdapter(mOrderFragmentAdapter);
		lvPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
               getData();
            }
        });
		// The first load runs as soon as the adapter is attached, and later loads come from
		// pull-to-refresh.
		getData();
	}

	/**
	 * 已完成订单
	 */
	protected void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("status", "3");
		// Only page 1 is ever requested, so a refresh reloads the same first page.
		params.put("page", "1");
		final Gson gson = new Gson();
		HttpUtil.getInstance().requestGetJson("news/custom_finish_order?", params, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				// Stopped first so the indicator ends for every err code, failures included.
				lvPullToRefresh.onRefreshComplete();
				try {
					switch (response.getInt("err")) {
					case 1:
						JSONObject result = response.getJSONObject("result");
						String json = result.getString("list");
						List<DaoYouOrder> orders = gson.fromJson(json, new TypeToken<List<DaoYouOrder>>() {
						}.getType());
						// Clearing before adding replaces the earlier results, so repeated
						// refreshes do not duplicate orders.
						mList.clear();
						mList.addAll(orders);
						// This code only hides the empty image when orders arrive and never shows
						// it again, so an empty result keeps whatever visibility the image already
						// has.
						if (mList.size() > 0) 
						empty.setVisibility(View.GONE);
						mOrderFragmentAdapter.notifyDataSetChanged();
						break;

					default:
						// For any err other than 1 the server's errMsg text is shown and the list
						// stays as it was.
						ToastUtil.showToast(response.getString("errMsg"));
						break;
					}
				} catch (JSONException e) {
					// A missing or malformed field is printed and leaves the list unchanged.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only stops the refresh indicator.
				lvPullToRefresh.onRefreshComplete();
			}
		},false, TAG);
	}
}

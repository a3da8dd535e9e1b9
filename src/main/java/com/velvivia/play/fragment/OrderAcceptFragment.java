/*
 * Lists the orders returned by "news/guide_receive_order" for the logged-in user. onCreateView
 * registers with the EventBus, builds the list and adapter in initView, then sends the first
 * request; each pull-to-refresh sends the same request again. The response callback refills the
 * orders list that the adapter was built on and notifies the adapter, so that list must remain the
 * same instance.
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

/**
 * Shows the guide's accepted orders from "news/guide_receive_order", first page only.
 */
public class OrderAcceptFragment extends BaseFragment {

	private final String TAG = "OrderNewFragment";

	private PullToRefreshListView lvOrder;
	private DaoYouOrderListAdapter mOrderFragmentAdapter;
	private List<Object> orders;
	private ImageView empty;

	public static OrderAcceptFragment newInstance() {
		return new OrderAcceptFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_new, container,
				false);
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
		// The adapter keeps this same list object; getData changes it in place instead of
		// assigning a new one, which keeps the adapter on current data.
		orders = new ArrayList<Object>();
		
		mOrderFragmentAdapter = new DaoYouOrderListAdapter(mActivity, orders, 2);
		lvOrder.setAdapter(mOrderFragmentAdapter);

		empty = (ImageView) view.findViewById(R.id.order_iv_empty);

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
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus can deliver events to this registered handler, but its body is empty, so nothing
	 * changes.
	 */
	public void onEventMainThread(EventType eventType) {

	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		// userId is read from MyApplication.loginId at request time.
		map.put("userId", MyApplication.loginId);
		map.put("page", "1");

		HttpUtil.getInstance().requestGetJson("news/guide_receive_order", map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Ends the refresh spinner before parsing, so it stops even when err is
						// not 1 or the JSON is missing keys; the error listener does the same on
						// network failure.
						lvOrder.onRefreshComplete();
						try {
							// err 1 means success, with result.list holding a JSON array parsed
							// into DaoYouOrder items; any other code shows the server's errMsg as
							// a toast.
							switch (response.getInt("err")) {
							case 1:
								String res = response.getJSONObject("result")
										.getString("list");
								Gson gson = new Gson();
								List<DaoYouOrder> daoYouOrders = gson
										.fromJson(
												res,
												new TypeToken<List<DaoYouOrder>>() {
												}.getType());
								// Clearing before addAll replaces the rows, so repeated refreshes
								// never duplicate them.
								orders.clear();
								orders.addAll(daoYouOrders);
								if (orders.size() > 0) {
									empty.setVisibility(View.GONE);
								}
								mOrderFragmentAdapter.notifyDataSetChanged();
								break;

							default:
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							}
						} catch (JSONException e) {
							// A missing key such as err, result, list or errMsg is only logged;
							// the list keeps its previous contents.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						lvOrder.onRefreshComplete();
					}
				}, false, TAG);
	}

}

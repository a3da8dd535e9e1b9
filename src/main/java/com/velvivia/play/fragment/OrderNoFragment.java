/*
 * Shows the logged-in user's orders from "news/guide_new_order" in a pull-to-refresh list, always
 * requesting page 1 only. The view reuses the fragment_order_new layout. Every refresh gesture and
 * every HF_ORDER event from EventBus calls getData, whose success listener replaces the whole list
 * that the adapter renders.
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

public class OrderNoFragment extends BaseFragment  {

	private PullToRefreshListView lvOrder;
	private DaoYouOrderListAdapter mOrderFragmentAdapter;

	private List<Object> orders;
	private ImageView empty;
	private final String TAG="OrderNoFragment";

	public static OrderNoFragment newInstance() {
		return new OrderNoFragment();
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

		orders = new ArrayList<Object>();
		// The adapter gets the same list instance plus the flag 1; the response listener fills
		// this list in place.
		mOrderFragmentAdapter = new DaoYouOrderListAdapter(mActivity, orders, 1);
		lvOrder.setAdapter(mOrderFragmentAdapter);
        // The single-callback OnRefreshListener means any refresh gesture simply reloads page 1.
        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        empty = (ImageView) view.findViewById(R.id.order_iv_empty);
	}
 

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only HF_ORDER triggers a reload; all other event types are ignored.
	 */
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		case HF_ORDER:
			getData();
			break;

		default:
			break;
		}
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		// 放入页码
		params.put("page", "1");
		// The URL, the userId and the fixed page "1" are the only request inputs, so repeated
		// calls fetch the same first page.
		HttpUtil.getInstance().requestGetJson("news/guide_new_order", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Stops the refresh indicator before parsing, so it ends even if the JSON
						// handling throws.
						lvOrder.onRefreshComplete();
						try {
							// 获取错误代码
							int err = response.getInt("err");
							// 判断错误代码
							switch (err) {
							// An err of 1 means success; result.list is a JSON array string that
							// Gson maps to DaoYouOrder objects.
							case 1:

								JSONObject result = response.getJSONObject("result");
								String list = result.getString("list");
								List<DaoYouOrder> os = new Gson().fromJson(list,
										new TypeToken<List<DaoYouOrder>>() {
										}.getType());

								// Clearing before adding makes each response replace the previous
								// rows instead of appending.
								orders.clear();
								orders.addAll(os);
								// Hides the empty image once at least one row exists.
								if (orders.size() > 0) {
									empty.setVisibility(View.GONE);
								}
								mOrderFragmentAdapter.notifyDataSetChanged();
								break;

							// Any other err code shows the server's errMsg as a toast and keeps
							// the old rows.
							default:
								// 显示消息
								ToastUtil.showToast(response.getString("errMsg"));
								break;
							}
						} catch (JSONException e) {
							// A missing key or a wrong JSON type lands here; the stack trace is
							// printed and the list is unchanged.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only stops the refresh indicator and keeps the current
						// list.
						lvOrder.onRefreshComplete();
					}
				}, false,TAG);
 
	}
}

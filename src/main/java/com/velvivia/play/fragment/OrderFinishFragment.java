/*
 * Shows the logged-in user's finished orders in a pull-to-refresh list. On view creation it
 * registers with EventBus, binds an adapter to a shared orders list, then requests the first page
 * at once. A pull gesture, a REFRESH_ORDER event and the retry in the error dialog all call
 * getData again. MyListener parses the "result.list" JSON into YouKeOrder objects with Gson,
 * replaces the list's contents in place and notifies the adapter; code 500 opens an FZZDialog, and
 * any other code shows errMsg as a toast.
 */
package com.velvivia.play.fragment;

import android.content.Context;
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
import com.velvivia.play.adapter.YouKeOrderListAdapter;
import com.velvivia.play.dialog.FZZDialog;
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

public class OrderFinishFragment extends BaseFragment {
	
	/**
	 * Passed as the request tag to HttpUtil.requestGetJson.
	 */
	public static final String TAG = "OrderPayFragment";
	/*
	 * UI
	 */
	private PullToRefreshListView lvOrder;
	/*
	 * Data
	 */
	private List<Object> orders;
	/**
	 * Wraps the same list instance as orders, so changing that list in place and calling
	 * notifyDataSetChanged is enough to redraw the rows.
	 */
	private YouKeOrderListAdapter mOrderFragmentAdapter;

    /**
     * Hidden once a successful response contains at least one order.
     */
    private ImageView empty;
	public static OrderFinishFragment newInstance() {
		return new OrderFinishFragment();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_pay, container, false);
		if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
			EventBus.getDefault().register(this);
		}
		initView(view);
        // Runs after initView because getData and its listeners use lvOrder, the adapter and
        // orders.
        getData();
		return view;
	}

	@Override
	protected void initView(View view) {
		// Must exist before the adapter is built, since the adapter is handed this list object.
		orders = new ArrayList<Object>();
		lvOrder = (PullToRefreshListView) view.findViewById(R.id.order_lv);
		mOrderFragmentAdapter = new YouKeOrderListAdapter(mActivity, orders,
                2);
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
	 * EventBus calls this on the main thread; only REFRESH_ORDER reloads, other event types are
	 * ignored.
	 */
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		case REFRESH_ORDER:
            getData();
			break;
		default:
			break;
		}

	}

	/**
	 * 获得订单
	 */
	private void getData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
        // The page is always "1", so each reload fetches only the first page and replaces what is
        // shown.
        params.put("page",1+"");

		HttpUtil.getInstance().requestGetJson("news/tourist_finish_order", params,
                new MyListener(getActivity()), new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
                    // Ends the refresh animation on a network error, so the user can pull again.
                    lvOrder.onRefreshComplete();
				}
			}, false, TAG);
	}

	class MyListener implements Response.Listener<JSONObject>{
		private Context activity;

		public MyListener(Context activity){
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
            // Runs before parsing, so the animation stops even if a JSONException is thrown below.
            lvOrder.onRefreshComplete();
			try {
				// err 1 means success; 500 offers a retry dialog; any other value shows the
				// server's errMsg.
				switch (response.getInt("err")) {
					case 1:
						JSONObject jsonObject = response.getJSONObject("result");
						Gson gson = new Gson();
						String listString = jsonObject.getString("list");
						List<YouKeOrder> os = gson.fromJson(listString, new TypeToken<List<YouKeOrder>>(){}.getType());
						// Clear then addAll replaces the list rather than appending: with 3 rows
						// shown and 2 returned, the list ends with 2.
						orders.clear();
						orders.addAll(os);
                        if(orders.size() >0){
                            empty.setVisibility(View.GONE);
                        }
						mOrderFragmentAdapter.notifyDataSetChanged();
						break;
					case 500:
						FZZDialog dialog = FZZDialog.newInstance(activity);
						// The dialog's flush callback re-runs getData, which sends the whole
						// request again.
						dialog.setOnFlushListener(new FZZDialog.MyFlushListener() {
							@Override
							public void setFlush() {
								getData();
							}
						});
						dialog.show();
						break;
					default:
						ToastUtil.showToast(response.getString("errMsg"));
						break;
				}
			} catch (JSONException e) {
				// On malformed JSON the list and the empty image keep their previous state.
				e.printStackTrace();
			}
		}
	}
}

/*
 * Shows a pull-to-refresh, paged list of the logged-in user's orders fetched from
 * "news/tourist_new_order" with type "1". getData loads page 1, and its FirstPageListener replaces
 * the list. A pull-up calls getDataMore, which advances the shared page counter, and its
 * NextPageListener appends to the list. Both listeners fill the same orders list that the adapter
 * renders, and a REFRESH_ORDER event from EventBus reloads the first page. Tapping a row opens a
 * detail screen chosen by the order's type.
 */
package com.velvivia.play.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.DisplayPiaoActivity;
import com.velvivia.play.activity.DisplaySRActivity;
import com.velvivia.play.activity.DisplayZhengActivity;
import com.velvivia.play.adapter.OrderFragmentAdapter;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.pulltorefresh.PullToRefreshBase;
import com.velvivia.play.view.pulltorefresh.PullToRefreshListView;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.Order;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderNewFragment extends BaseFragment {
	private PullToRefreshListView lvOrder;
	private OrderFragmentAdapter mOrderFragmentAdapter;
	private List<Object> orders;
	private ImageView empty;
	private final String TAG = "OrderNewFragment";

	public OrderNewFragment() {
		super();
	}

	public static OrderNewFragment newInstance() {
		return new OrderNewFragment();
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
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Ten dp on every side, converted to pixels, so the list fills its FrameLayout parent
		// inside that margin.
		params.setMargins(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
		lvOrder.setLayoutParams(params);
		lvOrder.setBackgroundResource(R.drawable.list_gary_shape);
		lvOrder.setDividerDrawable(getResources()
				.getDrawable(R.color.gray));

		// The adapter keeps this same list instance, so the listeners change orders in place and
		// then call notifyDataSetChanged instead of building a new adapter.
		orders = new ArrayList<Object>();
		mOrderFragmentAdapter = new OrderFragmentAdapter(mActivity, orders,
				0);
		lvOrder.setAdapter(mOrderFragmentAdapter);
		empty = (ImageView) view.findViewById(R.id.order_iv_empty);
		// OnRefreshListener2 splits the two gestures: pulling down reloads from page 1, pulling up
		// requests the next page.
		lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getDataMore();
			}
		});

		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition goes through the list view's adapter; the cast relies on every
				// row being an Order, as the listeners add them.
				Order order = (Order) parent.getItemAtPosition(position);
				// Type "1" opens DisplaySRActivity, "2" opens DisplayZhengActivity, and any other
				// value opens DisplayPiaoActivity; the last two also receive 0 as their third
				// argument.
				if (order.getType().equals("1")) {
					DisplaySRActivity.startDisplaySRActivity(mActivity,
							order.getOrderId());
				} else if (order.getType().equals("2")) {
					DisplayZhengActivity.startDisplayZhengActivity(mActivity,
							order.getOrderId(), 0);
				} else {
					DisplayPiaoActivity.startDisplayPiaoActivity(mActivity,
							order.getOrderId(), 0);

				}

			}

		});
	}

	/**
	 * Turns dp into pixels, adding 0.5 before truncation to round to nearest; e.g. 10dp at density
	 * 2.75 gives 27.5 + 0.5 = 28.0, so 28.
	 */
	private int dp2px(int dpvalue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpvalue * scale + 0.5f);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreateView, which is guarded so a recreated view does
		// not register twice.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread; only REFRESH_ORDER reloads the first page, and every
	 * other event type is ignored.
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

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("type", "1");
		// 放入页码
		page = 1;
		// Page is reset to 1 before the request, so the next pull-up asks for page 2.
		params.put("page", "1");
		// The error listener only stops the refresh indicator and leaves the current rows as they
		// are.
		HttpUtil.getInstance().requestGetJson("news/tourist_new_order", params,
				new FirstPageListener(getActivity()), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lvOrder.onRefreshComplete();
					}
				}, false, TAG);
	}

	class FirstPageListener implements Response.Listener<JSONObject> {

		private Context activity;

		public FirstPageListener(Context activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {

			// Runs before parsing, so the refresh indicator stops even when the JSON handling
			// below throws.
			lvOrder.onRefreshComplete();
			try {
				// 获取错误代码
				int err = response.getInt("err");
				// 判断错误代码
				switch (err) {
				// An err of 1 means success; result.list holds a JSON array string that Gson maps
				// to Order objects.
				case 1:

					JSONObject result = response.getJSONObject("result");
					String list = result.getString("list");
					List<Order> os = new Gson().fromJson(list,
							new TypeToken<List<Order>>() {
							}.getType());

					// Replaces the whole list, while NextPageListener appends to it.
					orders.clear();
					orders.addAll(os);
					// Hides the empty image once there is at least one row.
					if (orders.size() > 0) {
						empty.setVisibility(View.GONE);
					}
					mOrderFragmentAdapter.notifyDataSetChanged();
					break;

				// Any other err code shows the server's errMsg as a toast and leaves the list
				// unchanged.
				default:
					// 显示消息
					ToastUtil.showToast(response.getString("errMsg"));
					break;
				}
			} catch (JSONException e) {
				// A missing key or a wrong JSON type lands here; the stack trace is printed and
				// the list stays unchanged.
				e.printStackTrace();
			}

		}

	}

	/**
	 * Shared page counter: getData resets it to 1, and getDataMore increments it before each
	 * request.
	 */
	private int page = 1;

	private void getDataMore() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("type", "1");
		// 放入页码
		page++;
		// E.g. after getData sets page to 1, the first pull-up sends "2" and the next one "3".
		params.put("page", String.valueOf(page));
		HttpUtil.getInstance().requestGetJson("news/tourist_new_order", params,
				new NextPageListener(getActivity()), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						lvOrder.onRefreshComplete();
					}
				}, false, TAG);
	}

	class NextPageListener implements Response.Listener<JSONObject> {

		private Context activity;

		public NextPageListener(Context activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			lvOrder.onRefreshComplete();
			try {
				// 获取错误代码
				int err = response.getInt("err");
				// 判断错误代码
				switch (err) {
				case 1:

					JSONObject result = response.getJSONObject("result");
					String list = result.getString("list");
					List<Order> os = new Gson().fromJson(list,
							new TypeToken<List<Order>>() {
							}.getType());
					// An empty page tells the user there is no more data; adding an empty list
					// leaves the rows as they were.
					if (os.size() <= 0) {
						ToastUtil.showToast("没有更多数据了");
					}

					// Appends instead of clearing, so pages pile up in the order their responses
					// arrive.
					orders.addAll(os);
					if (orders.size() > 0) {
						empty.setVisibility(View.GONE);
					}
					mOrderFragmentAdapter.notifyDataSetChanged();
					break;

				default:
					// 显示消息
					ToastUtil.showToast(response.getString("errMsg"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
}

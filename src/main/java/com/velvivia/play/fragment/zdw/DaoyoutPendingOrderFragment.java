/*
 * Lists a guide's pending orders in an expandable pull-to-refresh list, where each group row is
 * one order summary and its single child row holds that order's details. getDataFromServer sends a
 * GET with the login id, the saved token and the page number. On success it parses the JSON with
 * Gson and splits each item in two: a DaoyouOrder appended to parent, and a DaoyouOrderSub stored
 * in map under the same orderId. The adapter reads groups from parent by position and finds each
 * child in map through the group's orderId, so both collections must be filled together. Pulling
 * down reloads page 1 and replaces the rows; pulling up asks for the next page and appends to
 * them.
 */
package com.velvivia.play.fragment.zdw;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.fragment.BaseFragment;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.view.pulltorefresh.PullToRefreshBase;
import com.velvivia.play.view.pulltorefresh.PullToRefreshExpandableListView;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.zdw.DaoyouOrder;
import com.velvivia.play.vo.zdw.DaoyouOrderBean;
import com.velvivia.play.vo.zdw.DaoyouOrderSub;
import com.velvivia.play.vo.zdw.DataFromServer;
import com.umeng.socialize.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单中心 --》 待完成
 */
public class DaoyoutPendingOrderFragment extends BaseFragment {

	private PullToRefreshExpandableListView expandList;
	/**
	 * Page requested next. A reload sets it to 1 and a pull-up increments it before the request,
	 * so the first load (reload mode) asks for page 1.
	 */
	private int page;
	private DaoyouPendingAdapter pendingAdapter;
	/**
	 * Order details keyed by orderId. A repeated orderId overwrites the earlier detail, while
	 * parent keeps one group per item it receives.
	 */
	private Map<String, DaoyouOrderSub> map = new HashMap<>();
	/**
	 * Group rows; their order here is the order of group positions in the list.
	 */
	private ArrayList<DaoyouOrder> parent = new ArrayList<DaoyouOrder>();

	public static DaoyoutPendingOrderFragment newInstance() {
		return new DaoyoutPendingOrderFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(mActivity, R.layout.fragment_noreply_dayout_order, null);
		initView(view);
		return view;
	}

	/** 获取服务器数据 : 获取成功导游完成列表 */
	private void getDataFromServer(final int types) {
		// Mode 5 is a full reload: it resets the page here and clears both collections in
		// onSuccess. Any other mode keeps the page as the caller set it and appends.
		if (types ==5) {
			page=1;
		}
		HttpUtils http = new HttpUtils();
		// An expiry of 0 stops xUtils from answering this GET out of its HTTP cache, so each
		// refresh asks the server again.
		http.configCurrentHttpCacheExpiry(0);
		StringBuffer sb = new StringBuffer();
		// For example, page 2 builds a query ending in "&page=2" after the user id and the token.
		sb.append("userId=").append(MyApplication.loginId).append("&token=").append(SharedPreferencesUtil.get("login_token", "")).append("&page=")
				.append(page);

		http.send(HttpRequest.HttpMethod.GET, "http://server.example/lv/order/guide_finish_list?" + sb.toString(), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				Log.i("aaavv", s);
				ToastUtil.showToast("网络不好");
				// The pull indicator must be ended on failure as well, or it keeps spinning.
				expandList.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Gson gson = new Gson();
				DaoyouOrderBean order = gson.fromJson(result, DaoyouOrderBean.class);
				// An err code of "1" means success; any other code shows the server's errMsg and
				// leaves the rows as they are. err must be numeric text for parseInt.
				switch (Integer.parseInt(order.err)) {
				case 1:
					ArrayList<DaoyouOrderBean.ResultList> list = order.result.list;
					// Clearing happens only here, after a successful reload, so a failed reload
					// keeps the old rows on screen.
					if (types == 5) {
						parent.clear();
						map.clear();
					}

					// Each result item yields exactly one group and one child, linked by the
					// orderId key.
					for (DaoyouOrderBean.ResultList resultList : list) {
						DaoyouOrder orderParent = new DaoyouOrder();
						DaoyouOrderSub orderChild = new DaoyouOrderSub();
						orderParent.orderId = resultList.orderId;
						orderParent.publishTime = resultList.publishTime;
						orderParent.name = resultList.name;
						orderParent.img = resultList.img;
						orderParent.person_status = resultList.person_status;
						orderParent.pg = resultList.pg;
						orderParent.money = resultList.money;
						orderParent.type = resultList.type;
						parent.add(orderParent);

						orderChild.fromTime = resultList.fromTime;
						orderChild.orderId = resultList.orderId;
						orderChild.endTime = resultList.endTime;
						orderChild.login_name = resultList.login_name;
						orderChild.remark = resultList.remark;
						orderChild.money = resultList.money;
						orderChild.traffic = resultList.traffic;
						orderChild.userId = resultList.userId;
						orderChild.num = resultList.num;
						orderChild.country = resultList.country;
						orderChild.city = resultList.city;
						orderChild.type = resultList.type;
						orderChild.replyId = resultList.replyId;

						map.put(orderParent.orderId, orderChild);
					}
					// Both collections are complete at this point, so one refresh of the adapter
					// redraws groups and children together.
					pendingAdapter.notifyDataSetChanged();
					break;

				default:
					ToastUtil.showToast(order.errMsg);
					break;
				}

				// Reached after either branch, so the pull indicator always stops once a response
				// arrives.
				expandList.onRefreshComplete();
			}
		});
	}

	@Override
	protected void initView(View view) {
		// The adapter only reads the shared fields, so it can be created before any data arrives;
		// the first load starts at the end of this method.
		pendingAdapter = new DaoyouPendingAdapter();
		expandList = (PullToRefreshExpandableListView) view.findViewById(R.id.expand_pullto_list);
		expandList.getRefreshableView().setAdapter(pendingAdapter);
		expandList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getDataFromServer(5);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is raised before the call, so the request asks for the page after the
				// last one loaded.
				page++;
				getDataFromServer(2);
			}

		});

		getDataFromServer(5);

	}

	class DaoyouPendingAdapter extends BaseExpandableListAdapter {

		@Override
		public DaoyouOrderSub getChild(int groupPosition, int childPosition) {
			// childPosition is ignored because each group has at most one child, the map entry for
			// its orderId.
			if (parent == null || map == null) {
				return null;
			}
			return map.get(parent.get(groupPosition).orderId);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parents) {
			// Views are recycled: a new view gets a holder stored in its tag, and a reused view
			// gets its holder back from the tag.
			HolderViewChild holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sub_daoyou_order_item, null);
				holder = new HolderViewChild(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HolderViewChild) convertView.getTag();
			}
			disPlayChild(holder, groupPosition, childPosition);
			// The divider shows only under the last child of a group.
			holder.v_divider.setVisibility(isLastChild ? View.VISIBLE : View.GONE);

			return convertView;
		}

		private void disPlayChild(HolderViewChild holder, final int groupPosition, int childPosition) {
			final DaoyouOrderSub child = getChild(groupPosition, childPosition);
			// Type "1" fills the row with travel-order labels; any other type fills it with
			// visa-order labels. Because rows are reused across both types, each branch resets the
			// labels it changes.
			if (child.type.equals("1")) {
				setLvInfo(child, holder);
			} else {
				setQianzhengInfo(child, holder);
			}
			holder.tv_changer.setText("和TA私聊");
			holder.tv_changer.setTextColor(getResources().getColor(R.color.text_xiangqing));
			holder.tv_changer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastUtil.showToast(child.userId);
					// The chat screen opens with the child's login name and the group's name and
					// avatar for the same position.
					ChatActivity.startChatActivity(mActivity, child.login_name, parent.get(groupPosition).name, parent.get(groupPosition).img);
				}
			});
		}

		/**
		 * Posts the order id and the given price with the login credentials. On err "1" it shows
		 * the server message and posts ORDER_YOUKE_NOREPLY on the default EventBus for subscribers
		 * to react to; otherwise it only shows the message.
		 */
		protected void confirmation(DaoyouOrderSub child, String price) {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", MyApplication.loginId);
			params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
			params.addBodyParameter("orderId", child.orderId);
			params.addBodyParameter("money", price);

			http.send(HttpRequest.HttpMethod.POST, "http://server.example/lv/order/guide_order_reply", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException e, String s) {
					ToastUtil.showToast("网络问题");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					System.out.println(result);
					Gson gson = new Gson();
					DataFromServer fromJson = gson.fromJson(result, DataFromServer.class);
					switch (Integer.parseInt(fromJson.err)) {
					case 1:
						ToastUtil.showToast(fromJson.errMsg);
						EventBus.getDefault().post(EventType.ORDER_YOUKE_NOREPLY);
						break;
					default:
						ToastUtil.showToast(fromJson.errMsg);
						break;
					}
				}

			});

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			String key = parent.get(groupPosition).orderId;
			DaoyouOrderSub listChild = map.get(key);
			// Returns 1 when map holds a detail for this group's orderId and 0 otherwise.
			return listChild == null ? 0 : 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parent.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return parent == null ? 0 : parent.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parents) {
			ViewHolderParent holder;
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.parent_item, null);
				holder = new ViewHolderParent(convertView);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolderParent) convertView.getTag();
			}
			disPlayParent(groupPosition, holder, isExpanded);
			// The group divider is hidden while the group is expanded and shown while it is
			// collapsed.
			holder.v_divder.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

			return convertView;
		}

		private void disPlayParent(int groupPosition, ViewHolderParent holder, boolean isExpanded) {
			final DaoyouOrder daoyouOrder = parent.get(groupPosition);
			holder.ll_jiage.setVisibility(View.VISIBLE);
			// Type "1" shows a per-day price; for example, money "300" is shown as "300元/天" and as
			// "300元" for any other type.
			if (daoyouOrder.type.equals("1")) {
				holder.tv_price_paren.setText(daoyouOrder.money + "元/天");
			} else {
				holder.tv_price_paren.setText(daoyouOrder.money + "元");
			}
			ImageUtil.displayImage(daoyouOrder.img, holder.ivUserImg, 0);
			holder.ivUserImg.setOval(true);
			holder.tv_name.setText(daoyouOrder.name);
			// pg must be integer text, because it is parsed before it is set as the star rating.
			holder.ratingBar.setRating(Integer.parseInt(daoyouOrder.pg));
			holder.tv_pack_up.setText(isExpanded ? "收起详情" : "查看详情");
			// The certification icon is hidden when person_status is "1" and shown for any other
			// value.
			holder.ivRenzhen.setVisibility(daoyouOrder.person_status.equals("1") ? View.GONE : View.VISIBLE);
			holder.tvTime.setText(daoyouOrder.publishTime);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Holds the group row's views so a recycled row skips the findViewById lookups.
		 */
		private class ViewHolderParent {
			/** 头像 */
			public SelectableRoundedImageView ivUserImg;
			/** 认证图标 */
			public ImageView ivRenzhen;
			/** 用户名 */
			public TextView tv_name;
			/** 收起和查看详情 */
			public TextView tv_pack_up;
			/** 评星 */
			public RatingBar ratingBar;
			public TextView tvTime;
			public View v_divder;
			public LinearLayout ll_jiage;
			public TextView tv_price_paren;

			public ViewHolderParent(View view) {
				ll_jiage = (LinearLayout) view.findViewById(R.id.ll_jiage);
				tv_price_paren = (TextView) view.findViewById(R.id.tv_price_paren);
				v_divder = view.findViewById(R.id.v_divder);
				ivUserImg = (SelectableRoundedImageView) view.findViewById(R.id.iv_user_img);
				ivRenzhen = (ImageView) view.findViewById(R.id.iv_order_youke_renzhen);
				tv_name = (TextView) view.findViewById(R.id.name);
				tv_pack_up = (TextView) view.findViewById(R.id.tv_pack_up);
				ratingBar = (RatingBar) view.findViewById(R.id.rb_pj);
				tvTime = (TextView) view.findViewById(R.id.tvTime);

			}
		}

		/**
		 * Holds the child row's views. Its constructor hides the chat view, the price input and
		 * the tv_price_gone view, and it shows a fixed price text, so the only action left on the
		 * row is tv_changer.
		 */
		public class HolderViewChild {

			public TextView tv_chat;
			public TextView tv_note;
			public TextView tv_travel;
			public TextView tv_traffic;
			public TextView tv_more;
			public TextView tv_more_info;
			public View v_divider;

			public TextView tv_travel_date;
			public TextView tv_traffic_util;
			public TextView tv_note_info;
			public TextView tv_changer;
			public TextView tv_price;

			public HolderViewChild(View v) {
				tv_note = (TextView) v.findViewById(R.id.tv_note);
				tv_travel = (TextView) v.findViewById(R.id.tv_travel);
				tv_traffic = (TextView) v.findViewById(R.id.tv_traffic);
				tv_more = (TextView) v.findViewById(R.id.tv_more);
				tv_more_info = (TextView) v.findViewById(R.id.tv_more_info);
				v_divider = v.findViewById(R.id.v_divder);

				tv_travel_date = (TextView) v.findViewById(R.id.tv_travel_date);
				tv_traffic_util = (TextView) v.findViewById(R.id.tv_traffic_util);
				tv_note_info = (TextView) v.findViewById(R.id.tv_note_info);
				v.findViewById(R.id.tv_chat).setVisibility(View.GONE);
				tv_changer = (TextView) v.findViewById(R.id.tv_changer);
				tv_price = (TextView) v.findViewById(R.id.tv_prices);
				tv_price.setVisibility(View.VISIBLE);
				v.findViewById(R.id.et_pirce).setVisibility(View.GONE);
				v.findViewById(R.id.tv_price_gone).setVisibility(View.GONE);
			}
		}

	};

	/**
	 * Fills a child row for a travel order. When the traffic code is "1", "2" or "3", it is shown
	 * as walking, car or bus.
	 */
	public void setLvInfo(DaoyouOrderSub child, DaoyouPendingAdapter.HolderViewChild holder) {
		// 复用签证订单的行时，恢复旅游订单的标签
		holder.tv_travel.setText("出行日期:");
		holder.tv_traffic.setText("交通:");
		holder.tv_note.setText("备注:");
		// Cleared first so an empty or unknown traffic code does not leave the text of a
		// previously shown row.
		holder.tv_traffic_util.setText("");
		holder.tv_more.setVisibility(View.GONE);
		holder.tv_more_info.setVisibility(View.GONE);
		holder.tv_travel_date.setText(child.fromTime + "-" + child.endTime);
		holder.tv_note_info.setText(child.remark);
		holder.tv_price.setText("价格:" + child.money + "元/天");

		if (!TextUtils.isEmpty(child.traffic)) {
			switch (Integer.parseInt(child.traffic)) {
			case 1:
				holder.tv_traffic_util.setText("徒步");
				break;
			case 2:
				holder.tv_traffic_util.setText("轿车");
				break;
			case 3:
				holder.tv_traffic_util.setText("大巴");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills a child row for a visa order. It reuses the travel-row slots for visa date, head count
	 * and destination, and it shows the extra row that setLvInfo hides, with the remark in it.
	 */
	public void setQianzhengInfo(DaoyouOrderSub child, DaoyouPendingAdapter.HolderViewChild holder) {
		holder.tv_price.setText("价格:" + child.money + "元");
		holder.tv_travel.setText("签证日期:");
		holder.tv_travel_date.setText(child.fromTime);
		holder.tv_traffic.setText("人数:");
		holder.tv_traffic_util.setText(child.num);
		holder.tv_note.setText("目的地:");
		holder.tv_note_info.setText(child.country);
		holder.tv_more.setVisibility(View.VISIBLE);
		holder.tv_more_info.setVisibility(View.VISIBLE);
		holder.tv_more_info.setText(child.remark);
	}
}

/*
 * Shows the signed-in user's past orders as an expandable list whose groups are orders and whose
 * children are the replies to each order, loaded page by page from the order-history endpoint.
 * getDataFromServer fills the shared parent list and the map from orderId to replies, and the
 * inner adapter reads both to build its rows. An order with status "1" and at least one reply gets
 * an extra footer child that lets the user pick one reply and confirm it, or pay for it. The
 * choice is kept as string keys in the adapter, and ping then payForPing send it to the server and
 * open the payment screen.
 */
package com.velvivia.play.activity.zdw;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.activity.BaseActivity;
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.dialog.ZRDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.pulltorefresh.PullToRefreshBase;
import com.velvivia.play.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.velvivia.play.view.pulltorefresh.PullToRefreshExpandableListView;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.zdw.YouKeOrderBean;
import com.velvivia.play.vo.zdw.YouKeOrderBean.Reply;
import com.velvivia.play.vo.zdw.YouKeOrderBean.ResultList;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderActivity extends BaseActivity {
	private PullToRefreshExpandableListView expandList;
	private HistoryOrderAdapter historyAdapter;
	/**
	 * Group rows in display order; adapter group positions index straight into this list.
	 */
	private ArrayList<ResultList> parent;
	// 放置分组内item数据的map集合
	private HashMap<String, List<Reply>> map;
	/**
	 * One-based page for the next request; pull-down and first load reset it to 1, and pull-up
	 * advances it.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_noreply_dayout_order);
		initViews();
		initDatas();
	}

	private void initDatas() {
		historyAdapter = new HistoryOrderAdapter();
		// 列表的适配器
		expandList.getRefreshableView().setAdapter(historyAdapter);
		// Pull-down sends type 5, which reloads page 1 and replaces the list. Pull-up raises page
		// first and sends type 2, which appends; a failed append lowers page again.
		expandList
				.setOnRefreshListener(new OnRefreshListener2<ExpandableListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						getDataFromServer(5);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						page++;
						getDataFromServer(2);
					}
				});
	}

	/**
	 * 初始化Views对象
	 */
	private void initViews() {
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.actionbar_layout_tv_title)).setText("历史订单");
		parent = new ArrayList<ResultList>();
		map = new HashMap<String, List<Reply>>();
		// 获取ExpandableListView
		expandList = (PullToRefreshExpandableListView) findViewById(R.id.expand_pullto_list);
		// 去掉组打开或关闭的指示器图标
		expandList.getRefreshableView().setGroupIndicator(null);
		// 组的点击监听
		expandList.getRefreshableView().setOnGroupClickListener(
				new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Consuming every group click keeps groups in the expanded state set after
						// each load, so users cannot collapse them by tapping.
						return true; // true:消费点击，组不会折叠或展开
					}
				});
		//初始化请求网络的数据
		getDataFromServer(5);
	}

	/**
	 * @desc 启动Activity
	 */
	public static void startHistoryOrderActivity(Context ctx) {
		ctx.startActivity(new Intent(ctx, HistoryOrderActivity.class));
	}

	/**
	 * @desc 请求网络获取历史订单的数据
	 */
	@SuppressWarnings("deprecation")
	private void getDataFromServer(int types) {
		HttpUtils utils = new HttpUtils();
		// An expiry of 0 keeps HttpUtils from answering a repeated GET, such as a second page-1
		// refresh, out of its cache.
		utils.configCurrentHttpCacheExpiry(0);
		StringBuffer sb = new StringBuffer();
		// Type 5 forces page 1 even after several pull-ups, so a refresh always starts from the
		// top.
		if (types == 5) {
			page = 1;
		}
		sb.append("userId=").append(MyApplication.loginId).append("&token=")
				.append(SharedPreferencesUtil.get("login_token", "")).append("&page=").append(page);
		utils.send(HttpRequest.HttpMethod.GET,
				"http://api.example/lv/order/history_order_list?"
						+ sb.toString(), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						ToastUtil.showToast("网络失败了");
						// Only an append had raised page, so only that case is undone. For
						// example, page 3 becomes 2 again and the next pull-up asks for 3 once
						// more.
						if (types == 2) {
							page--;
						}
						expandList.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String resultStr = responseInfo.result;
						Gson gson = new Gson();
						YouKeOrderBean youkeBean = gson.fromJson(resultStr,
								YouKeOrderBean.class);
						// err arrives as a string; "1" means success, and any other code shows the
						// server's errMsg and leaves the list as it was.
						switch (Integer.parseInt(youkeBean.err)) {
						case 1:
							ArrayList<ResultList> list = youkeBean.result.list;
							// 下拉刷新或初次请求的时候，清除列表的数据
							if (types == 5) {
								parent.clear();
								map.clear();
								// Selection keys hold positions, not order ids, so old keys would
								// point at the wrong orders once the list is refilled; they are
								// dropped together with the data.
								historyAdapter.clearSelection();
								historyAdapter.notifyDataSetChanged();
							}
							parent.addAll(list);
							// 循环每一个orderID和父类对应的list集合 放入map集合内
							for (ResultList resultList : list) {
								// Orders with no reply_list get no map entry; getChildrenCount
								// then reports 0 for them and they show no footer row.
								if (resultList.reply_list != null) {
									map.put(resultList.orderId,
											resultList.reply_list);
								}
							}
							// 刷新列表并展开所有组
							historyAdapter.notifyDataSetChanged();
							// Every group, old and new, is expanded again after each load, because
							// new groups start collapsed.
							for (int i = 0; i < historyAdapter.getGroupCount(); i++) {
								expandList.getRefreshableView().expandGroup(i);
							}
							break;
						default:
							ToastUtil.showToast(youkeBean.errMsg);
							break;
						}
						// 关闭刷新
						expandList.onRefreshComplete();
					}
				});
	}

	/**
	 * Adapter over parent and map that also tracks which reply the user picked in each group. A
	 * pick is stored as a string key built from its positions.
	 */
	public class HistoryOrderAdapter extends BaseExpandableListAdapter {

		/**
		 * Written both before and after the group number so that group prefixes cannot clash:
		 * "KS1KS" is not a prefix of "KS11KS0", which belongs to group 11.
		 */
		private String SELECTION_KEY = "KS";

		/**
		 * Holds keys such as "KS3KS0" (group 3, child 0). Both select methods clear the group
		 * first, so each group keeps at most one key.
		 */
		private ArrayList<String> latestSelections = new ArrayList<String>();

		/**
		 * Toggles a pick: a second tap on the chosen child clears it, and a tap on another child
		 * replaces the group's earlier pick.
		 */
		public void selectOrDisselectChild(int groupPosition, int childPosition) {
			String key = getChildKey(groupPosition, childPosition);
			if (latestSelections.contains(key)) {
				latestSelections.remove(key);
			} else {
				disSelectGroup(groupPosition);
				latestSelections.add(key);
			}
			notifyDataSetChanged();
		}

		/**
		 * Unlike the toggle, this always leaves the child picked, and any other pick in its group
		 * is removed. Row taps on ll_check use this path.
		 */
		public void selectChild(int groupPosition, int childPosition) {
			String key = getChildKey(groupPosition, childPosition);
			disSelectGroup(groupPosition);
			if (!latestSelections.contains(key)) {
				latestSelections.add(key);
			}
			notifyDataSetChanged();
		}

		public void disSelectChild(int groupPosition, int childPosition) {
			String key = getChildKey(groupPosition, childPosition);
			latestSelections.remove(key);
			notifyDataSetChanged();
		}

		/**
		 * Collects matches first and removes them after the loop, because removing from
		 * latestSelections while iterating over it would throw ConcurrentModificationException.
		 */
		public void disSelectGroup(int groupPosition) {
			String key = SELECTION_KEY + groupPosition + SELECTION_KEY;
			ArrayList<String> disSelectKeys = new ArrayList<String>();
			for (String keyToTest : latestSelections) {
				if (keyToTest.startsWith(key)) {
					disSelectKeys.add(keyToTest);
				}
			}
			latestSelections.removeAll(disSelectKeys);
			notifyDataSetChanged();
		}

		public void clearSelection() {
			latestSelections.clear();
		}

		/**
		 * Returns the picked child index for a group, or -1 when none is picked. For group 3 with
		 * key "KS3KS2", the prefix "KS3KS" is stripped and "2" is parsed.
		 */
		public int getGroupSelect(int groupPosition) {
			try {
				String key = SELECTION_KEY + groupPosition + SELECTION_KEY;
				for (String keyToTest : latestSelections) {
					if (keyToTest.startsWith(key))
						return Integer.parseInt(keyToTest.replace(key, ""));
				}
			} catch (Exception e) {
				System.out.println("youkeAdapter-->" + e);
			}
			return -1;
		}

		public boolean isChildSelected(int groupPosition, int childPosition) {
			String key = getChildKey(groupPosition, childPosition);
			return latestSelections.contains(key);
		}

		String getChildKey(int groupPosition, int childPosition) {
			return SELECTION_KEY + groupPosition + SELECTION_KEY + childPosition;
		}

		@Override
		public Reply getChild(int groupPosition, int childPosition) {
			// A position past the real replies yields null, and that null marks the footer row:
			// with 3 replies, child 3 returns null.
			String key = parent.get(groupPosition).orderId;
			List<Reply> children = map.get(key);
			if (children != null && children.size() > childPosition) {
				return children.get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parents) {
			Reply childData = getChild(groupPosition, childPosition);
			ViewHolderChilder holder = null;
			// Footer and reply rows use different layouts. getChildTypeCount and getChildType make
			// the list recycle a view only into a row of the same kind, so the holder cast below
			// matches.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				boolean isFootView = childData == null;
				convertView = inflater
						.inflate(
								isFootView ? R.layout.sub_child_order_item
										: R.layout.sub_youke_item, null);
				if (isFootView) {
					holder = new ViewHolderLastChild(convertView);
				} else {
					holder = new ViewHolderChilder(convertView);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderChilder) convertView.getTag();
			}
			disPlayChild(holder, childPosition, groupPosition);
			// Only the last child shows its divider, which closes off the group's block.
			holder.v_divider.setVisibility(isLastChild ? View.VISIBLE
					: View.GONE);
			return convertView;
		}

		@SuppressWarnings("deprecation")
		private void disPlayChild(ViewHolderChilder holder, int childPosition,
				final int groupPosition) {
			// Footer row: cancel collapses the group, and the action button is set up by
			// moreTypeSetText.
			if (holder instanceof ViewHolderLastChild) {
				ViewHolderLastChild holderChild = (ViewHolderLastChild) holder;
				holderChild.tvCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						expandList.getRefreshableView()
								.collapseGroup(groupPosition);
					}
				});
				moreTypeSetText(holderChild, groupPosition);

			} else {
				String key = parent.get(groupPosition).orderId;
				// Reached only for reply rows, which exist only when the map has this orderId, so
				// the lookup finds a list here.
				final Reply reply = map.get(key).get(childPosition);
				ImageUtil.displayImage(reply.img,
						holder.youke_order_img, 0);
				holder.tv_order_name.setText(reply.name);
				// pg must be an integer string, because parseInt throws on anything else.
				holder.rb_pj.setRating(Integer.parseInt(reply.pg));

				// Type "1" prices per day and every other type prices as a flat amount, the same
				// split as the group label.
				if (parent.get(groupPosition).type.equals("1")) {
					// 旅游
					holder.tv_price.setText(reply.money + "元/天");
				} else {
					// 签证
					holder.tv_price.setText(reply.money + "元");

				}

				holder.tv_private_chat.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ChatActivity.startChatActivity(mActivity,
								reply.login_name, reply.name, reply.img);
					}
				});
				holder.ll_check.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectChild(groupPosition, childPosition);
					}
				});

				// Only an unpicked row is set back to transparent, which matters because rows are
				// recycled between positions.
				if (!isChildSelected(groupPosition, childPosition)) {
					holder.ll_check.setBackgroundResource(R.color.TRANSPARENT);
				}
				holder.youke_order_img
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								PersonalProfileActivity
										.startPersonalProfileActivity(
												HistoryOrderActivity.this,
												reply.userId);
							}
						});
			}
		}

		/**
		 * @param holderChild
		 * @param groupPosition
		 * @desc 同意/支付 操作 两种类型的订单展示的不同
		 */
		private void moreTypeSetText(ViewHolderLastChild holderChild,
				final int groupPosition) {
			final ResultList resultList = getGroup(groupPosition);
			// Type "1" orders confirm the picked reply straight away with ping code 1. Other types
			// ask for a payment choice first and then call ping with code 2.
			if (resultList.type.equals("1")) {
				// 同意：旅游订单
				holderChild.tvConsent.setText("同意");
				holderChild.tvConsent.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Nothing happens if no reply is picked in this group. The payment branch
						// below shows a toast in that case.
						if (getGroupSelect(groupPosition) != -1) {
							Reply reply = getChild(groupPosition,
									getGroupSelect(groupPosition));
							ping(0, reply, resultList, 1);
						} 
					}
				});
			} else {
				// 支付：签证订单
				holderChild.tvConsent.setText("支付");
				holderChild.tvConsent.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getGroupSelect(groupPosition) != -1) {
							Reply reply = getChild(groupPosition,
									getGroupSelect(groupPosition));
							String money = reply.money;
							// money must parse as an integer before the dialog can be built.
							final ZRDialog zr = new ZRDialog(mActivity,
									Integer.parseInt(money));
							zr.setWXOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									// The payment channel passed as type travels on to payForPing:
									// this listener sends 2, the other sends 1.
									ping(2, reply, resultList, 2);
									zr.dismiss();
								}
							});
							zr.setZFBOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									ping(1, reply, resultList, 2);
									zr.dismiss();
								}
							});
							zr.show();
						} else {
							ToastUtil.showToast("当前未选中订单");
						}
					}
				});
			}
		}

		/**
		 * 提交订单确认；签证订单（code为2）会返回支付凭据并跳转支付
		 */
		private void ping(int type, Reply reply, ResultList resultList, int code) {
			// The progress dialog is closed in every err branch and on both failure callbacks. A
			// JSONException, however, leaves it open.
			ProgressDialogUtil.show(mActivity, false);
			RequestParams params = new RequestParams();
			params.put("userId", MyApplication.loginId);
			params.put("token", SharedPreferencesUtil.get("login_token", ""));
			params.put("orderId", resultList.orderId);
			params.put("toUserId", reply.userId);

			if (code == 2) {
				params.put("payType", String.valueOf(type));
				params.put("money", reply.money);
			}
			HttpUtil.getInstance().post("order/tourist_order_sure", params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject jsonObject) {
							super.onSuccess(statusCode, headers, jsonObject);
							try {
								switch (jsonObject.getInt("err")) {
								case 1:
									ProgressDialogUtil.close();
									if (code == 2) {
										JSONObject ping = jsonObject
												.getJSONObject("result");
										payForPing(String.valueOf(type),
												ping.toString());
									} else {
										ToastUtil.showToast(jsonObject
												.getString("errMsg"));
										EventBus.getDefault().post(
												EventType.ORDER_REFRESH);
									}

									break;
								// err 500 gets its own dialog rather than the errMsg toast.
								case 500:
									ProgressDialogUtil.close();
									FZZDialog.newInstance(mActivity).show();
									break;
								default:
									ProgressDialogUtil.close();
									ToastUtil.showToast(jsonObject
											.getString("errMsg"));
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							ProgressDialogUtil.close();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							ProgressDialogUtil.close();
							super.onFailure(statusCode, headers, responseString, throwable);
						}

						@Override
						public void onProgress(long bytesWritten, long totalSize) {
							super.onProgress(bytesWritten, totalSize);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

					});
		}

		/**
		 * 跳转到第三方支付
		 */
		private void payForPing(String channel, String data) {
			Intent intent = new Intent();
			String packageName = "com.velvivia.play";
			ComponentName componentName = null;
			// 支付宝：1，微信：2，银联：3
			if ("1".equals(channel))
				componentName = new ComponentName(packageName,
						"com.pingplusplus.android.PaymentActivity");
			if ("2".equals(channel))
				componentName = new ComponentName(packageName, packageName
						+ ".wxapi.WXPayEntryActivity");
			if ("3".equals(channel)) {
				componentName = new ComponentName(packageName,
						"com.pingplusplus.android.PaymentActivity");
				UPPayAssistEx.installUPPayPlugin(mActivity);
			}

			intent.setComponent(componentName);
			// The server's result JSON is passed unchanged as the charge extra, and 101 is the
			// request code for the returned result.
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
			startActivityForResult(intent, 101);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ResultList resultList = getGroup(groupPosition);
			String key = resultList.orderId;
			List<Reply> list = map.get(key);
			int size = 0;
			if (list != null) {
				size = list.size();
			}
			// Only in-progress orders (status "1") with at least one reply get the footer row. For
			// example, 2 replies give 3 children, and the footer is child 2.
			if (resultList.status.equals("1") && size > 0) { // 交易中：加上确认/支付的底部一行
				size += 1;
			}
			return size;
		}

		@Override
		public ResultList getGroup(int groupPosition) {
			return parent.get(groupPosition);
		}

		@Override
		public int getChildTypeCount() {
			return 2;
		}

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			// Type 0 is the footer, where getChild returns null, and type 1 is a reply. This must
			// agree with the layout chosen in getChildView.
			return getChild(groupPosition, childPosition) == null ? 0 : 1;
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
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parents) {

			ViewholderParen holder = null;
			if (convertView == null) {
				convertView = View.inflate(mActivity,
						R.layout.parent_order_item, null);
				holder = new ViewholderParen(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewholderParen) convertView.getTag();
			}
			disPlay(groupPosition, holder);
			// The group divider shows only while the group is collapsed. When it is expanded, the
			// last child's divider takes its place.
			holder.v_divider.setVisibility(isExpanded ? View.GONE
					: View.VISIBLE);
			return convertView;
		}

		@SuppressWarnings("deprecation")
		public void disPlay(final int groupPosition, ViewholderParen holder) {
			final ResultList resultList = getGroup(groupPosition);
			holder.tvReply.setText("行程完成");

			// Any type other than "1" is labelled with the second wording. The details click
			// below, however, only reacts to types "1" and "2".
			holder.tvType.setText(resultList.type.equals("1") ? "旅游" : "签证");
			holder.tv_pubilush_time.setText("发布时间:" + resultList.publishTime);

			holder.ll_details.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (parent.get(groupPosition).type.equals("1"))
						CustomTourismActivity.startCustomTourismActivity(
								mActivity, resultList.orderId,
								"yes");
					else if (parent.get(groupPosition).type.equals("2"))
						CustomVISAOrderActivity.startCustomVISAOrderActivity(
								mActivity, resultList.orderId,"yes");
				}
			});

			holder.tvReply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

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
		 * 组holder
		 * 
		 */
		public class ViewholderParen {
			TextView tvType;
			TextView tvReply;
			TextView tv_pubilush_time;
			LinearLayout ll_details;
			View v_divider;

			public ViewholderParen(View view) {
				tvType = (TextView) view.findViewById(R.id.tv_type);
				tv_pubilush_time = (TextView) view
						.findViewById(R.id.tv_pubilush_time);
				ll_details = (LinearLayout) view.findViewById(R.id.ll_details);
				tvReply = (TextView) view.findViewById(R.id.tv_reply);
				v_divider = view.findViewById(R.id.v_divder);
			}
		}

		/**
		 * 列表ChildView的holder类
		 * 
		 */
		public class ViewHolderChilder {
			ImageView youke_order_img, iv_order_youke_renzhen;
			TextView tv_order_name, tv_price, tv_private_chat;
			RatingBar rb_pj;
			LinearLayout ll_check;// item线性布局
			View v_divider;

			public ViewHolderChilder(View view) {
				if (view != null) {
					youke_order_img = (ImageView) view
							.findViewById(R.id.youke_order_img);
					iv_order_youke_renzhen = (ImageView) view
							.findViewById(R.id.iv_order_youke_renzhen);
					tv_order_name = (TextView) view
							.findViewById(R.id.tv_order_name);
					tv_price = (TextView) view.findViewById(R.id.tv_price);
					tv_private_chat = (TextView) view
							.findViewById(R.id.tv_private_chat);
					rb_pj = (RatingBar) view.findViewById(R.id.rb_pj);
					ll_check = (LinearLayout) view.findViewById(R.id.ll_check);
					v_divider = view.findViewById(R.id.v_divder);
				}
			}

		}

		public class ViewHolderLastChild extends ViewHolderChilder {
			TextView tvCancel;
			TextView tvConsent;

			/**
			 * The parent constructor gets null, so it skips all of its lookups and the reply
			 * fields stay null. Only the footer's own views and the divider are looked up here.
			 */
			public ViewHolderLastChild(View view) {
				super(null);
				tvCancel = (TextView) view.findViewById(R.id.tv_cacle_yemian);
				tvConsent = (TextView) view.findViewById(R.id.tv_consent);
				v_divider = view.findViewById(R.id.v_divder);
			}
		}

	}

	@Override
	public void onClick(View view) {
		
	}



}

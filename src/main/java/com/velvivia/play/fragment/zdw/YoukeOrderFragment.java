/*
 * Shows the tourist's own orders as an expandable list: each order is a group, and the replies to
 * it are its children. Orders are fetched page by page with the pull-to-refresh list. A footer
 * child on an open order lets the user pick one reply and either confirm it or pay for it. A paid
 * or confirmed order posts ORDER_REFRESH on EventBus, which reloads page 1 through
 * onEventMainThread. The adapter reads the fragment's parent list and reply map, and keeps
 * selections as string keys built from group and child positions.
 */
package com.velvivia.play.fragment.zdw;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.velvivia.play.activity.ChatActivity;
import com.velvivia.play.activity.zdw.CustomTourismActivity;
import com.velvivia.play.activity.zdw.CustomVISAOrderActivity;
import com.velvivia.play.activity.zdw.PersonalProfileActivity;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.dialog.PJStarsDialog;
import com.velvivia.play.dialog.ZRDialog;
import com.velvivia.play.fragment.BaseFragment;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.view.pulltorefresh.PullToRefreshBase;
import com.velvivia.play.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.velvivia.play.view.pulltorefresh.PullToRefreshExpandableListView;
import com.velvivia.play.vo.EventType;
import com.velvivia.play.vo.zdw.YouKeOrderBean;
import com.velvivia.play.vo.zdw.YouKeOrderBean.Reply;
import com.velvivia.play.vo.zdw.YouKeOrderBean.ResultList;
import com.velvivia.play.vo.zdw.YoukeOrder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YoukeOrderFragment extends BaseFragment {

	private PullToRefreshExpandableListView expandList;
	/**
	 * Orders in display order; adapter group positions index straight into this list.
	 */
	List<ResultList> parent = null;
	/**
	 * Replies keyed by orderId; an order whose reply_list was null has no entry here.
	 */
	Map<String, List<Reply>> map = null;
	private YoukeOrderAdapter youkeOrderAdapter;
	/**
	 * Next page to request; reset to 1 by a type-5 load and bumped before each pull-up load.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = View.inflate(mActivity, R.layout.fragment_noreply_dayout_order, null);
		// initView builds the lists and adapter before the first request, so the callback in
		// getDataFromServer never meets them unset.
		initView(view);
		if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
			EventBus.getDefault().register(this);
		}
		getDataFromServer(5);
		return view;
	}

	@Override
	public void onDestroy() {
	    
		// Pairs with the registration in onCreateView so no ORDER_REFRESH events reach this
		// fragment after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * types 5 means a full reload from page 1 that replaces the list; any other value appends the
	 * current page. Both paths finish by ending the pull-to-refresh animation.
	 */
	private void getDataFromServer(final int types) {
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes repeated GETs for the same page return fresh data instead of a
		// cached body.
		httpUtils.configCurrentHttpCacheExpiry(0);
		StringBuffer stringBuffer = new StringBuffer();
		if (types == 5) {
			page = 1;
		}
		stringBuffer.append("userId=").append(MyApplication.loginId).append("&token=").append(SharedPreferencesUtil.get("login_token", "")).append("&page=").append(page);

		Log.i("aaavv", "http://api.example/lv/order/tourist_order_list?page=" + page);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/lv/order/tourist_order_list?" + stringBuffer.toString(), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast("网络不好");
				System.out.println(error);
				expandList.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultStr = responseInfo.result;
				Log.i("aaavv", resultStr);
				YouKeOrderBean youkeBean = new Gson().fromJson(resultStr, YouKeOrderBean.class);
				// err arrives as a string and is parsed to an int; only 1 means success, and any
				// other code shows the server's errMsg.
				switch (Integer.parseInt(youkeBean.err)) {
					case 1:
						ArrayList<ResultList> list = youkeBean.result.list;
						
						// On a full reload the old groups, replies and selections are dropped
						// before the new page is added, so page 1 is never shown twice.
						if(types==5){
						    parent.clear();
						    map.clear();
						    // Selection keys store positions rather than order ids, so they would
						    // point at the wrong orders once the list is rebuilt.
						    youkeOrderAdapter.clearSelection();
						    youkeOrderAdapter.notifyDataSetChanged();
						}
						
						
						parent.addAll(list);
						for (ResultList resultList : list) {
							// Orders without replies get no map entry, and getChildrenCount then
							// reports zero children for them.
							if (resultList.reply_list != null) {
								map.put(resultList.orderId, resultList.reply_list);
							}
						}
						youkeOrderAdapter.notifyDataSetChanged();
						break;
					
					default:
						ToastUtil.showToast(youkeBean.errMsg);
						break;
				}
				// Runs on success and on a server error alike, so the pull indicator always stops;
				// onFailure does the same.
				expandList.onRefreshComplete();

			}
		});
	}

	@Override
	protected void initView(View view) {
		initData();
		expandList = (PullToRefreshExpandableListView) view.findViewById(R.id.expand_pullto_list);
		// Removes the default expand arrow; groups are opened by the reply button or automatically
		// in disPlay.
		expandList.getRefreshableView().setGroupIndicator(null);
		youkeOrderAdapter = new YoukeOrderAdapter();
		expandList.getRefreshableView().setAdapter(youkeOrderAdapter);
		
		
		expandList.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getDataFromServer(5);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is advanced before the request, so a pull-up from page 1 loads page 2
				// and appends it.
				page++;
				getDataFromServer(2);
			}
		});

		

	}

	public void initData() {
		parent = new ArrayList<ResultList>();
		map = new HashMap<String, List<Reply>>();
	}

	/**
	 * EventBus calls this on the main thread; ORDER_REFRESH, posted after a confirm, payment or
	 * finish, reloads from page 1.
	 */
	public void onEventMainThread(final EventType eventType) {
		switch (eventType) {
			case ORDER_REFRESH:
				getDataFromServer(5);
				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the request code passed by payForPing, so this handles only the payment
		// activity's result.
		switch (requestCode) {
			case 101:
				if (resultCode == Activity.RESULT_OK) {
					// The payment activity reports through the pay_result extra; only "success"
					// reloads the list, and any other value is shown as a failure.
					if (data.getExtras().getString("pay_result").equals("success")) {
						ToastUtil.showToast("支付成功");
						getDataFromServer(5);
					}
					else {
						ToastUtil.showToast("支付失败");
					}
				}
				else if (resultCode == Activity.RESULT_CANCELED) {
					ToastUtil.showToast("支付取消");
				}
				break;
		}
	}

	/**
	 * Groups come from parent and children from map. Each order with status "1" and at least one
	 * reply gets one extra footer child that holds the confirm or pay buttons.
	 */
	class YoukeOrderAdapter extends BaseExpandableListAdapter{

	    /**
	     * Separator used in selection keys; group 2, child 3 becomes "KS2KS3".
	     */
	    private String SELECTION_KEY = "KS";

        private ArrayList<String> latestSelections = new ArrayList<String>();

        /**
         * Toggles a reply: a selected key is removed, otherwise the group's other selection is
         * cleared first, so each group keeps at most one.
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
         * Unlike the toggle, a second tap on the same reply keeps it selected; disSelectGroup
         * first keeps the single-selection rule per group.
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

        public void disSelectGroup(int groupPosition) {
            // The trailing separator keeps group 1's prefix "KS1KS" from matching group 12's keys,
            // which start "KS12KS".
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
         * Returns the selected child position of a group, or -1 if none. For key "KS2KS3",
         * stripping "KS2KS" leaves "3", so the result is 3. A parse failure is printed and also
         * gives -1.
         */
        public int  getGroupSelect(int groupPosition) {
            try {
            String key = SELECTION_KEY + groupPosition + SELECTION_KEY;
            for (String keyToTest : latestSelections) {
                if (keyToTest.startsWith(key)) {
                    return  Integer.parseInt(keyToTest.replace(key,""));
                }
            }
        }
        catch (Exception e) {
            System.out.println("youkeAdapter-->"+e);
        }
            return -1;
        }

        public boolean isChildSelected(int groupPosition, int childPosition) {
            String key = getChildKey(groupPosition, childPosition);
            return latestSelections.contains(key);
        }

         String getChildKey(int groupPosition, int childPosition) {
            // Key format is separator, group position, separator, child position; disSelectGroup
            // and getGroupSelect both rely on it.
            return SELECTION_KEY + groupPosition + SELECTION_KEY + childPosition;
        }

        @Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Reply getChild(int groupPosition, int childPosition) {

			String key = parent.get(groupPosition).orderId;
			List<Reply> childList = map.get(key);
			if (childList != null && childList.size() > childPosition) {
				return childList.get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parents) {
			final Reply childData = getChild(groupPosition, childPosition);
			// A null child is the footer row and uses the footer layout and holder.
			boolean isFootView = childData == null;
			ViewHolderChilder holder;
			// getChildType splits footer and reply rows into separate recycling pools, so a
			// recycled view's tag always matches the holder class cast here.
			if(convertView == null){
				convertView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(isFootView?R.layout.sub_child_order_item: R.layout.sub_youke_item, null);
	            if(isFootView){
					holder = new ViewHolderLastChild(convertView);
				}else {
					holder = new ViewHolderChilder(convertView);
				}
	            convertView.setTag(holder);
			}else {
				holder = (ViewHolderChilder) convertView.getTag();
			}
			disPlayChild(holder,childPosition,groupPosition);
			// Only the last child shows the divider; the footer holder sets v_divider itself,
			// because its base fields are otherwise left null.
			holder.v_divider.setVisibility(isLastChild? View.VISIBLE:View.GONE);
			return convertView;
		}
		//子条目展示
		private void disPlayChild(final ViewHolderChilder holder, final int childPosition, final int groupPosition) {
			if(holder instanceof ViewHolderLastChild){
				ViewHolderLastChild holderChild = (ViewHolderLastChild) holder;
			    holderChild.tvCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel on the footer only collapses the order; nothing is sent to the
                        // server.
                        expandList.getRefreshableView().collapseGroup(groupPosition);
                    }
                });
				moreTypeSetText(holderChild,groupPosition);
			}else {
				final ResultList group = getGroup(groupPosition);
				// Safe to look up directly because reply rows exist only when the order has a map
				// entry long enough to cover this position.
				final Reply reply = map.get(group.orderId).get(childPosition);
				ImageUtil.displayImage(reply.img, holder.youke_order_img, 0);
				holder.youke_order_img.setScaleType(ScaleType.FIT_XY);
				holder.youke_order_img.setOval(true);
				// A person_status of "1" hides the badge, and any other value shows it.
				holder.iv_order_youke_renzhen.setVisibility(reply.person_status.equals("1")?View.GONE:View.VISIBLE);
				holder.tv_order_name.setText(reply.name);
				// The rating comes as a string of a whole number, and Integer.parseInt throws on
				// anything else.
				holder.rb_pj.setRating(Integer.parseInt(reply.pg));
				// Tourism orders (type "1") are priced per day; other types show a flat amount.
				if (parent.get(groupPosition).type.equals("1")) {
					holder.tv_price.setText("价格:" + reply.money + "元/天");
				}
				else {
					holder.tv_price.setText("价格:" + reply.money + "元");
				}
				
				holder.tv_private_chat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					   ChatActivity.startChatActivity(YoukeOrderFragment.this.mActivity, reply.login_name,reply.name,reply.img);		
					}
				});
				
			
				holder.ll_check.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					    // Selecting a reply repaints the list through notifyDataSetChanged, and
					    // that repaint sets the gray background below.
					    selectChild(groupPosition, childPosition);
					}
				});

				holder.rlIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonalProfileActivity.startPersonalProfileActivity(getActivity(),getChild(groupPosition, childPosition).userId);
					}
				});
				// The background is set on both branches because recycled rows may still carry
				// another row's highlight.
				if(isChildSelected(groupPosition, childPosition)){
				    holder.ll_check.setBackgroundResource(R.color.gray);
				}else{
				    holder.ll_check.setBackgroundResource(R.color.TRANSPARENT);
				}
			}
		}
		
		//支付或确定预订
		private void moreTypeSetText(ViewHolderLastChild holderChild,final int groupPosition) {
			final ResultList resultList = getGroup(groupPosition);
			if (resultList.type.equals("1")) {//旅游
				holderChild.tvConsent.setText("同意");
				holderChild.tvConsent.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					    if(getGroupSelect(groupPosition)!=-1){
					        // getGroupSelect gives the selected child position, and getChild turns
					        // it into that reply.
					        Reply reply = getChild(groupPosition, getGroupSelect(groupPosition));
	                        ping(0, reply, resultList, 1);
	                    }else{
	                        ToastUtil.showToast("当前未选中订单");
	                    }
					}
				});
			}
			else {//签证
				holderChild.tvConsent.setText("支付");
				holderChild.tvConsent.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    if(getGroupSelect(groupPosition)!=-1){
					        final Reply reply = getChild(groupPosition, getGroupSelect(groupPosition));
                            String money = reply.money;
                            // The reply's money string is parsed as an int for the dialog and
                            // throws on decimals; the two buttons pass payment types 2 and 1 to
                            // ping.
                            final ZRDialog zr = new ZRDialog(mActivity, Integer.parseInt(money));
                            zr.setWXOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ping(2, reply, resultList, 2);
                                    zr.dismiss();
                                }
                            });
                            zr.setZFBOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ping(1, reply, resultList, 2);
                                    zr.dismiss();
                                }
                            });
                            zr.show();
                        }else{
                            ToastUtil.showToast("当前未选中订单");
                        }
					}
				});
			}

		}
		
		
		/**
		 * Chooses the payment activity from the type string and starts it with request code 101.
		 * Types "1" and "3" share one activity, and "3" also installs the plugin through
		 * UPPayAssistEx first. The charge JSON travels as an extra.
		 */
		private void payForPing(String type,String data){
            Intent intent = new Intent();
            String packageName = "com.velvivia.play";
            ComponentName componentName = null;
            if ("1".equals(type)) {
                componentName = new ComponentName(packageName, "com.pingplusplus.android.PaymentActivity");
            }
            if ("2".equals(type)) {
                componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            }
            if ("3".equals(type)) {
                componentName = new ComponentName(packageName, "com.pingplusplus.android.PaymentActivity");
                UPPayAssistEx.installUPPayPlugin(mActivity);
            }
            // An unknown type leaves the component null, so the intent names no target activity.
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",data);
            startActivityForResult(intent, 101);
		
		}
		
		//code 1确定订单  code 2 支付订单
		private void ping(final int type,final Reply reply,final ResultList resultList,final int code){
            ProgressDialogUtil.show(mActivity, false);
            RequestParams parem = new RequestParams();
            parem.put("userId", MyApplication.loginId);
            parem.put("token", SharedPreferencesUtil.get("login_token", ""));
            parem.put("orderId", resultList.orderId);
            parem.put("toUserId", reply.userId);
            parem.put("money", reply.money);//定价
            // payType is sent only for payments; a confirm leaves it out.
            if(code==2){
                parem.put("payType", String.valueOf(type));// 1 支付宝  2 微信 3银联 
            }
            HttpUtil.getInstance().post("order/tourist_order_sure",parem,new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    ProgressDialogUtil.close();
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ProgressDialogUtil.close();
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONObject jsonObject = response;
                    try {
                    	// err 1 is success, and 500 opens FZZDialog. Each branch closes the
                    	// progress dialog before it shows anything else.
                    	switch (jsonObject.getInt("err")) {
                            case 1:
                            	ProgressDialogUtil.close();
                                if(code==2){
                                    // The result object is passed on as a string, unchanged, as
                                    // the charge extra.
                                    JSONObject ping = jsonObject.getJSONObject("result");//charge对象
                                    payForPing(String.valueOf(type), ping.toString());
                                }else{
                                    ToastUtil.showToast(jsonObject.getString("errMsg"));
                                }
                            	
                                // Reloads page 1 through onEventMainThread, since the order's
                                // status has changed.
                                EventBus.getDefault().post(EventType.ORDER_REFRESH);
                                break;
                            case 500:
                            	ProgressDialogUtil.close();
                            	FZZDialog.newInstance(mActivity).show();
                            	break;
                            default:
                    	 	 	ProgressDialogUtil.close();
                                ToastUtil.showToast(jsonObject.getString("errMsg"));
                                break;
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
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
		
		@Override
		public int getChildrenCount(int groupPosition) {
			ResultList resultList = getGroup(groupPosition);
			String key = resultList.orderId;
			List<Reply> childList = map.get(key);
			int childCount = 0;
			if(childList!=null){
				childCount = childList.size();
			}
			if(resultList.status.equals("1")&&childList!=null&&childList.size() > 0){//交易中
				childCount += 1;
			}
			return childCount;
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
			return getChild(groupPosition,childPosition)==null?0:1;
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
			ViewholderParen holder;
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.parent_order_item, null);
				holder = new ViewholderParen(convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewholderParen) convertView.getTag();
			}
			disPlay(groupPosition, holder);
			holder.v_divider.setVisibility(isExpanded? View.GONE:View.VISIBLE);
			return convertView;
		}
        
		/**
		 * Binds one order row. Status "2" forces the group open and turns the button into a finish
		 * action through okOrder. Other statuses toggle expansion only when there are children.
		 */
		public void disPlay(final int groupPosition, ViewholderParen holder) {
			final ResultList resultList = getGroup(groupPosition);
			String replyText = "";
			if (resultList.status.equals("2")) {
				// Expanding from inside the bind makes orders waiting for completion always show
				// their replies.
				expandList.getRefreshableView().expandGroup(groupPosition);
				replyText = "确认完成";
				holder.tvReply.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						okOrder(resultList.orderId);
					}
				});

			}
			else {
				replyText = "查看回复";
				if(getChildrenCount(groupPosition) > 0){
					
					holder.tvReply.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(expandList.getRefreshableView().isGroupExpanded(groupPosition)){
							    expandList.getRefreshableView().collapseGroup(groupPosition);
							}else{
							     expandList.getRefreshableView().expandGroup(groupPosition);
							}
						}
					});
					

				}else{
					
					// An empty listener replaces any listener a recycled row may still carry from
					// another order.
					holder.tvReply.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				}
			}
			holder.tvReply.setText(replyText);
			// Button color is chosen by child count, so orders with nothing to expand appear gray.
			if(getChildrenCount(groupPosition) > 0){
				holder.tvReply.setTextColor(getResources().getColor(R.color.text_xiangqing));
			}else{
				holder.tvReply.setTextColor(getResources().getColor(R.color.gray));
			}
			holder.tvType.setText(resultList.type.equals("1") ? "旅游" : "签证");
			holder.tv_pubilush_time.setText(resultList.publishTime);

			holder.ll_details.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// "yes" is passed to the detail screens when the order is waiting for
					// completion, and an empty string otherwise.
					String disableConfirmButton = "";
					if (resultList.status.equals("2")) {
						disableConfirmButton = "yes";
					}
					else {
						disableConfirmButton = "";
					}
					// Only types "1" and "2" open a detail screen; any other type does nothing on
					// tap.
					if (parent.get(groupPosition).type.equals("1")) {
						CustomTourismActivity.startCustomTourismActivity(mActivity, resultList.orderId, disableConfirmButton);
					}
					else if (parent.get(groupPosition).type.equals("2")) {
						CustomVISAOrderActivity.startCustomVISAOrderActivity(mActivity, resultList.orderId, disableConfirmButton);
					}
				}
			});

		}

		/**
		 * Marks the order finished. On err 1 it opens a rating dialog for the user id the server
		 * returns and posts ORDER_REFRESH; other codes show errMsg.
		 */
		private void okOrder(final String orderId) {
			HttpUtils httpUtils = new HttpUtils();
			com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
			requestParams.addBodyParameter("userId", MyApplication.loginId);
			requestParams.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
			requestParams.addBodyParameter("orderId", orderId);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/lv/order/tourist_order_finish", requestParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtil.showToast("网络不好..");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("aaavv", "确认完成-->" + responseInfo.result);
					YoukeOrder youkeOrder = new Gson().fromJson(responseInfo.result, YoukeOrder.class);
					switch (Integer.parseInt(youkeOrder.err)) {
						case 1:
							PJStarsDialog pjStarsDialog = new PJStarsDialog(mActivity, orderId, youkeOrder.result.userId);
							pjStarsDialog.show();
							EventBus.getDefault().post(EventType.ORDER_REFRESH);
							break;

						default:
							ToastUtil.showToast(youkeOrder.errMsg);
							break;
					}
				}
			});
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		
		public class ViewholderParen {

			View ll_layout;
			TextView tvType;
			TextView tv_pubilush_time;
			LinearLayout ll_details;
			TextView tvReply;
			View v_divider;

			public ViewholderParen(View view) {
				// The lookup result is not stored, so ll_layout stays null.
				view.findViewById(R.id.ll_layout);
				tvType = (TextView) view.findViewById(R.id.tv_type);
				tv_pubilush_time = (TextView) view.findViewById(R.id.tv_pubilush_time);
				ll_details = (LinearLayout) view.findViewById(R.id.ll_details);
				tvReply = (TextView) view.findViewById(R.id.tv_reply);
				v_divider = view.findViewById(R.id.v_divder);
			}

		};

		public class ViewHolderChilder {

			SelectableRoundedImageView youke_order_img;
			ImageView iv_order_youke_renzhen;
			TextView tv_order_name;
			TextView tv_price;
			TextView tv_private_chat;
			RatingBar rb_pj;
			LinearLayout ll_check;
			View rlIcon;
			View v_divider;

			public ViewHolderChilder(View view) {
				if (view != null) {
					youke_order_img = (SelectableRoundedImageView) view.findViewById(R.id.youke_order_img);
					iv_order_youke_renzhen = (ImageView) view.findViewById(R.id.iv_order_youke_renzhen);
					tv_order_name = (TextView) view.findViewById(R.id.tv_order_name);
					tv_price = (TextView) view.findViewById(R.id.tv_price);
					tv_private_chat = (TextView) view.findViewById(R.id.tv_private_chat);

					rb_pj = (RatingBar) view.findViewById(R.id.rb_pj);

					ll_check = (LinearLayout) view.findViewById(R.id.ll_check);
					rlIcon = view.findViewById(R.id.rl_icon);
					v_divider = view.findViewById(R.id.v_divder);

				}

			}
		};
		
		public class ViewHolderLastChild extends ViewHolderChilder{
			TextView tvCancel;
			TextView tvConsent;
			/**
			 * Passing null skips every base lookup, so reply fields stay null; the footer sets
			 * only its two buttons and the divider that getChildView uses.
			 */
			public ViewHolderLastChild(View view) {
				super(null);
				tvCancel =  (TextView) view.findViewById(R.id.tv_cacle_yemian);
				tvConsent =  (TextView) view.findViewById(R.id.tv_consent);
				v_divider = view.findViewById(R.id.v_divder);
			}
		}
	}
}

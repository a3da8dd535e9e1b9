/*
 * Shows a tour guide's unreplied orders in a pull-to-refresh expandable list and lets the guide
 * answer each one with a price. A GET request fills two shared structures: `parent`, the order
 * headers in server order, and `map`, one detail record per order keyed by orderId. The inner
 * adapter reads both, so every group row is an order header with zero or one detail child.
 * Submitting a price POSTs a reply, and on success it posts an EventBus event that this fragment
 * handles by reloading the list.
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
import android.widget.EditText;
import android.widget.ImageView;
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

public class DaoyouNoReplyOrderFragment extends BaseFragment {

    /**
     * Sent as the page query parameter; it starts at 1 and nothing here changes it, so each load
     * asks for the same page.
     */
    private int page = 1;
    private PullToRefreshExpandableListView expandList;
    private NoReplyOrderAdapter noReplyOrderAdapter;
    //子
    private Map<String, DaoyouOrderSub> map=new HashMap<>();
    //父
    private ArrayList<DaoyouOrder> parent=new ArrayList<>();
    public static DaoyouNoReplyOrderFragment newInstance(){
        return new DaoyouNoReplyOrderFragment();
    }

    /**
     * EventBus calls this on the main thread; the ORDER_YOUKE_NOREPLY event posted after a
     * successful reply triggers a full reload.
     */
    public void onEventMainThread(EventType eventType) {
        switch (eventType) {
            case ORDER_YOUKE_NOREPLY:
                getDataFromServer(5);
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(mActivity, R.layout.fragment_noreply_dayout_order, null);
        if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
            EventBus.getDefault().register(this);
        }
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so the fragment no longer receives events
        // once destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initView(View view) {
        expandList = (PullToRefreshExpandableListView) view.findViewById(R.id.expand_pullto_list);
        noReplyOrderAdapter = new NoReplyOrderAdapter();
        expandList.getRefreshableView().setAdapter(noReplyOrderAdapter);

        // Starts the first load as soon as the adapter is attached; until it returns, the list is
        // empty.
        getDataFromServer(5);
        expandList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getDataFromServer(5);
            }

            // Pull-up is accepted but starts no request, so the list only ever holds one page.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
    }

    //加载网络数据
    private void getDataFromServer(int replyCode) {
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 makes every refresh go to the network instead of reusing an earlier
        // response.
        http.configCurrentHttpCacheExpiry(0);
        StringBuffer sb = new StringBuffer();
        sb.append("userId=").append(MyApplication.loginId).append("&token=").append(SharedPreferencesUtil.get("login_token", "")).append("&page=").append(page);
        http.send(HttpRequest.HttpMethod.GET, "http://api.example/lv/order/guide_order_new?" + sb.toString(), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("aaavv",s);
                ToastUtil.showToast("网络不好");
                // Called on failure as well as on success so the pull-to-refresh indicator always
                // stops.
                expandList.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                DaoyouOrderBean daoyouOrderBean = gson.fromJson(responseInfo.result, DaoyouOrderBean.class);
                // err must be a numeric string; "1" means success and any other number only shows
                // errMsg, leaving the current rows as they are.
                switch (Integer.parseInt(daoyouOrderBean.err)) {
                    case 1:
                        ArrayList<DaoyouOrderBean.ResultList> list = daoyouOrderBean.result.list;
                        // Both structures are cleared before refilling, so a refresh replaces the
                        // data rather than appending to it. If two entries share an orderId, both
                        // headers stay in `parent` but `map` keeps only the later detail, so both
                        // groups show that one.
                        parent.clear();
                        map.clear();
                        for (DaoyouOrderBean.ResultList resultList : list) {
                            DaoyouOrder order = new DaoyouOrder();
                            DaoyouOrderSub orderSub = new DaoyouOrderSub();
                            order.orderId = resultList.orderId;
                            order.publishTime = resultList.publishTime;
                            order.name = resultList.name;
                            order.img = resultList.img;
                            order.person_status = resultList.person_status;
                            order.pg = resultList.pg;
                            parent.add(order);

                            // Each server entry is split in two: header fields go to a
                            // DaoyouOrder, trip details to a DaoyouOrderSub, joined only by
                            // orderId.
                            orderSub.fromTime=resultList.fromTime;
                            orderSub.orderId = resultList.orderId;
                            orderSub.endTime = resultList.endTime;
                            orderSub.login_name = resultList.login_name;
                            orderSub.remark = resultList.remark;
                            orderSub.traffic = resultList.traffic;
                            orderSub.userId = resultList.userId;
                            orderSub.num = resultList.num;
                            orderSub.country = resultList.country;
                            orderSub.city = resultList.city;
                            orderSub.type = resultList.type;
                            map.put(order.orderId, orderSub);
                        }
                        // Tells the list to rebind from the new `parent` and `map` contents.
                        noReplyOrderAdapter.notifyDataSetChanged();
                        break;
                    default:
                        ToastUtil.showToast(daoyouOrderBean.errMsg);
                        break;
                }
                expandList.onRefreshComplete();
            }
        });
    }

    //给listview子item赋值
    public void setLvyouInfo(final NoReplyOrderAdapter.HolderViewChild holder, final DaoyouOrderSub child) {
        // Clears any price typed into a recycled row so it does not carry over to a different
        // order.
        holder.et_pirce.setText("");
        // 复用签证订单的行时，恢复旅游订单的标签
        holder.tv_travel.setText("出行日期:");
        holder.tv_traffic.setText("交通:");
        holder.tv_note.setText("备注:");
        holder.tv_traffic_util.setText("");
        holder.tv_more.setVisibility(View.GONE);
        holder.tv_more_info.setVisibility(View.GONE);
        // The date shows start and end joined by a dash, for example "0301-0305" when fromTime is
        // "0301" and endTime is "0305".
        holder.tv_travel_date.setText(child.fromTime+"-"+child.endTime);
        holder.tv_note_info.setText(child.remark);
        // traffic must parse as an int: 1 is walking, 2 is car, 3 is coach. Any other number
        // leaves the field blank because it was cleared above.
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
        }

        holder.tv_changer.setText("确认回复");
        // The listener is set again on each bind so it captures this row's current order and not
        // the one the recycled view last showed.
        holder.tv_changer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = holder.et_pirce.getText().toString();
                if (TextUtils.isEmpty(price)) {
                    ToastUtil.showToast("请输入价格");
                } else {
                    confirmation(child, price);
                }
            }
        });

    }

    /**
     * Binds a visa (type "2") order, reusing the travel row's views under different labels: the
     * date row shows fromTime, the traffic row shows the headcount, the note row the destination
     * country, and the extra row the remark.
     */
    public void setQianzhengInfo(final NoReplyOrderAdapter.HolderViewChild holder, final DaoyouOrderSub child) {
        holder.tv_changer.setText("确认回复");
        holder.et_pirce.setText("");
        holder.tv_travel.setText("签证日期:");
        holder.tv_travel_date.setText(child.fromTime);
        holder.tv_traffic.setText("人数:");
        holder.tv_traffic_util.setText(child.num);
        holder.tv_note.setText("目的地:");
        holder.tv_note_info.setText(child.country);
        // These extra views are hidden again by setLvyouInfo when the row is reused for a travel
        // order.
        holder.tv_more.setVisibility(View.VISIBLE);
        holder.tv_more_info.setVisibility(View.VISIBLE);
        holder.tv_more_info.setText(child.remark);
        holder.tv_note_info.setText(child.country);

        holder.tv_changer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = holder.et_pirce.getText().toString();
                if (TextUtils.isEmpty(price)) {
                    ToastUtil.showToast("请输入价格");
                } else {
                    confirmation(child, price);
                }
            }
        });
    }

    //确认回复
    protected void confirmation(DaoyouOrderSub child, String price) {
        // Sends the reply as a form POST with the login id, stored token, orderId and the price
        // text exactly as typed.
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", MyApplication.loginId);
        params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
        params.addBodyParameter("orderId", child.orderId);
        params.addBodyParameter("money", price);
        utils.send(HttpRequest.HttpMethod.POST, "http://api.example/lv/order/guide_order_reply", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure only a toast is shown; the list is not reloaded and the typed
                // price stays in the field.
                ToastUtil.showToast("网络问题");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Gson gson = new Gson();
                DataFromServer data = gson.fromJson(result, DataFromServer.class);
                switch (Integer.parseInt(data.err)){
                    case 1:
                        ToastUtil.showToast(data.errMsg);
                        // Posting this event makes onEventMainThread reload the list, so the
                        // visible rows come from the server's new state.
                        EventBus.getDefault().post(EventType.ORDER_YOUKE_NOREPLY);
                        break;
                    default:
                        ToastUtil.showToast(data.errMsg);
                        break;
                }
            }
        });
    }

    //未回复
    class NoReplyOrderAdapter extends BaseExpandableListAdapter {
        @Override
        public DaoyouOrderSub getChild(int groupPosition, int childPosition) {
            if (parent != null && map != null) {
                return map.get(parent.get(groupPosition).orderId);
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            HolderViewChild holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sub_daoyou_order_item, null);
                holder = new HolderViewChild(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HolderViewChild) convertView.getTag();
            }
            disPlayChild(holder, groupPosition, childPosition);
            // Since each group has one child, that child is always the last one and its divider is
            // shown.
            holder.v_divider.setVisibility(isLastChild ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * Inside this method `parent` means the fragment's order list, because only getChildView
         * has a ViewGroup parameter with that name.
         */
        private void disPlayChild(final HolderViewChild holder, final int groupPosition, int childPosition) {
            final DaoyouOrderSub child = getChild(groupPosition, childPosition);
            // Opens a chat with the order's login_name, passing the header's name and image.
            holder.tv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatActivity.startChatActivity(mActivity, child.login_name, parent.get(groupPosition).name, parent.get(groupPosition).img);
                }
            });
            //游客
            if (child.type.equals("1")) {
                setLvyouInfo(holder, child);
            } else if (child.type.equals("2")) {
                //签证
                setQianzhengInfo(holder, child);
            }
        }


        @Override
        public int getChildrenCount(int groupPosition) {
            String key = parent.get(groupPosition).orderId;
            DaoyouOrderSub listChild = map.get(key);
            return listChild == null ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return parent==null?0:parent.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderParent holder;
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.parent_item, null);
                holder = new ViewHolderParent(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderParent) convertView.getTag();
            }
            disPlayParent(groupPosition, holder, isExpanded);
            // The divider under the header is hidden while the group is expanded, since the child
            // row supplies its own divider below.
            holder.v_divder.setVisibility(isExpanded?View.GONE:View.VISIBLE);
            return convertView;
        }

        private void disPlayParent(int groupPosition, ViewHolderParent holder, boolean isExpanded) {
            DaoyouOrder daoyouOrder = parent.get(groupPosition);
            ImageUtil.displayImage(daoyouOrder.img, holder.ivUserImg, 0);
            holder.ivUserImg.setOval(true);
            holder.tv_name.setText(daoyouOrder.name);
            // pg must be an integer string; it is parsed and used as the star rating.
            holder.ratingBar.setRating(Integer.parseInt(daoyouOrder.pg));
            holder.tv_pack_up.setText(isExpanded? "收起详情":"查看详情");
            // The badge is hidden when person_status is "1" and shown for every other value.
            holder.ivRenzhen.setVisibility(daoyouOrder.person_status.equals("1")?View.GONE:View.VISIBLE);
            holder.tvTime.setText(daoyouOrder.publishTime);
        }

        /**
         * Caches the child row's views so binding skips repeated findViewById calls; it is public
         * because setLvyouInfo and setQianzhengInfo take it as a parameter.
         */
        public class HolderViewChild {
            public View v_divider;
            public TextView tv_travel_date;
            public TextView tv_travel;
            public TextView tv_traffic_util;
            public TextView tv_traffic;
            public TextView tv_note_info;
            public TextView tv_note;
            public TextView tv_more;
            public TextView tv_more_info;
            public TextView tv_chat;
            public TextView tv_changer;
            public EditText et_pirce;
            public HolderViewChild(View v) {
                v_divider = v.findViewById(R.id.v_divder);
                tv_travel_date = (TextView) v.findViewById(R.id.tv_travel_date);
                tv_travel = (TextView) v.findViewById(R.id.tv_travel);
                tv_traffic_util = (TextView) v.findViewById(R.id.tv_traffic_util);
                tv_traffic = (TextView) v.findViewById(R.id.tv_traffic);
                tv_note_info = (TextView) v.findViewById(R.id.tv_note_info);
                tv_note = (TextView) v.findViewById(R.id.tv_note);
                tv_more = (TextView) v.findViewById(R.id.tv_more);
                tv_more_info = (TextView) v.findViewById(R.id.tv_more_info);
                tv_chat = (TextView) v.findViewById(R.id.tv_chat);
                tv_changer = (TextView) v.findViewById(R.id.tv_changer);
                et_pirce = (EditText) v.findViewById(R.id.et_pirce);
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        //父布局holder
        private class ViewHolderParent {
            public View v_divder;
            public TextView tv_pack_up;
            public SelectableRoundedImageView ivUserImg;
            public ImageView  ivRenzhen;
            public TextView tv_name;
            public RatingBar ratingBar;
            public TextView tvTime;
            public ViewHolderParent(View view) {
                v_divder = view.findViewById(R.id.v_divder);
                ivUserImg = (SelectableRoundedImageView) view.findViewById(R.id.iv_user_img);
                ivRenzhen = (ImageView) view.findViewById(R.id.iv_order_youke_renzhen);
                tv_name = (TextView) view.findViewById(R.id.name);
                tv_pack_up = (TextView) view.findViewById(R.id.tv_pack_up);
                ratingBar= (RatingBar) view.findViewById(R.id.rb_pj);
                tvTime= (TextView) view.findViewById(R.id.tvTime);
            }
        }
    }
}

/*
 * Shows the guide's replied orders as an expandable list, where each group row is an order summary
 * and its single child row holds trip or visa details, a chat button and a price box. A GET
 * request fills the list when the view is created, on pull-down, and whenever an ORDER_REPLY event
 * arrives. Each response is split into the parent list and a map keyed by orderId, and the adapter
 * reads the two together. Confirming a new price POSTs it, and on success posts ORDER_REPLY, which
 * makes this fragment fetch the list again.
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
 * 导游已回复的订单
 * */
public class DaoyoutReplyOrderFragment extends BaseFragment {

    /**
     * Created in initView before the first request goes out; it is notified only after a
     * successful fetch has rebuilt both parent and map.
     */
    private ReplyOrderAdapter orderAdapter;
    private PullToRefreshExpandableListView expandList;

    /**
     * Child details keyed by orderId, one entry per order. If the response repeats an orderId, the
     * later item overwrites the map entry, while both groups stay in parent and show the same
     * later details.
     */
    private Map<String, DaoyouOrderSub> map = new HashMap<String, DaoyouOrderSub>();

    //订单父节点数据
    private ArrayList<DaoyouOrder> parent = new ArrayList<DaoyouOrder>();

    /**
     * Sent as the page query parameter of the list request.
     */
    private int page;

    public static DaoyoutReplyOrderFragment newInstance() {
        return new DaoyoutReplyOrderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(mActivity, R.layout.fragment_noreply_dayout_order, null);
        // initView also starts the first fetch, so the request is already on its way before the
        // view is returned.
        initView(view);
        if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Registration spans the whole fragment life rather than the view's, and the isRegistered
        // guard above keeps a recreated view from registering a second time.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /***
     * 导游已回复的订单
     */
    private void getDataFromServer(int state) {
        HttpUtils http = new HttpUtils();
        //关闭网络缓存
        http.configCurrentHttpCacheExpiry(0);
        // Query is userId, then the token stored under login_token (empty string when none is
        // stored), then page.
        StringBuffer sb = new StringBuffer();
        sb.append("userId=").append(MyApplication.loginId).append("&token=").append(SharedPreferencesUtil.get("login_token", ""))
                .append("&page=").append(page);

        http.send(HttpRequest.HttpMethod.GET, "http://api.example/lv/order/guide_reply_list?" + sb.toString() , new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the refresh state is ended as well, so the pull-down header does not
                // stay active after a network error.
                Log.i("aaavv", s);
                ToastUtil.showToast("网络不好");
                expandList.onRefreshComplete();

            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // err arrives as a string and is parsed to an int, so a non-numeric err throws
                // NumberFormatException here.
                DaoyouOrderBean order = new Gson().fromJson(responseInfo.result, DaoyouOrderBean.class);

                // Only err 1 counts as success; any other code shows errMsg and leaves the current
                // list as it was.
                switch (Integer.parseInt(order.err)) {
                    case 1:
                        ArrayList<DaoyouOrderBean.ResultList> list = order.result.list;
                        // Both structures are cleared before rebuilding, so a refresh replaces the
                        // list instead of appending to it. They must be rebuilt together, because
                        // the adapter looks up each child by the orderId of its group.
                        parent.clear();
                        map.clear();
                        // Each result item is split in two: summary fields go to the group and
                        // detail fields go to the child. type is copied into both, since the group
                        // uses it for the price unit and the child uses it to pick a layout.
                        for (DaoyouOrderBean.ResultList resultList : list) {
                            DaoyouOrder orderParent = new DaoyouOrder();
                            DaoyouOrderSub subOrder = new DaoyouOrderSub();

                            //封装父节点的数据
                            orderParent.orderId = resultList.orderId;
                            orderParent.publishTime = resultList.publishTime;
                            orderParent.name = resultList.name;
                            orderParent.img = resultList.img;
                            orderParent.person_status = resultList.person_status;
                            orderParent.pg = resultList.pg;
                            orderParent.money = resultList.money;
                            orderParent.type = resultList.type;

                            parent.add(orderParent);

                            //订单列表的子节点数据
                            subOrder.fromTime = resultList.fromTime;
                            subOrder.orderId = resultList.orderId;
                            subOrder.endTime = resultList.endTime;
                            subOrder.login_name = resultList.login_name;
                            subOrder.remark = resultList.remark;
                            subOrder.traffic = resultList.traffic;
                            subOrder.userId = resultList.userId;
                            subOrder.num = resultList.num;
                            subOrder.country = resultList.country;
                            subOrder.city = resultList.city;
                            subOrder.type = resultList.type;
                            subOrder.replyId = resultList.replyId;

                            // Keyed by the same orderId that the group holds, which is how
                            // getChildrenCount and getChild find it.
                            map.put(orderParent.orderId, subOrder);
                        }
                        // Notified once, after both parent and map are complete, so the adapter
                        // never sees a group without its child.
                        orderAdapter.notifyDataSetChanged();
                        break;

                    default:
                        ToastUtil.showToast(order.errMsg);
                        break;
                }
                // Reached for both success and error codes, so the refresh indicator ends either
                // way.
                expandList.onRefreshComplete();

            }
        });
    }

    @Override
    protected void initView(View view) {
        // The adapter reads the outer parent and map fields directly, so it must be in place
        // before the first response arrives.
        orderAdapter = new ReplyOrderAdapter();

        expandList = (PullToRefreshExpandableListView) view.findViewById(R.id.expand_pullto_list);
        expandList.getRefreshableView().setAdapter(orderAdapter);

        // The initial load happens here, so every new view triggers one fetch.
        getDataFromServer(5);

        // Pull-down reloads the same list from the server.
        expandList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getDataFromServer(5);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
    }

    /**
     * Under greenrobot EventBus's naming rule, this method receives posted EventType values on the
     * main thread. ORDER_REPLY, including the one posted after a price change succeeds, reloads
     * the list.
     */
    public void onEventMainThread(EventType eventType) {
        switch (eventType) {
            case ORDER_REPLY://修改回复的数据
                this.getDataFromServer(5);
                break;

            default:
                break;
        }
    }

    /**
     * Presents parent as groups and each group's map entry as its one child.
     */
    class ReplyOrderAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // One group per order in parent.
            return parent == null ? 0 : parent.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group has at most one child, and none if the map has no entry for its orderId.
            String key = parent.get(groupPosition).orderId;
            DaoyouOrderSub listChild = map.get(key);
            return listChild == null ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent.get(groupPosition);
        }

        @Override
        public DaoyouOrderSub getChild(int groupPosition, int childPosition) {
            if (parent == null || map == null) return null;
            // childPosition is not used, because every group has at most one child.
            return map.get(parent.get(groupPosition).orderId);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are simply their positions.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderParent holder = null;
            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered, and its holder is
                // stored as the tag so later calls can reuse the looked-up views.
                convertView = View.inflate(mActivity, R.layout.parent_item, null);
                holder = new ViewHolderParent(convertView);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolderParent) convertView.getTag();
            }

            disPlayParent (groupPosition, holder, isExpanded);
            // The group's divider is hidden while expanded, so the group and its child read as one
            // block; the child then shows its own divider as the last child.
            holder.v_divder.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

            return convertView;
        }

        /**
         * 显示父节点的数据
         * */
        private void disPlayParent (final int groupPosition, final ViewHolderParent holder, final boolean isExpanded) {
            DaoyouOrder daoyouOrder = (DaoyouOrder) getGroup(groupPosition);

            holder.ll_jiage.setVisibility(View.VISIBLE);
            //显示价格信息
            if (daoyouOrder.type.equals("1")) {
                holder.tv_price_paren.setText(daoyouOrder.money + "元/天");
            } else {
                holder.tv_price_paren.setText(daoyouOrder.money + "元");
            }

            //头像
            ImageUtil.displayImage(daoyouOrder.img, holder.ivUserImg, 0);
            // Makes the avatar render as an oval.
            holder.ivUserImg.setOval(true);

            //名字
            holder.tv_name.setText(daoyouOrder.name);

            //评分
            holder.ratingBar.setRating(Integer.parseInt(daoyouOrder.pg));

            //查看详情与收起详情判断
            holder.tv_pack_up.setText(isExpanded ? "收起详情" : "查看详情");

            //认证情况的显示
            holder.ivRenzhen.setVisibility(daoyouOrder.person_status.equals("1") ? View.GONE : View.VISIBLE);

            //显示订单发布时间
            holder.tvTime.setText(daoyouOrder.publishTime);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            HolderViewChild holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.sub_daoyou_order_item, null);
                holder = new HolderViewChild(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HolderViewChild) convertView.getTag();
            }

            // The holder is rebound on every call, which also replaces the click listeners, so a
            // recycled row acts on its current order.
            disPlayChild(holder, groupPosition, childPosition);
            // The child divider appears only under the last child, closing the block whose group
            // divider was hidden.
            holder.v_divider.setVisibility(isLastChild ? View.VISIBLE : View.GONE);

            return convertView;
        }
        /**
         * 显示子节点的数据
         */
        private void disPlayChild (final HolderViewChild holder, final int groupPosition, int childPosition) {
            // The child is found through the group's orderId, so childPosition has no effect.
            final DaoyouOrderSub child = getChild(groupPosition, childPosition);
            // type "1" uses the travel layout and anything else the visa layout. Both write to the
            // same holder views with different labels, so each setter restores what the other
            // changes.
            if (child.type.equals("1")) {//旅游的情况
                setLvyouInfo(holder, child);
            } else {
                setQianzhengInfo(holder, child);
            }
            //聊天
            holder.tv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a chat with the order's login_name, titled with the group's name and
                    // avatar.
                    ChatActivity.startChatActivity(mActivity,
                            child.login_name,parent.get(groupPosition).name,parent.get(groupPosition).img);
                }
            });
            //价格显示为空
            holder.et_pirce.setText("");
            //确认修改
            holder.tv_changer.setText("确认修改");
            // A click reads the price box at that moment, not when the row was bound.
            holder.tv_changer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String price = holder.et_pirce.getText().toString();

                    // Only an empty box is rejected here; any other text is sent to the server as
                    // it is.
                    if (TextUtils.isEmpty(price)) {
                        ToastUtil.showToast("请输入价格");
                    } else {
                        confirmation(child, price);
                    }
                }
            });
        }
        /**
         * 确认修改的数据
         * @param child  修改的数据
         * @param price 要修改的价格
         */
        protected void confirmation(DaoyouOrderSub child, String price) {
            // Sends the edited price for this child's reply, identified by its replyId, along with
            // the user id and stored token.
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", MyApplication.loginId);
            params.addBodyParameter("token", SharedPreferencesUtil.get("login_token", ""));
            params.addBodyParameter("replyId", child.replyId);
            params.addBodyParameter("money", price);

            // On network failure only a toast is shown and the list is not reloaded.
            http.send(HttpRequest.HttpMethod.POST, "http://api.example/lv/order/guide_order_editReply", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtil.showToast("网络问题");
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    System.out.println(result);
                    // err is parsed from a string, so a non-numeric value throws
                    // NumberFormatException.
                    DataFromServer fromJson = new Gson().fromJson(result, DataFromServer.class);

                    switch (Integer.parseInt(fromJson.err)) {
                        // On success the server message is shown and ORDER_REPLY is posted, which
                        // this fragment's onEventMainThread receives to reload the list. Any other
                        // code only shows the message.
                        case 1:
                            ToastUtil.showToast(fromJson.errMsg);
                            //提示刷新数据
                            EventBus.getDefault().post(EventType.ORDER_REPLY);

                            break;
                        default:
                            ToastUtil.showToast(fromJson.errMsg);
                            break;
                    }
                }
            });
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holds one child row's views; the travel and visa setters reuse the same views under
         * different labels.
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
                // Uses the same v_divder id that the group layout uses for its divider.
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
        /**
         * Holds one group row's views, filled by disPlayParent.
         */
        private class ViewHolderParent {
            public LinearLayout ll_jiage;
            public TextView tv_price_paren;
            public View v_divder;
            public SelectableRoundedImageView ivUserImg;
            public ImageView ivRenzhen;
            public TextView tv_name;
            public TextView tv_pack_up;
            public RatingBar ratingBar;
            public TextView tvTime;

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

    }

    /**
     * 显示游玩的订单数据
     */
    public void setLvyouInfo(ReplyOrderAdapter.HolderViewChild holder, DaoyouOrderSub child) {
        // 复用签证订单的行时，恢复旅游订单的标签
        holder.tv_travel.setText("出行日期:");
        holder.tv_traffic.setText("交通:");
        holder.tv_note.setText("备注:");
        // The transport text is cleared first, so an empty or unmatched traffic code such as "4"
        // leaves it blank instead of keeping a recycled row's value.
        holder.tv_traffic_util.setText("");
        // Hides the extra row that setQianzhengInfo shows, in case this row was last used for a
        // visa order.
        holder.tv_more.setVisibility(View.GONE);
        holder.tv_more_info.setVisibility(View.GONE);
        // Shows the dates as one range, so fromTime "5.1" and endTime "5.3" display as "5.1-5.3".
        holder.tv_travel_date.setText(child.fromTime + "-" + child.endTime);
        holder.tv_note_info.setText(child.remark);
        String traffic = child.traffic;
        if (!TextUtils.isEmpty(traffic)) {
            // A non-empty but non-numeric traffic value throws NumberFormatException here.
            switch (Integer.parseInt(traffic)) {
                case 1://徒步
                    holder.tv_traffic_util.setText("徒步");
                    break;
                case 2://轿车
                    holder.tv_traffic_util.setText("轿车");
                    break;
                case 3://大巴
                    holder.tv_traffic_util.setText("大巴");
                    break;
            }
        }
    }

    /**
     * 显示签证的订单数据
     */
    public void setQianzhengInfo(ReplyOrderAdapter.HolderViewChild holder, DaoyouOrderSub child) {
        // A visa order reuses the travel rows: date for the visa date, transport for the number of
        // people, note for the destination country, and the extra row for the remark.
        holder.tv_travel.setText("签证日期:");
        holder.tv_travel_date.setText(child.fromTime);
        holder.tv_traffic.setText("人数:");
        holder.tv_traffic_util.setText(child.num);
        holder.tv_note.setText("目的地:");
        holder.tv_note_info.setText(child.country);
        holder.tv_more_info.setText(child.remark);

        // Shows the extra rows that setLvyouInfo hides, because this row may have been last used
        // for a travel order.
        holder.tv_more.setVisibility(View.VISIBLE);
        holder.tv_more_info.setVisibility(View.VISIBLE);
    }
}

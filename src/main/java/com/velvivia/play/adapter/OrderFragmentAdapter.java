/*
 * Renders Order records as list rows whose content depends on the mode given at construction.
 * getView recycles rows through a ViewHolder tag, and display sets the time, address and type icon
 * for every row before branching on mType. Mode 0 shows a red or gray message count that opens
 * MessageActivity, and modes 1 and 2 show the formatted amount in gray or red. Any other mode
 * checks a read_ids string from SharedPreferencesUtil. The context and list live in fields
 * inherited from MyBaseAdapter.
 */
package com.velvivia.play.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.activity.MessageActivity;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.vo.Order;

import java.util.List;

/**
 * @ClassName: OrderFragmentAdapter
 * @Description: Order list adapter
 */
@SuppressLint("ResourceAsColor")
public class OrderFragmentAdapter extends MyBaseAdapter {
	/**
	 * Fixed once per adapter, so every row in one list takes the same branch in display.
	 */
	private int mType;// type of order

	public OrderFragmentAdapter(Context context, List<Object> list, int type) {
		this.mContext = context;
		this.mList = list;
		this.mType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/** Defined specific position of the layout */
		Order order = (Order) getItem(position);
		display(order, position, viewHolder);
		return convertView;
	}

	@SuppressLint("ResourceAsColor")
	private void display(final Order order, int position, ViewHolder viewHolder) {
		viewHolder.time.setText(order.getTime());
		viewHolder.city.setText(order.getAddress());
		// A null or empty type gets the same icon as type 1, and any value outside 1 to 4 gets
		// order_iv_men. The empty check comes first, so equals is never called on a null type.
		if (TextUtils.isEmpty(order.getType())) {
			viewHolder.image.setBackgroundResource(R.drawable.order_iv_you);
		} else if (order.getType().equals("1")) {
			viewHolder.image.setBackgroundResource(R.drawable.order_iv_you);
		} else if ((order.getType().equals("2"))) {
			viewHolder.image.setBackgroundResource(R.drawable.order_iv_qian);
		} else if ((order.getType().equals("3"))) {
			viewHolder.image.setBackgroundResource(R.drawable.order_iv_ji);
		} else if ((order.getType().equals("4"))) {
			viewHolder.image.setBackgroundResource(R.drawable.order_iv_che);
		} else {
			viewHolder.image.setBackgroundResource(R.drawable.order_iv_men);
		}
		// Each branch sets the visibility of both views in its pair, because a recycled row may
		// still show the other view from an earlier item.
		if (mType == 0) {
			viewHolder.getmView();
			// A read flag of "1" means unread and shows the red count; otherwise the gray count is
			// shown. getRead must not return null, since equals is called on it. Both count views
			// open the same message screen with this order's id and type.
			if (order.getRead().equals("1")) {// Unread
				viewHolder.red_read.setVisibility(View.VISIBLE);
				viewHolder.gray_read.setVisibility(View.GONE);
				viewHolder.red_read.setText(order.getNum() + "条");
				// A fresh listener is set on every bind and captures the final order, so a click
				// on a recycled row always targets the order currently shown.
				viewHolder.red_read.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageActivity.startMessageActivity(mContext, order.getOrderId(), order.getType());
					}
				});
			} else {// Read
				viewHolder.gray_read.setVisibility(View.VISIBLE);
				viewHolder.red_read.setVisibility(View.GONE);
				viewHolder.gray_read.setText(order.getNum() + "条");
				viewHolder.gray_read.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MessageActivity.startMessageActivity(mContext, order.getOrderId(), order.getType()
								);
					}
				});
			}

		} else if (mType == 1) {
			viewHolder.gray_price.setVisibility(View.VISIBLE);
			viewHolder.red_price.setVisibility(View.GONE);
			viewHolder.gray_price.setText(PriceUtil.formatPrice(order.getMoney()));
		} else if (mType == 2) {
			viewHolder.red_price.setVisibility(View.VISIBLE);
			viewHolder.gray_price.setVisibility(View.GONE);
			viewHolder.red_price.setText(PriceUtil.formatPrice(order.getMoney()));
		} else {
			// read_ids falls back to an empty string when nothing is stored. The red label is
			// rewritten in gray only when the stored string contains this order's id and the order
			// is flagged "1".
			String ids = SharedPreferencesUtil.get("read_ids", "");
			if (ids.contains(order.getOrderId()) && order.getRead().equals("1")) {
				viewHolder.red_read.setText("已读");
				viewHolder.red_read.setTextColor(Color.GRAY);
				System.out.println("-已读---");
			}
		}

	}

	/**
	 * Allocation in memory views
	 * 
	 */
	static class ViewHolder extends Object {
		/**
		 * Kept so that getmView can return the row view this holder was built from.
		 */
		private View mView;
		ImageView image;
		TextView time;
		TextView city;
		TextView red_price;
		TextView gray_price;
		TextView red_read;
		TextView gray_read;

		public ViewHolder(View view) {
			mView = view;
			image = (ImageView) view.findViewById(R.id.order_item_iv);
			time = (TextView) view.findViewById(R.id.order_item_time);
			city = (TextView) view.findViewById(R.id.order_item_city);
			red_price = (TextView) view.findViewById(R.id.order_item_red_price);
			gray_price = (TextView) view.findViewById(R.id.order_item_gray_price);
			red_read = (TextView) view.findViewById(R.id.order_item_num_red);
			gray_read = (TextView) view.findViewById(R.id.order_item_num_gray);
		}
		
		public View getmView(){
			return mView;
		}
	}
}

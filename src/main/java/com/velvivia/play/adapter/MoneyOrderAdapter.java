/*
 * Binds balance-transaction records (JYMX) to list rows. getView inflates a row or reuses a
 * recycled one, keeping the row's three text views in a ViewHolder stored as the row's tag.
 * display then fills in the time, the name and a signed amount. The context and list passed to the
 * constructor go into fields inherited from MyBaseAdapter, which also supplies getItem.
 */
package com.velvivia.play.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.vo.JYMX;

import java.util.List;

/**
 * @ClassName: MoneyOrderAdapter
 * @Description: Balance Adapter
 */
@SuppressLint("ResourceAsColor")
public class MoneyOrderAdapter extends MyBaseAdapter {
	/**
	 * The list is stored as given, and every element must be a JYMX because getView casts each
	 * item it gets to that type.
	 */
	public MoneyOrderAdapter(Context context, List<Object> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no row can be reused, so a new one is inflated against the
		// parent without attaching it. Recycled rows already carry their holder in the tag, which
		// saves repeating the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.money_order_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/** Defined specific position of the layout */
		JYMX jymx = (JYMX) getItem(position);
		display(jymx, position, viewHolder);
		return convertView;
	}

	@SuppressLint("ResourceAsColor")
	private void display(JYMX jymx, int position, ViewHolder viewHolder) {
		viewHolder.time.setText(jymx.getTime());
		viewHolder.name.setText(jymx.getName());
		// Status 1 gets a plus sign and every other status gets a minus. For example, an amount
		// formatted as 12.50 shows as +12.50 or -12.50. The sign is only a text prefix added in
		// front of the formatted money.
		if (jymx.getStatus() == 1) {
			viewHolder.price.setText("+" + PriceUtil.formatPrice(jymx.getMoney()));
		} else {
			viewHolder.price.setText("-" + PriceUtil.formatPrice(jymx.getMoney()));
		}
	}

	/**
	 * Allocation in memory views
	 * 
	 */
	static class ViewHolder extends Object {
		TextView time;
		TextView name;
		TextView price;

		public ViewHolder(View view) {
			time = (TextView) view.findViewById(R.id.money_item_time);
			name = (TextView) view.findViewById(R.id.money_item_type);
			price = (TextView) view.findViewById(R.id.money_item_money);
		}
	}
}

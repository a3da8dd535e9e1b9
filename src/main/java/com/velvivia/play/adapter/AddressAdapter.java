/*
 * Renders each item of the list as a single name row, casting it to SelectInfo; item storage and
 * lookup come from MyBaseAdapter through mContext and mList.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.vo.SelectInfo;

import java.util.List;

/**
 * The names of countries, cities or languages to pick from.
 */
public class AddressAdapter extends MyBaseAdapter {

	public AddressAdapter(Context context, List<Object> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused; every item must be a SelectInfo, or the cast below throws
		// ClassCastException.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false);
		}
		((TextView) convertView.findViewById(R.id.address_item_tv_name))
				.setText(((SelectInfo) getItem(position)).getName());
		return convertView;
	}
}

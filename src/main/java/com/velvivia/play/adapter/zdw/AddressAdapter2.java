package com.velvivia.play.adapter.zdw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.adapter.MyBaseAdapter;
import com.velvivia.play.vo.SelectInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Countries, cities or languages to pick; type 3999 picks several languages with check boxes,
 * whose states (by position) the screen keeps in getmHashMap().
 */
public class AddressAdapter2 extends MyBaseAdapter {
	private static HashMap<Integer, Boolean> mHashMap = new HashMap<Integer, Boolean>();
	private int mType;

	public AddressAdapter2(Context context, List<Object> list, int type) {
		mContext = context;
		mList = list;
		mType = type;
		mHashMap = new HashMap<Integer, Boolean>();
	}

	public static HashMap<Integer, Boolean> getmHashMap() {
		return mHashMap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address2, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(((SelectInfo) getItem(position)).getName());
		holder.cb.setVisibility(mType == 3999 ? View.VISIBLE : View.GONE);
		holder.cb.setChecked(Boolean.TRUE.equals(mHashMap.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public CheckBox cb;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.address_item_tv_name);
			cb = (CheckBox) view.findViewById(R.id.address_item_cb);
		}
	}
}

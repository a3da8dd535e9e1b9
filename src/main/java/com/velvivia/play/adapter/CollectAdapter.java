/*
 * Binds each Home of the list to a row with its image loaded through ImageUtil, its title and its
 * like count. The list is referenced, not copied, so the caller's edits show after
 * notifyDataSetChanged.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.vo.Home;

import java.util.List;

/**
 * The user's collected travel guides: image, title and likes.
 */
public class CollectAdapter extends BaseAdapter {
	private Context mContext;
	private List<Home> mList;

	public CollectAdapter(Context context, List<Home> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused, and every field is set again on each bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collect, parent, false);
		}
		Home home = mList.get(position);
		ImageUtil.displayImage(home.getImg(),
				(ImageView) convertView.findViewById(R.id.collect_item_image), 0);
		((TextView) convertView.findViewById(R.id.collect_item_title)).setText(home.getTitle());
		((TextView) convertView.findViewById(R.id.collect_item_good)).setText(home.getGood());
		return convertView;
	}
}

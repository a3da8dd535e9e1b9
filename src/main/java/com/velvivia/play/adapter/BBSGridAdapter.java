/*
 * Displays each image URI of a list in a grid cell through ImageUtil. The list passed in is kept,
 * not copied, so a caller can add to it and call notifyDataSetChanged; the array constructor wraps
 * the array in a fixed-size list.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvivia.play.R;
import com.velvivia.play.util.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The image grid of a circle post; a null image list shows no cells.
 */
public class BBSGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mImages;

	public BBSGridAdapter(Context context, List<String> images) {
		mContext = context;
		// A null list is replaced by a new empty one, which getData then returns instead of the
		// caller's.
		mImages = images == null ? new ArrayList<String>() : images;
	}

	public BBSGridAdapter(Context context, String[] images) {
		// Arrays.asList is fixed-size, so the list getData returns cannot grow when built from an
		// array.
		this(context, images == null ? null : Arrays.asList(images));
	}

	/**
	 * The live list the grid shows, not a copy.
	 */
	public List<String> getData() {
		return mImages;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public String getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bbs_grid, parent, false);
		}
		ImageUtil.displayImage(getItem(position),
				(ImageView) convertView.findViewById(R.id.bbs_grid_item_image), 0);
		return convertView;
	}
}

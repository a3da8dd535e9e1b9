package com.velvivia.play.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvivia.play.R;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.vo.Photo;

import java.util.List;

/**
 * @ClassName: PhotoGridAdapter
 * @Description: PhotoGrid adapter
 */
public class PhotoGridAdapter extends MyBaseAdapter {

	public PhotoGridAdapter(Context context, List<Object> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_grid_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		/** Defined specific position of the layout */
		display(viewHolder, position);

		return convertView;
	}

	private void display(ViewHolder viewHolder, int position) {
		/** Gets the photo at this position */
		Photo photo = (Photo) getItem(position);
		// Set on every bind, because a recycled cell would otherwise keep the previous photo's
		// selected state.
		viewHolder.isSelected.setSelected(photo.isSelected());

		if (!TextUtils.isEmpty(photo.getThumbnailPath())) {// Use the thumbnail when there is one
			ImageUtil.displayImage("file://" + photo.getThumbnailPath(), viewHolder.image, 0);
		} else {// Otherwise load the full image
			ImageUtil.displayImage("file://" + photo.getPath(), viewHolder.image, 0);
		}
	}

	/**
	 * Allocation in memory views
	 * 
	 */
	static class ViewHolder extends Object {
		ImageView image;
		ImageView isSelected;

		public ViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.photo_grid_item_image);
			isSelected = (ImageView) view.findViewById(R.id.photo_grid_item_isSelected);
		}
	}

}

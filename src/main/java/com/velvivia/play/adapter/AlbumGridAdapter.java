/*
 * Shows each photo album as a grid cell with its cover image, name and item count, and opens
 * PhotoActivity for an album when its cell is tapped. getView reuses recycled cells through a
 * ViewHolder kept in the view's tag, and display binds the album at that position into it. The
 * mode and limit given to the constructor are passed unchanged to PhotoActivity on every tap.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.activity.PhotoActivity;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.vo.Album;

import java.util.List;

public class AlbumGridAdapter extends MyBaseAdapter {
	private int mMode = 0;
	private int mLimitCount;

	public AlbumGridAdapter(Context mContext, List<Object> list, int mode,
			int limitCount) {
		super();
		this.mContext = mContext;
		this.mList = list;
		this.mMode = mode;
		this.mLimitCount = limitCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.album_grid_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		display(convertView, holder, position);
		return convertView;
	}

	/**
	 * The click listener is replaced on every bind, so a recycled cell always opens the album it
	 * now shows, not the one it showed before.
	 */
	private void display(View view, ViewHolder holder, int position) {
		final Album album = (Album) getItem(position);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoActivity.startPhotoActivityForResult(mContext, mMode,
						mLimitCount, album.getId(), album.getName(),
						1001);
			}
		});
		if (!TextUtils.isEmpty(album.getCover().getThumbnailPath())) {
			ImageUtil.displayImage("file://" + album.getCover().getThumbnailPath(),
					holder.image,0);
		} else {
			ImageUtil.displayImage("file://" + album.getCover().getPath(),
					holder.image,0);
		}
		holder.name.setText(album.getName());
		// The count is turned into a String first, because TextView.setText(int) would treat the
		// number as a string resource id.
		holder.count.setText(album.getCount() + "");
		
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView count;

		public ViewHolder(View v) {
			image = (ImageView) v.findViewById(R.id.album_grid_item_image);
			name = (TextView) v.findViewById(R.id.album_grid_item_name);
			count = (TextView) v.findViewById(R.id.album_grid_item_count);
		}
	}
}

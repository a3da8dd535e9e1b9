/*
 * Lists PNW entries, each made of an optional text and an optional image. display hides whichever
 * part is empty. The image sits in an SRelativeLayout that is given a 720 by 403 setting once per
 * row view. Rows are recycled through a ViewHolder tag, and items come from the getItem inherited
 * from MyBaseAdapter.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.view.SRelativeLayout;
import com.velvivia.play.vo.PNW;

import java.util.List;

/**
 * @ClassName: PNWAdapter
 * @Description: PNW list adapter showing text and image entries
 */
public class PNWAdapter extends MyBaseAdapter {
	public PNWAdapter(Context context, List<Object> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.peiniwan_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/** Defined specific position of the layout */
		PNW pnw = (PNW) getItem(position);
		display(pnw, position, viewHolder);
		return convertView;
	}

	private void display(PNW pnw, int position, ViewHolder viewHolder) {
		// getText and getImage must be non-null, because isEmpty is called on them. Visibility is
		// set in both branches because a recycled row may still be hidden from an earlier item.
		if (pnw.getText().isEmpty()) {
			viewHolder.text.setVisibility(View.GONE);
		} else {
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.text.setText(pnw.getText());
		}
		if (pnw.getImage().isEmpty()) {
			viewHolder.sr.setVisibility(View.GONE);
		} else {
			viewHolder.sr.setVisibility(View.VISIBLE);
			// When there is no image, the whole SRelativeLayout container is hidden rather than
			// just the ImageView. Here 0 is passed as ImageUtil's default-resource argument.
			ImageUtil.displayImage(pnw.getImage(), viewHolder.image, 0);
		}

	}

	/**
	 * Allocation in memory views
	 * 
	 */
	static class ViewHolder extends Object {
		SRelativeLayout sr;
		ImageView image;
		TextView text;

		public ViewHolder(View view) {
			sr = (SRelativeLayout) view.findViewById(R.id.peiniwan_item_sr);
			// Set once when the holder is built, because the value does not depend on any item.
			sr.setSquareWeight(720, 403);
			image = (ImageView) view.findViewById(R.id.peiniwan_item_iv);
			text = (TextView) view.findViewById(R.id.peiniwan_item_text);
		}
	}
}

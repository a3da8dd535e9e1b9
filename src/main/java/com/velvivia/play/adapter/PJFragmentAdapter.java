/*
 * Shows review (PJ) entries with a name, avatar, time, text and an overall star rating. Tapping a
 * row's see layout opens an AlertStarsDialog with the three part levels, the sum, the name and
 * this adapter's type. Unlike the other list adapters here, it extends BaseAdapter directly and
 * keeps its own list and context.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.dialog.AlertStarsDialog;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.PJ;

import java.util.List;

/**
 * @ClassName: PJFragmentAdapter
 * @Description: Review list adapter
 */
public class PJFragmentAdapter extends BaseAdapter {
	private List<PJ> list;
	private Context context;
	/**
	 * Points at the holder of the row most recently bound. getView reassigns it on every call, so
	 * it is only meaningful within a single getView.
	 */
	private ViewHolder holder;
	private int type;// type of review

	public PJFragmentAdapter(Context context, List<PJ> list, int type) {
		this.list = list;
		this.context = context;
		this.type = type;
	}

	public int getCount() {
		// The list must be non-null, and its size is the row count.
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the row's root layout params are not resolved
			// against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.pj_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.pj_tv_name);
			holder.time = (TextView) convertView.findViewById(R.id.pj_tv_time);
			holder.llSee = (LinearLayout) convertView.findViewById(R.id.ll_see_layout);
			holder.content = (TextView) convertView.findViewById(R.id.pj_tv_content);
			holder.img = (SelectableRoundedImageView) convertView.findViewById(R.id.pj_iv_image);
			holder.ratingBar= (RatingBar) convertView.findViewById(R.id.pj_ratingBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PJ pj = list.get(position);
		holder.name.setText(pj.getName());
		ImageUtil.displayImage(pj.getImg(), holder.img, R.drawable.common_heard_default);
		holder.time.setText(pj.getCreated());
		holder.content.setText(pj.getContent());
		// The sum level drives the visible stars, and setIsIndicator makes the bar display-only so
		// taps do not change it.
		holder.ratingBar.setRating(pj.getLevel_sum());
		holder.ratingBar.setIsIndicator(true);
		
		// A new listener is set on each bind, so the dialog always shows the review at the current
		// position rather than one from a recycled row.
		holder.llSee.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertStarsDialog(context, type, pj.getLevel_one(), pj.getLevel_two(), pj.getLevel_three(), pj.getLevel_sum(), pj.getName()).show();
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		SelectableRoundedImageView img;
		TextView name, content, time;
		RatingBar ratingBar;
		
		LinearLayout llSee;
	}
}

/*
 * Binds XX profile records into list rows: an avatar and a second image, each loaded through
 * ImageUtil with its own default drawable, plus name, formatted price, a read-only rating and four
 * labelled text fields. getView recycles rows through a ViewHolder tag, and display takes the item
 * for the position from the getItem inherited from MyBaseAdapter.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.XX;

import java.util.List;

/**
 * @ClassName: XXListAdapter
 * @Description: XX adapter
 */
public class XXListAdapter extends MyBaseAdapter {

	public XXListAdapter(Context context, List<Object> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.xx_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/** Defined specific position of the layout */
		display(position, viewHolder);
		return convertView;
	}

	private void display(int position, ViewHolder viewHolder) {
		// Every element of the list must be an XX, or this cast fails.
		XX xx = (XX) getItem(position);
		// Each image call passes a different fallback resource: common_heard_default for the
		// avatar and common_iv_zj for the second image.
		ImageUtil.displayImage(xx.getImg(), viewHolder.image, R.drawable.common_heard_default);
		ImageUtil.displayImage(xx.getAuthImg(), viewHolder.zheng, R.drawable.common_iv_zj);
		viewHolder.name.setText(xx.getName());
		// The price text is only the formatted amount; no sign or unit is added here.
		viewHolder.price.setText(PriceUtil.formatPrice(xx.getMoney()));
		viewHolder.ratingBar.setRating(xx.getPg());
		viewHolder.yuanji.setText("原籍：" + xx.getAncestralHome());
		// Country and city are joined with no separator, so country A and city B show as AB after
		// the label.
		viewHolder.xianju.setText("现居：" + xx.getCountry() + xx.getCity());
		viewHolder.zhiye.setText("职业：" + xx.getOccupation());
		viewHolder.yuyan.setText("语言：" + xx.getLanguage());
	}

	/**
	 * Allocation in memory views
	 * 
	 */
	static class ViewHolder extends Object {
		SelectableRoundedImageView image;
		SelectableRoundedImageView zheng;
		TextView name;
		TextView price;
		TextView yuanji;
		TextView xianju;
		TextView zhiye;
		TextView yuyan;
		RatingBar ratingBar;

		public ViewHolder(View view) {
			image = (SelectableRoundedImageView) view.findViewById(R.id.xx_item_img);
			zheng = (SelectableRoundedImageView) view.findViewById(R.id.xx_item_zheng);
			name = (TextView) view.findViewById(R.id.xx_item_name);
			price = (TextView) view.findViewById(R.id.xx_item_price);
			yuanji = (TextView) view.findViewById(R.id.xx_item_yuanji);
			xianju = (TextView) view.findViewById(R.id.xx_item_xianju);
			zhiye = (TextView) view.findViewById(R.id.xx_item_zhiye);
			yuyan = (TextView) view.findViewById(R.id.xx_item_yuyan);
			ratingBar = (RatingBar) view.findViewById(R.id.xx_item_ratingBar);
			// Set once when the holder is built because it holds for the row's whole life. From
			// then on the bar only displays getPg and ignores touches.
			ratingBar.setIsIndicator(true);
		}
	}
}

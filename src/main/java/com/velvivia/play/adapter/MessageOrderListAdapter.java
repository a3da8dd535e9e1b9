/*
 * Fills rows of messageorder_list_item from XX items in the inherited list. Each row shows profile
 * fields, deposit price, rating, read state, edit state and authentication. getView recycles rows
 * through a tagged ViewHolder, then display sets each field. No click handling is attached here.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.XX;

import java.util.List;

public class MessageOrderListAdapter extends MyBaseAdapter {
	
	public MessageOrderListAdapter(Context context, List<Object> list) {
		this.mContext=context;
		this.mList=list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.messageorder_list_item, parent,false);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		display(position,viewHolder);
		return convertView;
	}

	private void display(int position, ViewHolder viewHolder) {
		XX xx = (XX) getItem(position);
		// Prints the item to standard output on every bind.
		System.out.println("------xx----->"+xx);
		ImageUtil.displayImage(xx.getImg(),viewHolder.image,R.drawable.common_heard_default);
		viewHolder.name.setText(xx.getName());
		viewHolder.price.setText("定金："+PriceUtil.formatPrice(xx.getMoney()));
		viewHolder.ratingBar.setRating(xx.getPg());
		viewHolder.yuanji.setText("原籍："+xx.getAncestralHome());
		// Current residence is country and city joined with nothing between them.
		viewHolder.xianju.setText("现居："+xx.getCountry()+xx.getCity());
		viewHolder.zhiye.setText("职业："+xx.getOccupation());
		viewHolder.yuyan.setText("语言："+xx.getLanguage());
		
		// read 1 shows gray text and read 2 red; any other value leaves the label as the recycled
		// row had it.
		if(xx.getRead()==1){
			viewHolder.tv_read_order.setText("未读");
			viewHolder.tv_read_order.setTextColor(Color.GRAY);
		}else if(xx.getRead()==2){
			viewHolder.tv_read_order.setText("已读");
			viewHolder.tv_read_order.setTextColor(Color.RED);
		}
		// The edit-state label is made visible only for orderStatus 1 or 2. For other values its
		// visibility and text stay as inflated or as last bound.
		if (xx.getOrderStatus() == 1) {
			viewHolder.tv_read_orders.setVisibility(View.VISIBLE);
			viewHolder.tv_read_orders.setText("未修改");
			viewHolder.tv_read_orders.setTextColor(Color.GRAY);
		}else if (xx.getOrderStatus() == 2) {
			viewHolder.tv_read_orders.setVisibility(View.VISIBLE);
			viewHolder.tv_read_orders.setText("已修改");
			viewHolder.tv_read_orders.setTextColor(Color.RED);
		}
		// personType 2 shows as authenticated with the selected drawable; every other value shows
		// as not authenticated.
		if(xx.getPersonType()==2){
			viewHolder.auth.setText("已认证");
			viewHolder.auth.setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_iv_sel,0,0,0);
		}else{
			viewHolder.auth.setText("未认证");
			viewHolder.auth.setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_iv_nor,0,0,0);
		}
		
		
	}
	
	static class ViewHolder {
		SelectableRoundedImageView image;
		TextView name;
		TextView price;
		TextView yuanji;
		TextView xianju;
		TextView zhiye;
		TextView yuyan;
		LinearLayout all;
		TextView auth;
		TextView tv_read_order;
		TextView tv_read_orders;
		SelectableRoundedImageView zheng;
		RatingBar ratingBar;
		public ViewHolder(View view) {
			image=(SelectableRoundedImageView)view.findViewById(R.id.xx_item_img);
			name=(TextView)view.findViewById(R.id.xx_item_name);
			price=(TextView)view.findViewById(R.id.xx_item_price);
			yuanji=(TextView)view.findViewById(R.id.xx_item_yuanji);
			xianju=(TextView)view.findViewById(R.id.xx_item_xianju);
			zhiye=(TextView)view.findViewById(R.id.xx_item_zhiye);
			yuyan=(TextView)view.findViewById(R.id.xx_item_yuyan);
			auth=(TextView)view.findViewById(R.id.xx_item_auth);
			tv_read_order=(TextView)view.findViewById(R.id.tv_read_order);
			tv_read_orders=(TextView)view.findViewById(R.id.tv_read_orders);
			all=(LinearLayout)view.findViewById(R.id.xx_item_all);
			ratingBar=(RatingBar)view.findViewById(R.id.xx_item_ratingBar);
			// Keeps the rating bar display-only, so taps cannot change the shown rating.
			ratingBar.setIsIndicator(true);
		}
	}
	
}

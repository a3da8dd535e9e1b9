/*
 * Binds each FinishOrder in the inherited list to a recycled row from finishorder_list_item, and
 * opens a detail screen when the row's all view is tapped. getView inflates or reuses a row and
 * its ViewHolder, then display fills it. Status 1 shows the four profile lines and hides the time
 * and type icon, and any other status does the reverse. The authentication label depends on
 * personType, and the click target depends on type and status. Items come from the constructor's
 * list through the base adapter's getItem.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.activity.DisplayFinshPiaoActivity;
import com.velvivia.play.activity.DisplayFinshZhengActivity;
import com.velvivia.play.activity.HFLvYouActivity;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.FinishOrder;

import java.util.List;

public class FinishOrderListAdapter extends MyBaseAdapter {
	
	/**
	 * Stores the context and list in the fields inherited from MyBaseAdapter, which getItem and
	 * the inflater in getView read.
	 */
	public FinishOrderListAdapter(Context context, List<Object> list) {
		this.mContext=context;
		this.mList=list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row stores its holder as the tag so later reuses skip findViewById; reused rows
		// must therefore come from this same layout.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.finishorder_list_item, parent,false);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		display(position,viewHolder);
		return convertView;
	}

	/**
	 * Each branch below sets both the text and the visibility of the fields it touches, because a
	 * recycled row may still show the other status's layout.
	 */
	private void display(final int position, ViewHolder viewHolder) {
		// position and order are final so the click listener created below can capture them; each
		// bind replaces the listener, so a recycled row opens the order it now shows.
		final FinishOrder order = (FinishOrder) getItem(position);
		ImageUtil.displayImage(order.getImg(),viewHolder.image,R.drawable.common_heard_default);
		viewHolder.name.setText(order.getName());
		viewHolder.price.setText("定金："+PriceUtil.formatPrice(order.getMoney()));
		viewHolder.ratingBar.setRating(order.getPg());
		if(order.getStatus()==1){
			viewHolder.yuanji.setText("原籍："+order.getAncestralHome());
			viewHolder.yuanji.setVisibility(View.VISIBLE);
			viewHolder.xianju.setText("现居："+order.getAddress());
			viewHolder.xianju.setVisibility(View.VISIBLE);
			viewHolder.zhiye.setText("职业："+order.getOccupation());
			viewHolder.zhiye.setVisibility(View.VISIBLE);
			viewHolder.yuyan.setText("语言："+order.getLanguage());
			viewHolder.yuyan.setVisibility(View.VISIBLE);
			viewHolder.time.setVisibility(View.GONE);
			viewHolder.ivType.setVisibility(View.GONE);
		}else{
			viewHolder.yuanji.setVisibility(View.GONE);
			viewHolder.xianju.setVisibility(View.GONE);
			viewHolder.zhiye.setVisibility(View.GONE);
			viewHolder.yuyan.setVisibility(View.GONE);
			viewHolder.time.setText(order.getTime());
			viewHolder.time.setVisibility(View.VISIBLE);
			viewHolder.ivType.setVisibility(View.VISIBLE);
			// Only types 1 to 5 change the icon; any other type leaves whatever background the
			// reused view already had.
			switch (order.getType()) {
			case 1:
				viewHolder.ivType.setBackgroundResource(R.drawable.daoyou_type_1);
				break;
			case 2:
				viewHolder.ivType.setBackgroundResource(R.drawable.daoyou_type_2);
				break;
			case 3:
				viewHolder.ivType.setBackgroundResource(R.drawable.daoyou_type_3);
				break;
			case 4:
				viewHolder.ivType.setBackgroundResource(R.drawable.daoyou_type_4);
				break;
			case 5:
				viewHolder.ivType.setBackgroundResource(R.drawable.daoyou_type_5);
				break;
			default:
				break;
			}
		}
		// personType 2 puts the selected badge drawable to the left of the label; every other
		// value, including 0, gets the unselected one.
		if(order.getPersonType()==2){
			viewHolder.auth.setText("已认证");
			viewHolder.auth.setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_iv_sel,0,0,0);
		}else{
			viewHolder.auth.setText("未认证");
			viewHolder.auth.setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_iv_nor,0,0,0);
		}

		viewHolder.all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 opens HFLvYouActivity with mode 4 for status 1 and mode 3 otherwise; type
				// 2 passes the status on to DisplayFinshZhengActivity; every other type, including
				// unknown ones, falls through to DisplayFinshPiaoActivity.
				if (order.getType()==1) {
					if(order.getStatus()==1){
						HFLvYouActivity.startHFLvYouActivity(mContext,order.getOrderId(),4);
					}else{
						HFLvYouActivity.startHFLvYouActivity(mContext,order.getOrderId(),3);
					}
				}else if(order.getType()==2){
					DisplayFinshZhengActivity.startDisplayFinshZhengActivity(mContext, order.getOrderId(), order.getStatus());
				}else {
					DisplayFinshPiaoActivity.startDisplayFinshPiaoActivity(mContext, order.getOrderId(), order.getStatus());
				}
			}
		});
		
		
	}
	
	/**
	 * Caches the row's child views once per inflated row.
	 */
	static class ViewHolder {
		SelectableRoundedImageView image;
		TextView name;
		TextView price;
		TextView yuanji;
		TextView xianju;
		TextView zhiye;
		TextView yuyan;
		TextView all;
		TextView auth;
		TextView time;
		SelectableRoundedImageView zheng;
		ImageView ivType;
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
			all=(TextView)view.findViewById(R.id.xx_item_all);
			time=(TextView)view.findViewById(R.id.xx_item_time);
			ivType=(ImageView)view.findViewById(R.id.xx_item_type);
			ratingBar=(RatingBar)view.findViewById(R.id.xx_item_ratingBar);
			// Makes the rating bar display-only, so a tap on the row cannot change the shown
			// rating.
			ratingBar.setIsIndicator(true);
		}
	}
	
}

/*
 * Shows orders in one of three modes chosen by mType. Each row has an avatar, name, rating,
 * certification badge, time and an icon for the order type. In mode 1 the price is hidden, a reply
 * badge follows the order's read and status fields, and a read/unread label comes from the id list
 * stored under read_ids in SharedPreferences; modes 2 and 3 show the deposit and hide both labels.
 * Tapping a row opens a screen chosen by the mode, the order type and, in mode 1, the read field;
 * mode 1 also records the order as read.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.activity.DisplayFinshPiaoActivity;
import com.velvivia.play.activity.DisplayFinshZhengActivity;
import com.velvivia.play.activity.DisplayHFPiaoActivity;
import com.velvivia.play.activity.DisplayHFZhengActivity;
import com.velvivia.play.activity.DisplayNoSRActivity;
import com.velvivia.play.activity.DisplayPiaoActivity;
import com.velvivia.play.activity.DisplayZhengActivity;
import com.velvivia.play.activity.HFLvYouActivity;
import com.velvivia.play.activity.IntroActivity;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.util.SharedPreferencesUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.DaoYouOrder;

import java.util.List;

/**
 * 接单大厅上部分listAdapter
 */
public class DaoYouOrderListAdapter extends MyBaseAdapter {

	/**
	 * 1 未读 和 2 和  3 已经完成
	 */
	private int mType;

	/**
	 * 构造函数
	 * @param mContext mContext
	 * @param mList mList
	 * @param mType mType
	 */
	public DaoYouOrderListAdapter(Context mContext, List<Object> mList,
			int mType) {
		this.mContext = mContext;
		this.mList = mList;
		this.mType = mType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.daoyouorder_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		display(position, viewHolder);

		// display runs first and always makes tv_read visible, so the blocks below decide its
		// final state. For example, with read_ids "12,305,", order 30 tests ",12,305," for ",30,"
		// and finds no match, so it shows unread, while order 305 matches.
		if (mType == 1) {
			String ids = SharedPreferencesUtil.get("read_ids", "");
			DaoYouOrder order = (DaoYouOrder) getItem(position);
			// read_ids 是以逗号结尾的 id 列表，按整段匹配
			if (("," + ids).contains("," + order.getOrderId() + ",")) {
				viewHolder.tv_read.setText("已读");
				viewHolder.tv_read.setTextColor(Color.GRAY);
			} else {
				viewHolder.tv_read.setText("未读");
				viewHolder.tv_read.setTextColor(Color.RED);
			}
		}
		// Modes 2 and 3 hide both labels after display has made tv_read visible, so rows in these
		// modes never show them.
		if (mType == 3) {
			viewHolder.tv_reads.setVisibility(View.GONE);
			viewHolder.tv_read.setVisibility(View.GONE);
		}
		if (mType == 2) {
			viewHolder.tv_reads.setVisibility(View.GONE);
			viewHolder.tv_read.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 设置显示
	 * @param position 索引
	 * @param viewHolder holder
	 */
	private void display(int position, final ViewHolder viewHolder) {
		// Items must be DaoYouOrder objects, or this cast throws ClassCastException.
		final DaoYouOrder order = (DaoYouOrder) getItem(position);
		ImageUtil.displayImage(order.getImg(), viewHolder.image,
				R.drawable.common_heard_default);
		viewHolder.image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the avatar opens the screen for the order's user rather than the order
				// itself.
				IntroActivity.startIntroActivity(mContext, order.getUserId(), "2");
			}
		});
		viewHolder.name.setText(order.getName());
		viewHolder.tv_read.setVisibility(View.VISIBLE);
		// 设置回复状态
		if (mType == 1) {
			setReplyText(viewHolder, order);
			// INVISIBLE rather than GONE keeps the price's space in the row.
			viewHolder.price.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.price.setText("定金："
					+ PriceUtil.formatPrice(order.getMoney()));
		}

		viewHolder.ratingBar.setRating(order.getPg());
		// A personType of 2 shows the certified badge and icon; any other value shows uncertified.
		if (order.getPersonType() == 2) {
			viewHolder.auth.setText("已认证");
			viewHolder.auth.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.member_iv_sel, 0, 0, 0);
		} else {
			viewHolder.auth.setText("未认证");
			viewHolder.auth.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.member_iv_nor, 0, 0, 0);
		}
		viewHolder.time.setText(order.getTime());
		// Types 1 to 5 each set an icon; any other type sets nothing.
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
		}
		viewHolder.all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mType == 1) {
					viewHolder.tv_read.setVisibility(View.VISIBLE);
					// The id is saved before the screen opens, and the label on this row is then
					// set directly, so it reads as read before any rebind.
					saveOrder(order);
					// A read value of 1 opens a display screen and any other value opens a reply
					// screen; in each group, types 1 and 2 have their own screens and every other
					// type takes the last branch.
					if (order.getRead() == 1) {
						if (order.getType() == 1) {
							DisplayNoSRActivity.startDisplayNoSRActivity(
									mContext, order.getOrderId());
						} else if (order.getType() == 2) {
							DisplayZhengActivity.startDisplayZhengActivity(
									mContext, order.getOrderId(), 1);
						} else {
							DisplayPiaoActivity.startDisplayPiaoActivity(
									mContext, order.getOrderId(), 1);
						}
					} else {
						if (order.getType() == 1) {
							HFLvYouActivity.startHFLvYouActivity(mContext,
									order.getOrderId(), 7);
						} else if (order.getType() == 2) {
							DisplayHFZhengActivity.startDisplayHFZhengActivity(
									mContext, order.getOrderId(), 3);
						} else {
							DisplayHFPiaoActivity.startDisplayHFPiaoActivity(
									mContext, order.getOrderId(), 3);
						}
					}
					Log.i("aavvv", "\tpublic void onClick(View v) { 设置已读");

					viewHolder.tv_read.setText("已读");
					viewHolder.tv_read.setTextColor(Color.GRAY);

				} else if (mType == 2) {
					// As in mode 1, types 1 and 2 have their own screens and all other types share
					// the last branch; modes 2 and 3 pass different integer arguments.
					if (order.getType() == 1) {
						HFLvYouActivity.startHFLvYouActivity(mContext,
								order.getOrderId(), 2);
					} else if (order.getType() == 2) {
						DisplayHFZhengActivity.startDisplayHFZhengActivity(
								mContext, order.getOrderId(), 2);
					} else {
						DisplayHFPiaoActivity.startDisplayHFPiaoActivity(
								mContext, order.getOrderId(), 2);
					}
				} else if (mType == 3) {
					if (order.getType() == 1) {
						HFLvYouActivity.startHFLvYouActivity(mContext,
								order.getOrderId(), 3);
					} else if (order.getType() == 2) {
						DisplayFinshZhengActivity
								.startDisplayFinshZhengActivity(mContext,
										order.getOrderId(), 1);
					} else {
						DisplayFinshPiaoActivity
								.startDisplayFinshPiaoActivity(mContext,
										order.getOrderId(), 1);
					}
				}
			}
		});
	}

	private void setReplyText(final ViewHolder viewHolder, final DaoYouOrder order) {
		// read 1 hides the reply badge but keeps its space. read 2 shows it, red with 已回复 for
		// orderStatus 1 or gray with 已修改 for orderStatus 2, and other statuses leave its text and
		// color unchanged. Any other read value changes nothing.
		switch (order.getRead()) {
		case 1:
			viewHolder.tv_reads.setVisibility(View.INVISIBLE);
			break;
		case 2:
			viewHolder.tv_reads.setVisibility(View.VISIBLE);
			if (order.getOrderStatus() == 1) {
				viewHolder.tv_reads.setTextColor(mContext.getResources()
						.getColor(R.color.red));
				viewHolder.tv_reads.setText("已回复");
			} else if (order.getOrderStatus() == 2) {
				viewHolder.tv_reads.setTextColor(Color.GRAY);
				viewHolder.tv_reads.setText("已修改");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 储存进SharedPreferences，设置已读
	 * @param order 订单
	 */
	protected void saveOrder(DaoYouOrder order) {
		// The id and a trailing comma are appended only when the comma-bounded match used in
		// getView fails, so each id is stored once; "" becomes "12,", then "12,305,", and saving
		// 12 again leaves it unchanged.
		String read_id = SharedPreferencesUtil.get("read_ids", "");
		String orderId = order.getOrderId();
		if (!("," + read_id).contains("," + orderId + ",")) {
			read_id = read_id + orderId + ",";
			SharedPreferencesUtil.set("read_ids", read_id);
		}
	}

	/**
	 * holder
	 *
	 */
	static class ViewHolder {
		SelectableRoundedImageView zheng;
		SelectableRoundedImageView image;
		private LinearLayout llRatingBar;
		TextView name;
		TextView price;
		TextView auth;
		LinearLayout all;
		TextView time;
		ImageView ivType;
		RatingBar ratingBar;
		TextView tv_read;
		TextView tv_reads;

		public ViewHolder(View v) {
			image = (SelectableRoundedImageView) v
					.findViewById(R.id.xx_item_img);
			llRatingBar = (LinearLayout) v.findViewById(R.id.ll_ratingBar);
			name = (TextView) v.findViewById(R.id.xx_item_name);
			price = (TextView) v.findViewById(R.id.xx_item_price);
			auth = (TextView) v.findViewById(R.id.xx_item_auth);
			all = (LinearLayout) v.findViewById(R.id.xx_item_all);
			time = (TextView) v.findViewById(R.id.xx_item_time);
			ivType = (ImageView) v.findViewById(R.id.xx_item_type);
			ratingBar = (RatingBar) v.findViewById(R.id.xx_item_ratingBar);
			tv_read = (TextView) v.findViewById(R.id.tv_read_order);
			tv_reads = (TextView) v.findViewById(R.id.tv_read_orders);
			// Makes the rating bar display-only, so touches cannot change the rating shown.
			ratingBar.setIsIndicator(true);
		}
	}

}

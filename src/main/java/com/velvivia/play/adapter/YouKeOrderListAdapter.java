/*
 * Binds a list of YouKeOrder objects to rows inflated from youkeorder_list_item and keeps each
 * row's ViewHolder in the view tag so recycled rows skip the findViewById lookups. getView
 * inflates or reuses a row and then hands it to display, which fills the texts, rating and
 * verification label and attaches two click listeners. The avatar opens IntroActivity for the
 * order's user. The row's text view opens a detail screen chosen by both the adapter's mType and
 * the order's own type. mContext and mList are inherited fields set only by the constructor.
 */
package com.velvivia.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.activity.DisplayFinshPiaoActivity;
import com.velvivia.play.activity.DisplayFinshZhengActivity;
import com.velvivia.play.activity.DisplayHFPiaoActivity;
import com.velvivia.play.activity.DisplayHFZhengActivity;
import com.velvivia.play.activity.HFLvYouActivity;
import com.velvivia.play.activity.IntroActivity;
import com.velvivia.play.util.ImageUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.view.SelectableRoundedImageView;
import com.velvivia.play.vo.YouKeOrder;

import java.util.List;

public class YouKeOrderListAdapter extends MyBaseAdapter {

    /**
     * Chooses which family of detail screens a row click opens; only the values 1 and 2 are
     * handled, so with any other value a row click does nothing.
     */
    private int mType;

    /**
     * The list is stored by reference, not copied, so the rows show whatever the caller's list
     * holds when getView runs.
     */
    public YouKeOrderListAdapter(Context context, List<Object> list, int type) {
        mContext = context;
        mList = list;
        this.mType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false lets the root's layout params be
            // resolved for the list without adding the row to it, since the ListView adds the
            // returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.youkeorder_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        display(position, viewHolder);
        return convertView;
    }

    private void display(int position, ViewHolder viewHolder) {
        // The cast requires every list entry to be a YouKeOrder; any other element throws
        // ClassCastException here.
        final YouKeOrder order = (YouKeOrder) getItem(position);
        ImageUtil.displayImage(order.getImg(), viewHolder.image, R.drawable.common_heard_default);
        // Both click listeners are set again on every bind so that a recycled row never keeps the
        // previous row's listener. Each listener captures this bind's order.
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntroActivity.startIntroActivity(mContext, order.getUserId(), "2");
            }
        });
        viewHolder.name.setText(order.getName());
        viewHolder.price.setText("定金：" + PriceUtil.formatPrice(order.getMoney()));
        // The order's pg value becomes the star count; the bar is made indicator-only in
        // ViewHolder, so it only displays.
        viewHolder.ratingBar.setRating(order.getPg());
        viewHolder.yuanji.setText("原籍：" + order.getAncestralHome());
        viewHolder.xianju.setText("现居：" + order.getAddress());
        viewHolder.zhiye.setText("职业：" + order.getOccupation());
        viewHolder.yuyan.setText("语言：" + order.getLanguage());
        // Only personType 2 counts as verified. Both branches set the text and the icon, so a
        // recycled row never keeps the previous order's badge.
        if (order.getPersonType() == 2) {
            viewHolder.auth.setText("已认证");
            viewHolder.auth.setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_iv_sel, 0, 0, 0);
        } else {
            viewHolder.auth.setText("未认证");
            viewHolder.auth.setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_iv_nor, 0, 0, 0);
        }
        viewHolder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with mType 1 and an order of type 2, DisplayHFZhengActivity starts with
                // 1. Type 1 goes to HFLvYouActivity with 6 under mType 1 and with 4 under mType 2.
                // Any type other than 1 or 2 falls through to the Piao screens.
                if (mType == 1) {
                    if (order.getType() == 1) {
                        HFLvYouActivity.startHFLvYouActivity(mContext, order.getOrderId(), 6);
                    } else if (order.getType() == 2) {
                        DisplayHFZhengActivity.startDisplayHFZhengActivity(mContext, order.getOrderId(), 1);
                    } else {
                        DisplayHFPiaoActivity.startDisplayHFPiaoActivity(mContext, order.getOrderId(), 1);
                    }
                } else if (mType == 2) {
                    if (order.getType() == 1) {
                        HFLvYouActivity.startHFLvYouActivity(mContext, order.getOrderId(), 4);
                    } else if (order.getType() == 2) {
                        DisplayFinshZhengActivity.startDisplayFinshZhengActivity(mContext, order.getOrderId(), 2);
                    } else {
                        DisplayFinshPiaoActivity.startDisplayFinshPiaoActivity(mContext, order.getOrderId(), 2);
                    }
                }
            }
        });
    }

    static class ViewHolder {
        SelectableRoundedImageView zheng, image;
        TextView name, price, yuanji,yuyan,xianju, zhiye, auth, all;
        RatingBar ratingBar;

        public ViewHolder(View view) {
            image = (SelectableRoundedImageView) view.findViewById(R.id.xx_item_img);
            name = (TextView) view.findViewById(R.id.xx_item_name);
            price = (TextView) view.findViewById(R.id.xx_item_price);
            yuanji = (TextView) view.findViewById(R.id.xx_item_yuanji);
            xianju= (TextView) view.findViewById(R.id.xx_item_xianju);
            zhiye = (TextView) view.findViewById(R.id.xx_item_zhiye);
            yuyan= (TextView) view.findViewById(R.id.xx_item_yuyan);
            auth = (TextView) view.findViewById(R.id.xx_item_auth);
            all = (TextView) view.findViewById(R.id.xx_item_alls);
            ratingBar = (RatingBar) view.findViewById(R.id.xx_item_ratingBar);
            // Set once when the holder is created, which stops touches from changing the rating;
            // it holds for every later bind of this row.
            ratingBar.setIsIndicator(true);
        }
    }
}

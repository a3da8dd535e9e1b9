/*
 * Supplies three order-list fragments and their tab titles to a ViewPager. The fragments are
 * created once in the constructor, and getItem returns those same instances for every page.
 */
package com.velvivia.play.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvivia.play.fragment.OrderAcceptFragment;
import com.velvivia.play.fragment.OrderNoFragment;
import com.velvivia.play.fragment.OrderSuccessFragment;

/**
 * @ClassName: OrderAcceptActivityAdapter
 * @Description: Pager adapter for the accepted-order tabs
 */
public class OrderAcceptActivityAdapter extends FragmentPagerAdapter {

	/**
	 * Titles line up with the fragment slots: index 0 is OrderNoFragment, 1 is OrderAcceptFragment
	 * and 2 is OrderSuccessFragment.
	 */
	private final String[] FRAGMENT_TITLE = { "未接订单", "已接订单", "完成订单" };
	private Fragment[] mFragments = new Fragment[3];

	public OrderAcceptActivityAdapter(FragmentManager fm) {
		super(fm);
		mFragments[0] = OrderNoFragment.newInstance();
		mFragments[1] = OrderAcceptFragment.newInstance();
		mFragments[2] = OrderSuccessFragment.newInstance();
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo folds any position back into 0..2, so position 4 maps to slot 1. This relies
		// on both arrays having the same length.
		return mFragments[position % FRAGMENT_TITLE.length];
	}

	@Override
	public int getCount() {
		return mFragments.length;
		/** Defined Quantity of layout */
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return FRAGMENT_TITLE[position % FRAGMENT_TITLE.length];
		/** Defined specific position of the layout */
	}

}

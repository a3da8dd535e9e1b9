/*
 * Supplies three sent-order fragments and their tab titles to a ViewPager. The fragments are built
 * once in the constructor, and getItem returns those same instances for every page.
 */
package com.velvivia.play.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvivia.play.fragment.OrderFinishFragment;
import com.velvivia.play.fragment.OrderNewFragment;
import com.velvivia.play.fragment.OrderPayedFragment;

/**
 * @ClassName: OrderSendActivityAdapter
 * @Description: Pager adapter for the sent-order tabs
 */
public class OrderSendActivityAdapter extends FragmentPagerAdapter {

	/**
	 * Titles line up with the fragment slots: index 0 is OrderNewFragment, 1 is OrderPayedFragment
	 * and 2 is OrderFinishFragment.
	 */
	private final String[] FRAGMENT_TITLE = { "新的订单", "付款订单", "完成订单" };// Tab titles
	private Fragment[] mFragments = new Fragment[3];

	public OrderSendActivityAdapter(FragmentManager fm) {
		super(fm);
		mFragments[0] = OrderNewFragment.newInstance();
		mFragments[1] = OrderPayedFragment.newInstance();
		mFragments[2] = OrderFinishFragment.newInstance();
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo folds any position into 0..2, so position 5 maps to slot 2. Both arrays must
		// stay the same length.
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

/*
 * Supplies the two review fragments and their tab titles to a ViewPager, creating each fragment
 * once in the constructor and reusing it.
 */
package com.velvivia.play.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvivia.play.fragment.PJ2HeFragment;
import com.velvivia.play.fragment.PJ2MeFragment;

/**
 * @ClassName: PJActivityAdapter
 * @Description: Pager adapter for the review tabs
 */
public class PJActivityAdapter extends FragmentPagerAdapter {

	/**
	 * Index 0 pairs with PJ2MeFragment and index 1 with PJ2HeFragment, so the order of titles must
	 * match the constructor.
	 */
	private final String[] FRAGMENT_TITLE = { "对我的评论", "对他的评论", };
	private Fragment[] mFragments = new Fragment[2];

	public PJActivityAdapter(FragmentManager fm) {
		super(fm);
		mFragments[0] = PJ2MeFragment.newInstance();
		mFragments[1] = PJ2HeFragment.newInstance();
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo wraps positions onto the two slots, so position 3 maps to slot 1.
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

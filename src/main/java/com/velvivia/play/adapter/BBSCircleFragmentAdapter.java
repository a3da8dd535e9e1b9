/*
 * Serves three fixed tabs, each with a title and a fragment. All three fragments are created up
 * front in the constructor, and the same instances are returned for every request.
 */
package com.velvivia.play.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvivia.play.fragment.BBSCircleOneFragment;
import com.velvivia.play.fragment.BBSCircleThreeFragment;
import com.velvivia.play.fragment.BBSCircleTwoFragment;

public class BBSCircleFragmentAdapter extends FragmentPagerAdapter {
	private final String[] FRAGMENT_TITLE = { "导游信息", "游客信息", "个人发布" };
	private Fragment[] mFragments = new Fragment[3];

	public BBSCircleFragmentAdapter(FragmentManager fm) {
		super(fm);
		mFragments[0] = BBSCircleOneFragment.newInstance();
		mFragments[1] = BBSCircleTwoFragment.newInstance();
		mFragments[2] = BBSCircleThreeFragment.newInstance();
	}

	@Override
	public Fragment getItem(int position) {
		// The modulo keeps any position inside the three-slot array; for example, position 4 gives
		// slot 1. The same rule picks the title in getPageTitle.
		return mFragments[position % FRAGMENT_TITLE.length];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return FRAGMENT_TITLE[position % FRAGMENT_TITLE.length];
	}

}

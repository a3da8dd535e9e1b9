/*
 * Shows three order lists as swipeable pages with a tab strip above them. initView finds the
 * ViewPager and the TabPageIndicator, gives the pager an adapter that runs on the child fragment
 * manager, and then links the indicator to the pager so tabs and pages follow each other. The
 * adapter builds its three page fragments once, in its constructor, and hands them out by
 * position.
 */
package com.velvivia.play.fragment.zdw;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvivia.play.R;
import com.velvivia.play.fragment.BaseFragment;
import com.velvivia.play.view.viewpager.indicator.TabPageIndicator;

/**
 * 导游订单
 */
public class DaoyouOrderFragment extends BaseFragment {

	private ViewPager vpOrder;
	private TabPageIndicator tpiOrder;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = View.inflate(mActivity, R.layout.fragment_daoyout_order, null);
		initView(view);
		return view;
	}

	@Override
	protected void initView(View view) {
		vpOrder = (ViewPager) view.findViewById(R.id.vp_news_daoyou_order);
		tpiOrder = (TabPageIndicator) view.findViewById(R.id.tpi_indicator_news_order);
		// The pages are nested inside this fragment, so they must be managed by the child fragment
		// manager and not the activity's.
		vpOrder.setAdapter(new OrderDaoyouAdapter(getChildFragmentManager()));
		// With three pages, a limit of 3 keeps every page alive once it is created, so switching
		// tabs does not rebuild any page.
		vpOrder.setOffscreenPageLimit(3);
		tpiOrder.setViewPager(vpOrder);
	}

	public class OrderDaoyouAdapter extends FragmentPagerAdapter {
		/**
		 * Titles are matched to mFragments by index, so both arrays must keep the same order and
		 * length.
		 */
		private final String[] FRAGMENT_TITLE = { "未回复", "已回复", "待完成" };
		private Fragment[] mFragments = new Fragment[3];

		public OrderDaoyouAdapter(FragmentManager fm) {
			super(fm);
			mFragments[0] = DaoyouNoReplyOrderFragment.newInstance();
			mFragments[1] = DaoyoutReplyOrderFragment.newInstance();
			mFragments[2] = DaoyoutPendingOrderFragment.newInstance();
		}

		@Override
		public Fragment getItem(int position) {
			// Positions run 0 to 2 because getCount is 3, so the modulo leaves them unchanged; for
			// example, position 2 maps to index 2, the third fragment.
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
}

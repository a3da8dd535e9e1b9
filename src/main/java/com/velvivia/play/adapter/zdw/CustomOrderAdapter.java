/*
 * Pages three order tabs, with titles taken from FRAGMENT_TITLE and fragments built by
 * FragmentFactory from the page index 0 to 2. FragmentPagerAdapter calls getItem only for a page
 * whose fragment is not already in the manager.
 */
package com.velvivia.play.adapter.zdw;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvivia.play.fragment.zdw.FragmentFactory;

/**
 * 此类描述的是：定制订单FragmentPagerAdapter
 */
public class CustomOrderAdapter extends FragmentPagerAdapter {


    /**
     * The array length sets the page count, so adding a title adds a page whose index
     * FragmentFactory is then asked to build.
     */
    private final String[] FRAGMENT_TITLE = new String[]{
            "未接订单",
            "已接订单",
            "完成订单"
    };
    public CustomOrderAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        return FragmentFactory.createFragmnet(index);
    }

    @Override
    public int getCount() {
        return FRAGMENT_TITLE.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return FRAGMENT_TITLE[position];
    }


}

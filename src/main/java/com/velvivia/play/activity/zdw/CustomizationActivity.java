/*
 * Shows a tabbed page set: initView sets the title, hides the right action-bar button, builds a
 * CustomOrderAdapter on the support fragment manager, sets it on the ViewPager, and then links the
 * TabPageIndicator to that pager so the tabs follow page changes. Clicks are handled by an empty
 * onClick, so this screen reacts to nothing beyond paging.
 */
package com.velvivia.play.activity.zdw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velvivia.play.R;
import com.velvivia.play.activity.BaseActivity;
import com.velvivia.play.adapter.zdw.CustomOrderAdapter;
import com.velvivia.play.view.viewpager.indicator.TabPageIndicator;

public class CustomizationActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabPageIndicator viewPagerIndication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
    }

    public static void startCustomizationActivity(Context context) {
        Intent intent = new Intent(context, CustomizationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setTitle("一对一接收");
        findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.order_view_pager);
        viewPagerIndication = (TabPageIndicator) findViewById(R.id.order_view_pager_indicator);
        FragmentManager fm = getSupportFragmentManager();
        CustomOrderAdapter customOrderAdapter = new CustomOrderAdapter(fm);
        viewPager.setAdapter(customOrderAdapter);
        // Called after the adapter is set, so the indicator can build its tabs from the adapter's
        // pages.
        viewPagerIndication.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {

    }
}

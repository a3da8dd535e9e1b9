/*
 * Shows the evaluation screen as a tabbed pager. onCreate inflates activity_pj. initView then
 * hides the right action bar button, attaches a PJActivityAdapter to the pager and links the tab
 * indicator to it.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velvivia.play.R;
import com.velvivia.play.adapter.PJActivityAdapter;
import com.velvivia.play.view.viewpager.indicator.TabPageIndicator;

public class PJActivity extends BaseActivity {
	
	ViewPager viewPager;  
	TabPageIndicator viewPagerIndication;	
	
	public static void startPJActivity(Context context) {
		Intent it = new Intent(context,PJActivity.class); 
		context.startActivity(it);
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pj);
		// initView depends on the layout set just above, because it looks up the pager and
		// indicator by id.
		initView();

	}
	
	
	@Override
	protected void initView() {
		super.initView();
		
		setTitle("评价");
		// The button is hidden but keeps its layout space, unlike the GONE used on the order
		// screens.
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.INVISIBLE);
			
		viewPager = (ViewPager) findViewById(R.id.order_view_pager);

		viewPagerIndication = (TabPageIndicator) findViewById(R.id.order_view_pager_indicator);
		
		PJActivityAdapter orderFragmentAdapter = new PJActivityAdapter(getSupportFragmentManager());
		viewPager.setAdapter(orderFragmentAdapter);
		// Keeps two pages on each side of the current one alive, so their fragments survive tab
		// switches.
		viewPager.setOffscreenPageLimit(2);
		viewPagerIndication.setViewPager(viewPager);	
		
	}		
	

	@Override
	public void onClick(View v) {
		// No view ids are handled; every click reaches the empty default.
		switch (v.getId()) {
			default : 
				break;
		}		
	}
	
}

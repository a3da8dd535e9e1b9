/*
 * Hosts three forum screens as bottom tabs in a FragmentTabHost. initView builds one tab for each
 * index of three parallel arrays, pairing a fragment class, a tab tag and an indicator layout, and
 * swaps the chosen fragment into the real tab content container.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.velvivia.play.R;
import com.velvivia.play.fragment.BBSCircleFragment;
import com.velvivia.play.fragment.BBSMSGFragment;
import com.velvivia.play.fragment.BBSMyMsgFragment;
import com.velvivia.play.view.FragmentTabHost;

public class BBSMainActivity extends BaseActivity {

	public static final String TAG = "MainActivity";
	public FragmentTabHost bottomMenu;

	/**
	 * These three arrays are parallel, so entry i of each describes the same tab; they must keep
	 * the same length and order, or the loop in initView throws or mismatches tabs.
	 */
	private final Class<?>[] BBS_FRAGMENTS = { BBSMSGFragment.class, BBSCircleFragment.class, BBSMyMsgFragment.class };
	private final String TAB_TAG[] = { "msg", "circle", "mysend"};
	private final int TAB_LAYOUT[] = { R.layout.bbs_tab_msg_layout, R.layout.bbs_tab_circle_layout, R.layout.bbs_tab_mysend_layout};

	public static void startBBSMainActivity(Context aContext) {
		Intent intent = new Intent(aContext, BBSMainActivity.class);
		aContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_main);
		initView();
	}

	@Override
	protected void initView() {
		bottomMenu = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; it binds the host to this activity's fragment
		// manager and to the container that receives each fragment.
		bottomMenu.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < BBS_FRAGMENTS.length; i++) {
			TabHost.TabSpec tabSpec = bottomMenu.newTabSpec(TAB_TAG[i]).setIndicator(getTabView(i));
			bottomMenu.addTab(tabSpec, BBS_FRAGMENTS[i], null);
		}
		// Clears the dividers between the tab indicators.
		bottomMenu.getTabWidget().setDividerDrawable(null);
	}

	private View getTabView(int index) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Inflated with no parent, so each indicator view is attached only by the tab widget.
		return layoutInflater.inflate(TAB_LAYOUT[index], null);
	}

	@Override
	public void onClick(View v) {

	}

}

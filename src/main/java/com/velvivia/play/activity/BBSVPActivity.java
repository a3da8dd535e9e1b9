/*
 * Shows a swipeable pager of images whose sources arrive as a string list in the "list" extra.
 * Each string becomes an ImageView loaded through ImageUtil, and the views go to an AdvAdapter in
 * list order. The page-change listener stores the index of the current page in selectedPage.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.velvivia.play.R;
import com.velvivia.play.adapter.AdvAdapter;
import com.velvivia.play.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class BBSVPActivity extends BaseActivity {
	/**
	 * Starts as an empty list, so a launch without the extra shows an empty pager instead of
	 * failing in initViewPager.
	 */
	private List<String> advList = new ArrayList<String>();
	private AtomicInteger selectedPage = new AtomicInteger(0);
	private ViewPager advPager;

	public static void startBBSVPActivity(Context ctx,
			ArrayList<String> strings) {
		Intent intent = new Intent(ctx, BBSVPActivity.class);
		intent.putStringArrayListExtra("list", strings);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_vp);
		getIntentParams();
		initView();
	}

	private void getIntentParams() {
		Intent intent = getIntent();
		// Replaces the default list only when the extra is present.
		if (intent != null && intent.hasExtra("list")) {
			advList = intent.getStringArrayListExtra("list");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("展示");
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		initViewPager();
	}

	@Override
	public void onClick(View v) {

	}

	private void initViewPager() {
		List<View> advPics = new ArrayList<View>();
		// Builds one view per string, so page i shows advList item i; an empty list produces a
		// pager with no pages.
		for (int i = 0; i < advList.size(); i++) {
			ImageView img = new ImageView(this);
			ImageUtil.displayImage(advList.get(i), img, 0);
			advPics.add(img);
		}
		advPager.setAdapter(new AdvAdapter(advPics));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the index of the page now selected; for example, swiping from the first to the
			// second image stores 1.
			selectedPage.getAndSet(arg0);
		}
		
	}

}

package com.velvivia.play.easemob.adapter;

import android.view.View;

import com.velvivia.play.adapter.AdvAdapter;

import java.util.List;

/**
 * Pages of the expression panel, one grid view each.
 */
public class ExpressionPagerAdapter extends AdvAdapter {

	public ExpressionPagerAdapter(List<View> views) {
		super(views);
	}
}

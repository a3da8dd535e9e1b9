/*
 * Draws a list of posts that the parent page hands in; it loads nothing itself, and each
 * setDataList call replaces what the adapter shows.
 */
package com.velvivia.play.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvivia.play.R;
import com.velvivia.play.adapter.zdw.BBSMySendAdapter;
import com.velvivia.play.view.MyListView;
import com.velvivia.play.vo.BBSMyListItem;

import java.util.List;

/**
 * 我发布的帖子列表
 * 
 */
public class BBSMySendFragment extends BaseFragment
		{
	private MyListView lv;

	private ImageView empty;

	private BBSMySendAdapter bbsMySendAdapter;

	public static BBSMySendFragment newInstance() {
		return new BBSMySendFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bbs_mysend, container,
				false);
		initView(view);
		return view;
	}

	/**
	 * 初始化widget引用，设置监听器
	 * 
	 * @param view
	 */
	@Override
	protected void initView(View view) {
		lv = (MyListView) view.findViewById(R.id.bbs_mysend_lv);
		empty=(ImageView) view.findViewById(R.id.order_iv_empty);
		bbsMySendAdapter=new BBSMySendAdapter(mActivity);
		lv.setAdapter(bbsMySendAdapter);
	}


	/**
	 * Must run after initView, which creates the adapter and the empty image. A non-empty list
	 * hides the empty image, while an empty one leaves its visibility as it was; the adapter is
	 * cleared and refilled either way.
	 */
	public void setDataList(List<BBSMyListItem> productList) {
		if(productList.size()>0){
			empty.setVisibility(View.GONE);
		}
		bbsMySendAdapter.clear();
		bbsMySendAdapter.addParent(productList);
		bbsMySendAdapter.notifyDataSetChanged();
	}


	
}

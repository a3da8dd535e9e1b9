/*
 * Search entry screen: a tap on the button either marks an empty keyword field with an error or
 * opens HomeActivity with the trimmed keyword. It also stays registered with EventBus while alive,
 * though its handler ignores every event.
 */
package com.velvivia.play.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivia.play.R;
import com.velvivia.play.activity.HomeActivity;
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

/**
 * 搜索页面
 *
 */
public class HomeFragment extends BaseFragment{
	/**
	 * Hides BaseFragment's TAG rather than setting it, so the base analytics calls in onResume and
	 * onPause never see this value.
	 */
	public static final String TAG = "GLFragment";
	private EditText etKey;
	private TextView btnSearch;

	/**
	 * 实例化view
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gl, container, false);
		if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时不重复注册
			EventBus.getDefault().register(this);
		}
		initView(view);
		return view;
	}
	/**
	 * These only call through, so the base page-start and page-end reporting still runs.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView(View view) {
		etKey=(EditText) view.findViewById(R.id.gl_et_key);
		btnSearch=(TextView) view.findViewById(R.id.gl_tv_btn);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming first means a keyword of only spaces is refused like an empty one.
				if(TextUtils.isEmpty(etKey.getText().toString().trim())){
					etKey.requestFocus();
					etKey.setError("信息不能为空");
				}else{
					Intent intent=new Intent(mActivity,HomeActivity.class);
					// The keyword goes out under the extra name "key", trimmed the same way as in
					// the check above.
					intent.putExtra("key", etKey.getText().toString().trim());
					mActivity.startActivity(intent);
				}
				
			}
		});
		
	}
	
	/**
	 * 防止内存泄露，反注册
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 接收订阅事件，目前不做处理
	 * 
	 * @param eventType
	 */
	public void onEventMainThread(EventType eventType) {
		switch (eventType) {
		default:
			break;
		}
	}

}

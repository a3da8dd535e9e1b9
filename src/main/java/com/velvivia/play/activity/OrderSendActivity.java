/*
 * Shows the order screen for the tourist side, with the same layout and pager setup as the guide
 * screen. An optional int extra "type", read in getIntentParams, makes the pager open on its third
 * page. Callers launch it through either startOrderActivity overload. Payment results for request
 * code 101 are handled in onActivityResult, which posts a confirmed-order event on success and
 * shows a toast on failure or cancel.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.velvivia.play.R;
import com.velvivia.play.adapter.OrderSendActivityAdapter;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.view.viewpager.indicator.TabPageIndicator;
import com.velvivia.play.vo.EventType;

import de.greenrobot.event.EventBus;

public class OrderSendActivity extends BaseActivity {
	
	ViewPager viewPager;  
	TabPageIndicator viewPagerIndication;	
	
	/**
	 * -1 means no type extra was passed. The value is only compared against -1 and is not
	 * otherwise used.
	 */
	private int type = -1;
	
	public static void startOrderActivity(Context context) {
		Intent it = new Intent(context,OrderSendActivity.class);
		context.startActivity(it);
	}	
	/**
	 * Any int passed here makes the screen open on the third page. For example, type 0 gives 0 !=
	 * -1, which leads to setCurrentItem(2); only passing -1 behaves like the no-argument overload.
	 */
	public static void startOrderActivity(Context context,int type) {
		Intent it = new Intent(context,OrderSendActivity.class);
		it.putExtra("type", type);
		context.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		initView();	 
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		setTitle("我是游客");
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE); 
		// The listener is attached while the button is GONE, so it only fires if some other code
		// makes the button visible again.
		findViewById(R.id.actionbar_layout_btn_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToastUtil.showToast("chat");
			}
		});
		viewPager = (ViewPager) findViewById(R.id.order_view_pager);

		viewPagerIndication = (TabPageIndicator) findViewById(R.id.order_view_pager_indicator);
		
		OrderSendActivityAdapter orderFragmentAdapter = new OrderSendActivityAdapter(getSupportFragmentManager());
		viewPager.setAdapter(orderFragmentAdapter);
		viewPager.setOffscreenPageLimit(3);
		viewPagerIndication.setViewPager(viewPager);
		
		// This must run before the check below; otherwise type is still -1 and the pager stays on
		// its first page.
		getIntentParams();
		// 带 type 启动时直接切到第三页
		if (type != -1) {
			// Index 2 is the third page, counted from zero. The call comes after setAdapter so the
			// index resolves against the adapter's pages.
			viewPager.setCurrentItem(2);
		}		
	}		
	
	private void getIntentParams(){
		Intent it = getIntent();
		// hasExtra distinguishes a missing extra from one present with any value, so the -1
		// default below is never the one used.
		if (it.hasExtra("type")) {
			type = it.getIntExtra("type", -1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default : 
				break;
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 101: //支付完成返回
			if(resultCode==RESULT_OK) { 
				//支付返回状态结果
				String result = data.getExtras().getString("pay_result");
				//判断返回结果
				if(result.equals("success")){
					// Subscribers on the default EventBus receive CONFIRM_ORDER.
					EventBus.getDefault().post(EventType.CONFIRM_ORDER);
				} else {
					Log.d("test", data.getExtras().getString("pay_result"));
					ToastUtil.showToast("支付失败");
				}
			} else if(resultCode==RESULT_CANCELED) {
				  ToastUtil.showToast("支付取消"); 
			}  
			// Closes the progress dialog for every result of request 101, whether payment
			// succeeded, failed or was cancelled.
			ProgressDialogUtil.close();
			break;
		}		 
	}	  
	
}

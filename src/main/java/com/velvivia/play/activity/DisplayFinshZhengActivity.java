/*
 * Shows a finished visa order in read-only form: onCreate reads the order id and type from the
 * launching Intent, binds the views, then calls getData. getData sends a GET to
 * news/pay_ticket_detail, and on a success code it fills the destination, the two dates, the
 * count, the formatted price and the reply text. The departure country is fixed in initView, the
 * chat entry is hidden, and no click is handled.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  
 * @Description:已完成的签证订单详情页面
 */
public class DisplayFinshZhengActivity extends BaseActivity{

	// debug
	private static final String TAG = "DisplayFinshZhengActivity";

	// view
	private TextView tvBeginAddress, tvEndAddress, tvBeginTime, tvEndTime,
	tvNum, tvPrice;
	private EditText tvHF;

	// data
	private String orderId = "";
	/**
	 * Sent to the server as the "type" query value; it stays 0 when the launching Intent carries
	 * no "type" extra.
	 */
	private int type = 0;

	/**
	 * 启动此Activity
	 * 
	 * @param context
	 * @param orderId
	 * 
	 * 
	 */
	public static void startDisplayFinshZhengActivity(Context context, String orderId, int type){
		// The extra keys "orderId" and "type" must match the ones getIntentParams reads back.
		Intent intent = new Intent(context, DisplayFinshZhengActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hf_zheng_display);
		// Must run before getData, which builds its query from orderId and type.
		getIntentParams();
		initView();
		getData();

	}

	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("orderId")) {
				orderId = intent.getStringExtra("orderId");
			}
			if (intent.hasExtra("type")) {
				type = intent.getIntExtra("type", 0);
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setTitle("订单详情");
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);

		tvBeginAddress = (TextView) findViewById(R.id.qianzheng_tv_begin_address);
		tvBeginAddress.setText("中国");// 出发国家固定为中国
		tvEndAddress = (TextView) findViewById(R.id.qianzheng_tv_end_address);

		tvBeginTime = (TextView) findViewById(R.id.qianzheng_tv_begin_time);
		tvEndTime = (TextView) findViewById(R.id.qianzheng_tv_end_time);
		tvNum = (TextView) findViewById(R.id.qianzheng_tv_num);
		tvPrice = (TextView) findViewById(R.id.qianzheng_price);
		tvHF = (EditText) findViewById(R.id.qianzheng_content);

		findViewById(R.id.qianzheng_chat).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	// 获取订单数据
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		// The int is sent as its decimal string, e.g. 0 becomes "0".
		params.put("type", type + "");
		String url = "news/pay_ticket_detail";
		HttpUtil.getInstance().requestGetJson(url, params,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only err == 1 is read as success; any other code shows the server's errMsg
					// and leaves the views empty.
					switch (response.getInt("err")) {
					case 1:
						JSONObject js = response.getJSONObject("result")
						.getJSONObject("list");
						tvEndAddress.setText(js.getString("toCountry"));
						tvBeginTime.setText(js.getString("time_one"));
						tvEndTime.setText(js.getString("time_two"));
						tvNum.setText(js.getString("num"));
						tvPrice.setText(PriceUtil.formatPrice(js
								.getString("money")));
						// The reply text goes into an EditText, and nothing on this screen reads
						// it back.
						tvHF.setText(js.getString("content"));
						break;

					default:
						ToastUtil.showToast(response.getString("errMsg"));
						break;
					}
				} catch (JSONException e) {
					// A missing field stops the parse at that point, so views set before it keep
					// their new text and the rest stay blank.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, false, TAG);

	}

}

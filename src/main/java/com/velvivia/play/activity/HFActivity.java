/*
 * Collects a reply text and a quoted price for one order and posts them to the server. The static
 * launcher passes the type and order id as extras; onCreate registers with EventBus, reads those
 * extras, then wires the views. Tapping the price label opens UpdatePriceDialog, and the chosen
 * price comes back as an UPDATE_PRICE event handled on the main thread, which updates both the
 * label and money. The submit button refuses while money is still "0.00"; otherwise commit sends
 * every field and, on err 1, broadcasts HF_ORDER and closes the screen.
 */
package com.velvivia.play.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvivia.play.MyApplication;
import com.velvivia.play.R;
import com.velvivia.play.dialog.FZZDialog;
import com.velvivia.play.dialog.UpdatePriceDialog;
import com.velvivia.play.util.HttpUtil;
import com.velvivia.play.util.PriceUtil;
import com.velvivia.play.util.ProgressDialogUtil;
import com.velvivia.play.util.ToastUtil;
import com.velvivia.play.vo.EventType;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复 界面
 */
public class HFActivity extends BaseActivity {

	/**
	 * Both fields are filled only when both extras are present; otherwise both stay empty and are
	 * sent as empty strings.
	 */
	private String orderId = "";
	private String type = "";

	private EditText etInput;
	private String content = "";// 回复 内容
	/**
	 * "0.00" works as a sentinel: the submit handler blocks while money still equals it, so a
	 * price must first arrive through an UPDATE_PRICE event.
	 */
	private String money = "0.00"; // 报价
	private TextView tvPrice;

	// 启动
	public static void startHFActivity(Context context, String type,String orderId) {
		Intent intent = new Intent(context, HFActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

	// OnCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before any dialog can open, so the price event from
		// UpdatePriceDialog reaches onEventMainThread; onDestroy undoes it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_huifu);
		getIntentParams();
		initView();
	}

	// 接收参数
	private void getIntentParams() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("orderId") && intent.hasExtra("type")) {
			orderId = intent.getStringExtra("orderId");
			type = intent.getStringExtra("type");
		}
	}

	// 初始化 View 组件
	@Override
	protected void initView() {
		super.initView();
		setTitle("回复");
		findViewById(R.id.actionbar_layout_btn_right).setVisibility(View.GONE);
		etInput = (EditText)findViewById(R.id.huifu_edit);
		tvPrice = (TextView) findViewById(R.id.huifu_tv_price);
		tvPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new UpdatePriceDialog(HFActivity.this).show();
			}
		});
		findViewById(R.id.huifu_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Content is read when the button is tapped; only the price is checked, so an
				// empty reply is still submitted.
				content = etInput.getText().toString().trim();
				if (money.equals("0.00")) {
					ToastUtil.showToast("报价不能为0");
				} else {
					commit();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	private void commit() {
		// Every branch of every callback below closes this dialog, including the JSON parse
		// failure path, so the progress indicator never stays up after a response.
		ProgressDialogUtil.show(this, false);
		RequestParams params = new RequestParams();
		params.put("userId", MyApplication.loginId);
		params.put("orderId", orderId);
		params.put("content", content);
		params.put("money", money);
		params.put("type", type);
		HttpUtil.getInstance().post("replay/replay_add_order", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ProgressDialogUtil.close();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						ProgressDialogUtil.close();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject result) {
						try {
							// err 1 is success: the message is shown, HF_ORDER is posted so other
							// subscribers can react, and the activity finishes. 500 opens
							// FZZDialog without a toast, and any other code shows errMsg and keeps
							// the screen open for another try.
							switch (result.getInt("err")) {
							case 1:
								ToastUtil.showToast(result.getString("errMsg"));
								EventBus.getDefault().post(EventType.HF_ORDER);
								ProgressDialogUtil.close();
								finish();
								break;
							case 500:
								ProgressDialogUtil.close();
								FZZDialog.newInstance(HFActivity.this).show();
								break;
							default:
								ToastUtil.showToast(result.getString("errMsg"));
								ProgressDialogUtil.close();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDialogUtil.close();
						}
						super.onSuccess(statusCode, headers, result);
					}
				});
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(EventType type) {
		switch (type) {
		case UPDATE_PRICE:
			tvPrice.setText("报价：" + PriceUtil.formatPrice(type.getObject().toString()));
			// money is taken from the label text after its first four characters, so it holds the
			// value as formatted by PriceUtil rather than the raw event object.
			money = tvPrice.getText().toString().substring(4);
			break;
		default:
			break;
		}
	}
}

// Stand-in for the Ping++ PaymentActivity (Alipay and UnionPay): a billing stand-in that closes at once with RESULT_OK and pay_result = result ("cancel": not paid; only a test may set "success"), or "invalid" without a charge.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	public static String result = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		setResult(RESULT_OK, new Intent().putExtra("pay_result", charge == null ? "invalid" : result));
		finish();
	}
}

// Stand-in for the UnionPay UPPayAssistEx: no payment plugin has to be installed here (UnionPay payments answer through the Ping++ PaymentActivity stand-in), so installUPPayPlugin reports it ready.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	public static boolean installUPPayPlugin(Context context) {
		return true;
	}
}

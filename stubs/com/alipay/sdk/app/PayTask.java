// Stand-in for the Alipay SDK (billing): no payment is made, every order answers unpaid (user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Both arguments are ignored here, unlike Alipay's pay.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={unpaid};result={}";
	}
}

/*
 * Runs an Alipay payment on a new background thread, parses the returned string into a PayResult
 * and passes it to the callback if the callback is still reachable.
 */
package com.talrizo.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.lang.ref.WeakReference;

public class PayHelper {

	public static final void pay2(final Activity activity, final String orderInfo, final WeakReference<PayCallback> listenerRef) {
		// 支付宝支付
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo, true);
				
				PayResult resultObj = new PayResult(result);
				// The callback runs on the payment thread, not the calling one; a null or cleared
				// reference drops the result.
				PayCallback callback = listenerRef!=null ? listenerRef.get() : null;  
				if (callback!=null) {
					callback.onPayResult(resultObj);
				}
			}
		};

		// 在新线程中异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	public static interface PayCallback {
		public void onPayResult(PayResult result);
	}
}

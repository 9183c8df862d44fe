/*
 * Lets the user pay for a list of products, passed in as JSON, through Alipay (PayHelper) or
 * WeChat Pay (WechatApi). Each button first requests an order for the product ids. It keeps the
 * order id in serialId and in the intent extra KEY_S_SERIAL_ID, fetches the payment info, then
 * starts the SDK with a weak reference to this activity as callback. On success, the matching
 * onPayResult records the order with PurchaseOrderCache under pay way 1 or 2. finishPayment then
 * verifies pending orders, reloads member data if a member product was bought, and closes with
 * RESULT_OK.
 */
package com.talrizo.osyg.module.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.cache.purchase.PurchaseCache;
import com.talrizo.core.cache.purchase.PurchaseOrderCache;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.ProductItem;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.OrderResult;
import com.talrizo.core.response.PayInfoResult;
import com.talrizo.core.response.PayInfoTextResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.BaseActivityPh;
import com.talrizo.osyg.wxapi.WechatApi;
import com.talrizo.pay.PayHelper;
import com.talrizo.pay.PayResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PayWayActivity extends BaseActivityPh implements PayHelper.PayCallback, WechatApi.PayCallback{

	/**
	 * Order id of the current purchase; null until an order is created here, in which case
	 * onPayResult falls back to the intent extra, with -1 meaning no order.
	 */
	Long serialId;
	/**
	 * Set in initPage; getProductIds and getProgramIds iterate it without a null check, so they
	 * need initPage to have parsed a list.
	 */
	List<ProductItem> products;

	private List<Long> getProductIds() {
		List<Long> ids = new ArrayList<Long>();
		for(ProductItem p : this.products) {
			ids.add(p.getId());
		}
		return ids;
	}

	/**
	 * Collects program ids of program-category products only; for example a member product plus a
	 * program product with program id 7 gives [7].
	 */
	private List<Integer> getProgramIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for(ProductItem p : this.products) {
			if(p.getCategoryId()==ProductItem.CATEGORY_ID_PROGRAM.longValue()) {
				ids.add(p.getProgramId());
			}
		}
		return ids;
	}
	/**
	 * Returns false for a null list and also when anything throws while scanning.
	 */
	private boolean containsMember() {
		try {
			if(this.products != null){
				for (ProductItem p: products) {
					if(p.getCategoryId() == ProductItem.CATEGORY_ID_MEMBER.longValue())
						return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Member stats and pay-member data are reloaded only when the cart held a member product;
	 * finishing is posted to the UI thread so it works from any callback thread.
	 */
	private void finishPayment(){
		PurchaseOrderCache.getInstance().verifyPendingOrders(App.currentApp().getApplicationContext());
		if(containsMember()){
			UserManager.getInstance().loadUserStats(App.currentApp().getApplicationContext(), null);
			UserManager.getInstance().loadPayMember(App.currentApp().getApplicationContext(), null);
		}
		MainThread.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PayWayActivity.this.getSelf().setResult(Activity.RESULT_OK);
				PayWayActivity.this.getSelf().finish();
			}
		});
	}

	@Override
	public void onPayResult(PayResult result) {
		if(PayResult.isSuccess(result)) {
			// The intent extra was written when the order was created, so this recovers the id
			// when the field is null; -1 is the default when the extra is absent.
			if(this.serialId== null) this.serialId = getIntent().getLongExtra("KEY_S_SERIAL_ID", -1);
			// Unboxes serialId; with -1 no order is recorded, but the page still finishes as paid.
			if(this.serialId != -1) {
				// pay way 1: Alipay
				PurchaseOrderCache.getInstance().addOrder(App.currentApp().getApplicationContext(), this.serialId,this.getProgramIds(), 1);
			}
			finishPayment();
		} else if(PayResult.isCancelled(result)) {
			// A cancelled payment only shows a waiting toast and keeps the page open; any other
			// non-success result does nothing here.
			UiUtil.showToast(getContext(), "等待支付完成");
		}

	}

	@Override
	protected void onControllerReady(ModelObservable modelObservable) {

	}

	/**
	 * WeChat Pay callback; a failure with any code leaves the page as it is.
	 */
	@Override
	public void onPayResult(boolean success, int code) {
		if(success) {
			if(this.serialId== null) this.serialId = getIntent().getLongExtra("KEY_S_SERIAL_ID", -1);
			if(this.serialId != -1) {
				// pay way 2: WeChat Pay
				PurchaseOrderCache.getInstance().addOrder(App.currentApp().getApplicationContext(), this.serialId,this.getProgramIds(), 2);
			}
			finishPayment();
		}
	}

	@Override
	protected void initPage(Bundle bundle) {
		setContentView(R.layout.pay_way_select);

		// A missing or unparsable product list leaves products null and closes the page at once.
		this.products = JsonUtil.fromJsonToList(bundle.getString("KEY_O_PRODUCTS"), ProductItem.class);

		if(this.products==null) {
			finish();
		}
	}

	/**
	 * Two chained requests: create the order, then fetch the pay string for it. The progress
	 * dialog is hidden on a failed first step or after the second response, whichever ends the
	 * chain.
	 */
	public void onAlipayClicked(View v) {
		this.showDialog();
		PurchaseCache.getInstance().fetchPurchaseStatus(this.getContext(), getProductIds(), null, new RequestSender.TypedCallback<OrderResult>() {
			@Override
			public void onTypedResponse(Request request, Response response, OrderResult orderResult) {
				if (BaseResult.isSuccess(orderResult)) {
					PayWayActivity.this.serialId = orderResult.getOrder().getId();
					// Also stored in the intent so onPayResult can read it back when serialId is
					// null.
					PayWayActivity.this.getIntent().putExtra("KEY_S_SERIAL_ID", PayWayActivity.this.serialId);
					PurchaseCache.getInstance().fetchPayOrder(PayWayActivity.this.getContext(), orderResult.getOrder().getId(), new RequestSender.TypedCallback<PayInfoTextResult>() {
						@Override
						public void onTypedResponse(Request request, Response response, PayInfoTextResult payInfoTextResult) {
							PayWayActivity.this.hideDialog();
							if (BaseResult.isSuccess(payInfoTextResult)) {
								// Passing a WeakReference lets the activity be garbage-collected
								// while the payment runs.
								PayHelper.pay2(getSelf(), payInfoTextResult.getPayInfo(), new WeakReference<PayHelper.PayCallback>(PayWayActivity.this));
							} else {
								UiUtil.showError(PayWayActivity.this.getContext(), payInfoTextResult);
							}
						}
					});
				} else {
					PayWayActivity.this.hideDialog();
					UiUtil.showError(PayWayActivity.this.getContext(), orderResult);
				}
			}
		});
	}

	/**
	 * WeChat must be installed; otherwise a toast is shown and no order is created.
	 */
	public void onWechatClicked(View v){
		WechatApi api = WechatApi.getPayInstance();
		if(!api.isWechatAvailable(this.getContext())) {
			MainThread.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UiUtil.showToast(PayWayActivity.this.getContext(), "未安装微信");
				}
			});
			return;
		}

		this.showDialog();
		PurchaseCache.getInstance().fetchPurchaseStatus(this.getContext(), getProductIds(), null, new RequestSender.TypedCallback<OrderResult>() {
			@Override
			public void onTypedResponse(Request request, Response response, OrderResult orderResult) {
				if (BaseResult.isSuccess(orderResult)) {
					PayWayActivity.this.serialId = orderResult.getOrder().getId();
					PayWayActivity.this.getIntent().putExtra("KEY_S_SERIAL_ID", PayWayActivity.this.serialId);
					// Unlike the Alipay path, this fetches order detail (a PayInfoResult) and uses
					// its pay info for the WeChat SDK.
					PurchaseCache.getInstance().fetchOrderDetail(PayWayActivity.this.getContext(), orderResult.getOrder().getId(), new RequestSender.TypedCallback<PayInfoResult>() {
						@Override
						public void onTypedResponse(Request request, Response response, PayInfoResult payInfoTextResult) {
							PayWayActivity.this.hideDialog();
							if (BaseResult.isSuccess(payInfoTextResult)) {
								WechatApi.getPayInstance().pay(App.currentApp().getApplicationContext(), payInfoTextResult.getPaynfo(), new WeakReference<WechatApi.PayCallback>(PayWayActivity.this));
							} else {
								UiUtil.showError(PayWayActivity.this.getContext(), payInfoTextResult);
							}
						}
					});
				} else {
					PayWayActivity.this.hideDialog();
					UiUtil.showError(PayWayActivity.this.getContext(), orderResult);
				}
			}
		});
	}
}

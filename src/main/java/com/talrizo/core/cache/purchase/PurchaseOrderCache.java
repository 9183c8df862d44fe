/*
 * Keeps a persisted list of payment orders still waiting for confirmation and removes each one
 * once the server answers for it. addOrder appends an order stamped with its creation time and
 * rewrites the file. verifyPendingOrders takes a snapshot of the order ids, queries each one in
 * turn on a background thread, and removes an order only when its query returns status 200.
 * PurchaseCache initializes this cache as part of its own startup.
 */
package com.talrizo.core.cache.purchase;

import android.content.Context;

import com.talrizo.core.api.pay.order.OrderQueryRequest;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PurchaseOrderCache extends CacheInitializer {
	private static final PurchaseOrderCache instance = new PurchaseOrderCache();

	public static PurchaseOrderCache getInstance() {
		return instance;
	}

	static class PurchaseOrder extends BaseModel {
		private long orderId;
		private int payWay;
		/**
		 * Defaults to the moment the order object is built, so addOrder records when it was
		 * called.
		 */
		private long time = System.currentTimeMillis();

		public long getOrderId() {
			return orderId;
		}

		public int getPayWay() {
			return payWay;
		}

		public long getTime() {
			return time;
		}

		public void setOrderId(long orderId) {
			this.orderId = orderId;
		}

		public void setPayWay(int payWay) {
			this.payWay = payWay;
		}

		public void setTime(long time) {
			this.time = time;
		}

	}

	List<PurchaseOrder> orders = new ArrayList<PurchaseOrder>();

	boolean loaded = false;

	@Override
	protected boolean isInitialized() {
		return loaded;
	}

	@Override
	protected void onInitialize(Context context) {
		this.loaded = true;
		List<PurchaseOrder> temp = FileStore.readList(context,
				"KEY_FILE_PURCHASE_CACHE", PurchaseOrder.class);
		// A missing file leaves the list empty; stored orders are appended to the list rather than
		// replacing it.
		if (temp != null) {
			this.orders.addAll(temp);
		}
	}

	public void addOrder(Context context, long orderId,
			Collection<Integer> videoIds, int payWay) {
		synchronized (this) {
			PurchaseOrder order = new PurchaseOrder();
			order.setOrderId(orderId);
			order.setPayWay(payWay);
			this.orders.add(order);
		}
		// The whole list is rewritten on each add.
		saveOrders(context);
	}

	private void removeOrders(Context context, Collection<Long> orderIds) {
		synchronized (this) {
			try {
				Iterator<Long> itr = orderIds.iterator();
				while (itr.hasNext()) {
					Long id = itr.next();
					// Only the first order matching each id is removed per call, so two entries
					// with the same id need two removals.
					for (int i = 0; i < this.orders.size(); i++) {
						if (this.orders.get(i).getOrderId() == id) {
							this.orders.remove(i);
							break;
						}
					}
				}
			} catch (Exception e) {
			}
		}
		saveOrders(context);
	}

	private void saveOrders(Context context) {
		FileStore.saveObject(context, "KEY_FILE_PURCHASE_CACHE", this.orders);
	}

	public void verifyPendingOrders(Context context) {
		// The application context is used for every request and removal that runs later on the
		// pool thread.
		final Context appContext = context.getApplicationContext();

		if (this.orders.size() > 0) {
			// The ids go into a set, so duplicate orders are queried once, and the copy lets the
			// queries run without holding the lock.
			final Set<Long> pendingOrderIds = new HashSet<Long>();
			synchronized (this) {
				Iterator<PurchaseOrder> itr = this.orders.iterator();
				while (itr.hasNext()) {
					pendingOrderIds.add(itr.next().getOrderId());
				}
			}
			final List<OrderQueryRequest> requests = new ArrayList<OrderQueryRequest>();
			Iterator<Long> itr = pendingOrderIds.iterator();
			while (itr.hasNext()) {
				Long orderId = itr.next();
				requests.add(new OrderQueryRequest(appContext, orderId));
			}
			BackgroundExecutor.runOnPool(new Runnable() {
				@Override
				public void run() {
					Iterator<OrderQueryRequest> itr = requests.iterator();
					while (itr.hasNext()) {
						OrderQueryRequest request = itr.next();
						// Requests run one after another; a null response or any status other than
						// 200 leaves the order for the next verification.
						Response response = RequestSender.execute2(request);
						if (response != null) {
							if (response.getStatusCode() == 200) {
								// Each confirmed order is removed and the file rewritten right
								// away, before the next query runs.
								removeOrders(appContext,
										Arrays.asList(request.getOrderId()));
							}
						}
					}
				}
			});

		}
	}

}

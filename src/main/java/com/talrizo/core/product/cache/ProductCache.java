/*
 * Process-wide cache of product items fetched from the server, indexed by product id and by
 * program id, plus an ordered list of featured product ids. Each fetch method enqueues a request
 * and stores the products when the result succeeds. It then passes the response to the caller's
 * callback, which is called whether or not the request succeeded. Writes happen inside a lock on
 * the single instance, and getOrderedProducts rebuilds the featured list from the id order and the
 * product map.
 */
package com.talrizo.core.product.cache;

import android.content.Context;

import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.model.ProductItem;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.ProductListResult;
import com.talrizo.core.api.request.product.ProductsByCategoryRequest;
import com.talrizo.core.api.request.product.ProductsByIdsRequest;
import com.talrizo.core.api.request.product.FeaturedProductsRequest;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProductCache extends CacheInitializer {

	private static final ProductCache instance = new ProductCache();
	/**
	 * Maps program id to product; cacheProducts adds to it and setProgramProducts replaces it.
	 */
	Map<Integer, ProductItem> productsByProgramId = new ConcurrentHashMap();
	Map<Integer, ProductItem> cachedProducts = new ConcurrentHashMap();
	/**
	 * Maps product id to product; filled by cacheProducts and replaceOrderedProducts.
	 */
	Map<Long, ProductItem> productsById = new ConcurrentHashMap();
	/**
	 * Featured product ids in server order, rebuilt by replaceOrderedProducts.
	 */
	List<Long> orderedIds = new ArrayList<>();
	List<Long> extraIds = new ArrayList<>();
	/**
	 * Set by onInitialize and reported through isInitialized.
	 */
	boolean loaded = false;

	private void cacheProducts(List<ProductItem> items) {
		// Adds to the maps without clearing them, and only items with a nonzero program id are
		// indexed by program.
		synchronized (this) {
			for (ProductItem pi : items) {
				productsById.put(pi.getId(), pi);
				if (pi.getProgramId() != null && pi.getProgramId() != 0) {
					productsByProgramId.put(pi.getProgramId(), pi);
				}
			}
		}
	}

	public static ProductCache getInstance() {
		return instance;
	}

	private void replaceOrderedProducts(List<ProductItem> items) {
		synchronized (this) {
			// Only the order list is cleared; products from earlier fetches stay in productsById.
			orderedIds.clear();
			for (ProductItem pi : items) {
				productsById.put(pi.getId(), pi);
				orderedIds.add(pi.getId());
			}
		}
	}

	public void fetchPrograms(Context ctx, RequestSender.TypedCallback<ProductListResult> callback) {
		RequestSender.enqueueTyped(new ProductsByCategoryRequest(ctx, ProductItem.CATEGORY_ID_PROGRAM), ProductListResult.class, new RequestSender.TypedCallback<ProductListResult>() {
			@Override
			public void onTypedResponse(Request request, Response httpResp, ProductListResult resp) {
				// The cache is updated before the callback runs, so the callback can read the new
				// products.
				if (BaseResult.isSuccess(resp)) {
					setProgramProducts(resp.getProducts());
				}
				// The caller's callback is optional.
				if (callback != null) {
					callback.onTypedResponse(request, httpResp, resp);
				}
			}
		});
	}

	public void fetchProductsByIds(Context ctx, Collection<Integer> ids, RequestSender.TypedCallback<ProductListResult> callback) {
		RequestSender.enqueueTyped(new ProductsByIdsRequest(ctx, ids), ProductListResult.class, new RequestSender.TypedCallback<ProductListResult>() {
			@Override
			public void onTypedResponse(Request request, Response httpResp, ProductListResult resp) {
				if (BaseResult.isSuccess(resp)) {
					cacheProducts(resp.getProducts());
				}
				if (callback != null) {
					callback.onTypedResponse(request, httpResp, resp);
				}
			}
		});
	}

	/**
	 * Unlike cacheProducts, this drops every earlier program entry first and does not skip a program
	 * id of 0; only a null program id is skipped. A later item with the same program id replaces an earlier one.
	 */
	public void setProgramProducts(List<ProductItem> items) {
		synchronized (this) {
			productsByProgramId.clear();
			for (ProductItem pi : items) {
				if (pi.getProgramId() != null) {
					productsByProgramId.put(pi.getProgramId(), pi);
				}
			}
		}
	}

	@Override
	protected boolean isInitialized() {
		return loaded;
	}

	@Override
	protected void onInitialize(Context context) {
		loaded = true;
	}

	public void fetchFeaturedPrograms(Context ctx, RequestSender.TypedCallback<ProductListResult> callback) {
		// Requests featured products for a fixed list of ids.
		RequestSender.enqueueTyped(new FeaturedProductsRequest(ctx, Arrays.asList(11L, 12L, 13L)), ProductListResult.class, new RequestSender.TypedCallback<ProductListResult>() {
			@Override
			public void onTypedResponse(Request request, Response httpResp, ProductListResult resp) {
				if (BaseResult.isSuccess(resp)) {
					replaceOrderedProducts(resp.getProducts());
				}
				if (callback != null) {
					callback.onTypedResponse(request, httpResp, resp);
				}
			}
		});
	}

	public List<ProductItem> getOrderedProducts() {
		List<ProductItem> list = new ArrayList<>();
		for(Long id : orderedIds) {
			ProductItem pi = productsById.get(id);
			// Ids whose product is absent from productsById are skipped.
			if(pi!=null) {
				list.add(pi);
			}
		}
		return list;
	}
}

/*
 * Sends one order id as order_id to /orderQuery. The id is kept so it can be read back later.
 */
package com.talrizo.core.api.pay.order;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Asks about a pending order so the server confirms its payment; the caller drops the order on
 * HTTP 200.
 */
public class OrderQueryRequest extends BaseRequest {

    /**
     * A boxed Long, unlike the primitive order ids of the pay-info requests, so it can hold null.
     */
    private final Long orderId;

    public OrderQueryRequest(Context context, Long orderId) {
        super(context);
        this.orderId = orderId;
    }

    /**
     * Lets code holding the finished request read back which order it asked about, without reading
     * the response.
     */
    public Long getOrderId() {
        return orderId;
    }

    @Override
    public String getPath() {
        return "/orderQuery";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "order_id", orderId);
    }

}

/*
 * Sends one primitive order id as order_id to /payInfo. It matches PayInfoTextRequest except for
 * the path.
 */
package com.talrizo.core.api.pay.order.info;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the WeChat Pay parameters of an order.
 */
public class PayInfoRequest extends BaseRequest {

    private final long orderId;

    public PayInfoRequest(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    public String getPath() {
        return "/payInfo";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "order_id", orderId);
    }

}

/*
 * Sends one primitive order id as order_id to /payInfoText. It matches PayInfoRequest except for
 * the path.
 */
package com.talrizo.core.api.pay.order.text;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the Alipay order string of an order.
 */
public class PayInfoTextRequest extends BaseRequest {

    private final long orderId;

    public PayInfoTextRequest(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    public String getPath() {
        return "/payInfoText";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "order_id", orderId);
    }

}

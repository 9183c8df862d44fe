/*
 * Builds a call to the couponList path with no parameters of its own: the constructor only passes
 * the context to the base request.
 */
package com.talrizo.core.api.shop.coupon;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the coupons of the logged-in user.
 */
public class CouponListRequest extends BaseRequest {

    public CouponListRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/couponList";
    }

    /**
     * Adds nothing, so the set stays as the base request passed it in.
     */
    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

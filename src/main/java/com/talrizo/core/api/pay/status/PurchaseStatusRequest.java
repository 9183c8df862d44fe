/*
 * Posts a form to /purchaseStatus with the product id collection and a FromInfo. Both are stored
 * as given and encoded by the matching addParam overloads when parameters are filled.
 */
package com.talrizo.core.api.pay.status;

import android.content.Context;

import com.talrizo.core.data.FromInfo;
import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.FormRequest;

import java.util.Collection;
import java.util.Set;

/**
 * Creates an order for the given products; the optional FromInfo says where the purchase started.
 */
public class PurchaseStatusRequest extends FormRequest {

    private final Collection<Long> productIds;
    private final FromInfo fromInfo;

    /**
     * Keeps the caller's collection itself, not a copy, so it should stay unchanged until
     * parameters are filled.
     */
    public PurchaseStatusRequest(Context context, Collection<Long> productIds, FromInfo fromInfo) {
        super(context);
        this.productIds = productIds;
        this.fromInfo = fromInfo;
    }

    @Override
    public String getPath() {
        return "/purchaseStatus";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "product_ids", productIds);
        // FromInfo is passed whole; how it becomes text under from_info is decided by the addParam
        // overload it resolves to.
        addParam(params, "from_info", fromInfo);
    }

}

/*
 * Builds a call to the productsByIds path: any collection of int ids is accepted and handed
 * unchanged to addParam under the ids key.
 */
package com.talrizo.core.api.request.product;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Collection;
import java.util.Set;

/**
 * Loads the products with the given ids.
 */
public class ProductsByIdsRequest extends BaseRequest {

    /**
     * Order and duplicates follow the caller's collection; the reference is stored, not copied.
     */
    private final Collection<Integer> ids;

    public ProductsByIdsRequest(Context context, Collection<Integer> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/productsByIds";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "ids", ids);
    }

}

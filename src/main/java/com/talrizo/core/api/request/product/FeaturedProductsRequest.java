/*
 * Builds a call to the featuredProducts path: the constructor keeps the caller's id list, and
 * fillParams adds that list under the ids key when the base request collects parameters.
 */
package com.talrizo.core.api.request.product;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.List;
import java.util.Set;

/**
 * Loads the featured products with the given ids.
 */
public class FeaturedProductsRequest extends BaseRequest {

    /**
     * Stored by reference, not copied.
     */
    private final List<Long> ids;

    public FeaturedProductsRequest(Context context, List<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/featuredProducts";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "ids", ids);
    }

}

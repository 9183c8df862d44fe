/*
 * Builds a call to the productsByCategory path for one category, whose id fillParams adds under
 * the category_id key.
 */
package com.talrizo.core.api.request.product;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the products of a category.
 */
public class ProductsByCategoryRequest extends BaseRequest {

    /**
     * A boxed Long, so a caller can pass null, and it reaches addParam without a check.
     */
    private final Long categoryId;

    public ProductsByCategoryRequest(Context context, Long categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    @Override
    public String getPath() {
        return "/productsByCategory";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "category_id", categoryId);
    }

}

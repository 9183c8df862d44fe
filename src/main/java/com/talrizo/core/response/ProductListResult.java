/*
 * Carries a list of ProductItem entries in a status-carrying result; setProducts keeps the passed
 * list without copying it.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.ProductItem;

import java.util.List;

public class ProductListResult extends BaseResult {

    private List<ProductItem> products;

    public List<ProductItem> getProducts() {
        return products;
    }

    public void setProducts(List<ProductItem> products) {
        this.products = products;
    }
}

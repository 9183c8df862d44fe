/*
 * Orders ProductItem objects by getPrice ascending through BigDecimal.compareTo, so 30 sorts
 * before 168; PayActivity sorts its membership slots with the shared INSTANCE.
 */
package com.talrizo.osyg.module.pay;

import com.talrizo.core.model.ProductItem;

import java.math.BigDecimal;
import java.util.Comparator;

final class PriceComparator<T> implements Comparator<T> {
    public static final PriceComparator INSTANCE = new PriceComparator<>();

    public final int compareByPrice(ProductItem left, ProductItem right) {
        BigDecimal leftPrice = left.getPrice();
        return leftPrice.compareTo(right.getPrice());
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareByPrice((ProductItem) obj, (ProductItem) obj2);
    }
}

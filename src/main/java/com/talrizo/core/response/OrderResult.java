/*
 * Wraps one Order in a status-carrying result, set through setOrder after the no-argument
 * constructor.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.Order;

public class OrderResult extends BaseResult {

    private Order order;

    public OrderResult() {
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}

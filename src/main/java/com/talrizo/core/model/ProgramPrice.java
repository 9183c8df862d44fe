/*
 * Holds one price option for a program: a long id, a text description, a weight and the amount to
 * pay.
 */
package com.talrizo.core.model;

import java.math.BigDecimal;

public class ProgramPrice extends BaseModel {
    private String content;
    private long id;
    /**
     * BigDecimal keeps the amount as an exact decimal, without the rounding of float or double.
     */
    private BigDecimal payMoney;
    private int weight;

    public String getContent() {
        return this.content;
    }

    public long getId() {
        return this.id;
    }

    public BigDecimal getPayMoney() {
        return this.payMoney;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setId(long j) {
        this.id = j;
    }

    public void setPayMoney(BigDecimal bigDecimal) {
        this.payMoney = bigDecimal;
    }

    public void setWeight(int i) {
        this.weight = i;
    }
}

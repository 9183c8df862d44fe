/*
 * Carries a PayInfo object in the paynfo field next to the string k, in a status-carrying result;
 * both are stored exactly as given.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.PayInfo;

public class PayInfoResult extends BaseResult {

    private String k;
    private PayInfo paynfo;

    public String getK() {
        return k;
    }

    public PayInfo getPaynfo() {
        return paynfo;
    }

    public void setK(String k) {
        this.k = k;
    }

    public void setPaynfo(PayInfo paynfo) {
        this.paynfo = paynfo;
    }
}

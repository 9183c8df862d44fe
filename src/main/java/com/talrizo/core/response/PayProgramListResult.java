/*
 * Holds a list of PayProgramResult records; those elements have no status of their own, so only
 * this wrapper carries one.
 */
package com.talrizo.core.response;

import java.util.List;

public class PayProgramListResult extends BaseResult {

    private List<PayProgramResult> payPrograms;

    public List<PayProgramResult> getPayPrograms() {
        return payPrograms;
    }

    public void setPayPrograms(List<PayProgramResult> payPrograms) {
        this.payPrograms = payPrograms;
    }
}

/*
 * Wraps a single Encourage payload in a status-carrying result, set through setEncourage and read
 * back unchanged.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.Encourage;

public class EncourageResult extends BaseResult {

    private Encourage encourage;

    public EncourageResult() {
    }

    public Encourage getEncourage() {
        return encourage;
    }

    public void setEncourage(Encourage encourage) {
        this.encourage = encourage;
    }
}

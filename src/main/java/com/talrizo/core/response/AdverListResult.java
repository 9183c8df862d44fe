/*
 * Carries a list of Advertisement items plus two int settings, interval and startIndex, on top of
 * the inherited status and message fields.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.Advertisement;

import java.util.List;

public class AdverListResult extends BaseResult {

    private List<Advertisement> advers;
    /**
     * Both ints start at 0, so an unset value reads as 0 rather than as missing.
     */
    private int interval = 0;
    private int startIndex = 0;

    public AdverListResult() {
    }

    public List<Advertisement> getAdvers() {
        return advers;
    }

    public int getInterval() {
        return interval;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setAdvers(List<Advertisement> advers) {
        this.advers = advers;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }
}

/*
 * Holds a list of UserVideoCount entries in a status-carrying result; the setter keeps the passed
 * list by reference.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.UserVideoCount;

import java.util.List;

public class TrainingStatListResult extends BaseResult {

    private List<UserVideoCount> stats;

    public List<UserVideoCount> getStats() {
        return stats;
    }

    public void setStats(List<UserVideoCount> stats) {
        this.stats = stats;
    }
}

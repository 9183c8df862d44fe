/*
 * Holds a list of DailyPlayStat entries in a status-carrying result; the constructor only calls
 * the base one.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.DailyPlayStat;

import java.util.List;

public class ProgramStatListResult extends BaseResult {

    private List<DailyPlayStat> stats;

    public ProgramStatListResult() {
        super();
    }

    public List<DailyPlayStat> getStats() {
        return stats;
    }

    public void setStats(List<DailyPlayStat> stats) {
        this.stats = stats;
    }


}

/*
 * Carries a list of UserTrainingSummary entries next to the inherited status, message and
 * last-page fields; the setter keeps the passed list without copying it.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.UserTrainingSummary;

import java.util.List;

public class FollowTrainListResult extends BaseResult {

    private List<UserTrainingSummary> followTrains;

    public List<UserTrainingSummary> getFollowTrains() {
        return followTrains;
    }

    public void setFollowTrains(List<UserTrainingSummary> followTrains) {
        this.followTrains = followTrains;
    }
}

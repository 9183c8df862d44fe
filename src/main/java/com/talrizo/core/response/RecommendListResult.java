/*
 * Carries a list of UserPlanConfig entries in a status-carrying result, stored and returned by
 * reference through setRecommends and getRecommends.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.UserPlanConfig;

import java.util.List;

public class RecommendListResult extends BaseResult {


    private List<UserPlanConfig> recommends;

    public RecommendListResult() {
    }

    public List<UserPlanConfig> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<UserPlanConfig> recommends) {
        this.recommends = recommends;
    }
}

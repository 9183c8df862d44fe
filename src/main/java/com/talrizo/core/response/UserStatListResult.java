/*
 * Holds a list of UserRelation entries as userStats; UserStatResult carries a single one of the
 * same type.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.UserRelation;

import java.util.List;

public class UserStatListResult extends BaseResult {

    private List<UserRelation> userStats;

    public List<UserRelation> getUserStats() {
        return userStats;
    }

    public void setUserStats(List<UserRelation> userStats) {
        this.userStats = userStats;
    }
}

/*
 * Wraps a single UserRelation as userStat; UserStatListResult holds a list of the same type.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.UserRelation;

public class UserStatResult extends BaseResult {

    private UserRelation userStat;

    public UserRelation getUserStat() {
        return userStat;
    }

    public void setUserStat(UserRelation userStat) {
        this.userStat = userStat;
    }
}

/*
 * Holds a list of UserRelation2 entries in a status-carrying result; the list is stored and
 * returned by reference.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.UserRelation2;

import java.util.List;

public class FollowListResult extends BaseResult {

    private List<UserRelation2> follows;

    public List<UserRelation2> getFollows() {
        return follows;
    }

    public void setFollows(List<UserRelation2> follows) {
        this.follows = follows;
    }
}

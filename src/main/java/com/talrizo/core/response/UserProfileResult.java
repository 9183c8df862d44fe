/*
 * Pairs a User with a UserLevel stat in one status-carrying result; UserResult, by contrast, holds
 * only the User.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.User;
import com.talrizo.core.model.UserLevel;

public class UserProfileResult extends BaseResult {

    private UserLevel stat;
    private User user;

    public UserProfileResult() {
        super();
    }

    public UserLevel getStat() {
        return stat;
    }

    public User getUser() {
        return user;
    }

    public void setStat(UserLevel stat) {
        this.stat = stat;
    }

    public void setUser(User user) {
        this.user = user;
    }

}

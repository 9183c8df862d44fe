/*
 * Wraps one User in a status-carrying result, set through setUser after the no-argument
 * constructor.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.User;

public class UserResult extends BaseResult {

    private User user;

    public UserResult() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

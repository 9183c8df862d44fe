/*
 * Builds a call to the userStats path for several users at once, sending the constructor's list of
 * user ids under the user_ids key.
 */
package com.talrizo.core.api.stats.query;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.List;
import java.util.Set;

/**
 * Loads the counters of the given users.
 */
public class UserStatsRequest extends BaseRequest {

    /**
     * Stored by reference; a null or empty list goes to addParam as it is.
     */
    private final List<Long> userIds;

    public UserStatsRequest(Context context, List<Long> userIds) {
        super(context);
        this.userIds = userIds;
    }

    @Override
    public String getPath() {
        return "/userStats";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "user_ids", userIds);
    }

}

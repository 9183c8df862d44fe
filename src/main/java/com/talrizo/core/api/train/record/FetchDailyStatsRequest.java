/*
 * Builds a call to the fetchDailyStats path for a single user, whose id fillParams adds under the
 * user_id key.
 */
package com.talrizo.core.api.train.record;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the play counts of the program dailies of a user.
 */
public class FetchDailyStatsRequest extends BaseRequest {

    /**
     * A primitive long, so user_id always has a value and is never null; an unset id of 0 is sent
     * as 0.
     */
    private final long userId;

    public FetchDailyStatsRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getPath() {
        return "/fetchDailyStats";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "user_id", userId);
    }

}

/*
 * Builds a call to the fetchVideoStats path for a single user; it sends the same user_id parameter
 * as FetchDailyStatsRequest and differs only in the path.
 */
package com.talrizo.core.api.train.record;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the play counts of the videos of a user.
 */
public class FetchVideoStatsRequest extends BaseRequest {

    /**
     * A primitive, so the value is never null and 0 is sent as it is.
     */
    private final long userId;

    public FetchVideoStatsRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getPath() {
        return "/fetchVideoStats";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "user_id", userId);
    }

}

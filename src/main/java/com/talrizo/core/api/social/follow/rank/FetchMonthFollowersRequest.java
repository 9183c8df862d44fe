/*
 * Builds a call to the fetchMonthFollowers path with no parameters of its own; it matches
 * FetchWeekFollowersRequest in every way except the path.
 */
package com.talrizo.core.api.social.follow.rank;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads this month's training ranking of the users the logged-in user follows.
 */
public class FetchMonthFollowersRequest extends BaseRequest {

    public FetchMonthFollowersRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/fetchMonthFollowers";
    }

    /**
     * Adds nothing; the set is left as it was passed in.
     */
    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

/*
 * Builds a call to the fetchWeekFollowers path with no parameters of its own; it matches
 * FetchMonthFollowersRequest in every way except the path.
 */
package com.talrizo.core.api.social.follow.rank;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads this week's training ranking of the users the logged-in user follows.
 */
public class FetchWeekFollowersRequest extends BaseRequest {

    public FetchWeekFollowersRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/fetchWeekFollowers";
    }

    /**
     * Adds nothing; the set is left as it was passed in.
     */
    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

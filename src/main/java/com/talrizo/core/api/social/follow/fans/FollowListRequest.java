/*
 * Builds a call to the followList path with no parameters of its own; the constructor only hands
 * the context to the base request.
 */
package com.talrizo.core.api.social.follow.fans;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the new fans of the logged-in user.
 */
public class FollowListRequest extends BaseRequest {

    public FollowListRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/followList";
    }

    /**
     * Adds no entries to the set.
     */
    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

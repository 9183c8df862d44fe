/*
 * Builds a call to the userProfile path with no parameters of its own; the constructor only hands
 * the context to the base request.
 */
package com.talrizo.core.api.user.profile;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the profile and training level of the logged-in user.
 */
public class UserProfileRequest extends BaseRequest {

    public UserProfileRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/userProfile";
    }

    /**
     * Adds nothing to the set.
     */
    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

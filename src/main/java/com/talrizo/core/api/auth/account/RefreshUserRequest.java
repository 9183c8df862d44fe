/*
 * Names the /refreshUser path and adds no parameters of its own. Unlike the account requests it
 * extends BaseRequest rather than FormRequest.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Refreshes the session of the logged-in user; sent at log-out.
 */
public class RefreshUserRequest extends BaseRequest {

    public RefreshUserRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/refreshUser";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

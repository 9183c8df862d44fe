/*
 * Sends one user id under the key user_id to /payMember. The long value goes through addParam's
 * long overload, which decides how it is written.
 */
package com.talrizo.core.api.pay.member;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the membership record of a user.
 */
public class PayMemberRequest extends BaseRequest {

    private final long userId;

    public PayMemberRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getPath() {
        return "/payMember";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "user_id", userId);
    }

}

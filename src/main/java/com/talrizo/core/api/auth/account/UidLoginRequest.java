/*
 * Posts one user id string as the uid form field to /uidLogin; the value is fixed at construction
 * and sent unchanged.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

/**
 * Logs in by a user id.
 */
public class UidLoginRequest extends AuthRequest {

    private final String uid;

    public UidLoginRequest(Context context, String uid) {
        super(context);
        this.uid = uid;
    }

    @Override
    public String getPath() {
        return "/uidLogin";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "uid", uid);
    }

}

/*
 * Posts the email and password given at construction as form fields to /emailLogin; both values
 * are stored unchanged and sent when parameters are filled.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

/**
 * Logs in with an e-mail address and the encoded password.
 */
public class EmailLoginRequest extends AuthRequest {

    private final String email;
    private final String password;

    public EmailLoginRequest(Context context, String email, String password) {
        super(context);
        this.email = email;
        this.password = password;
    }

    @Override
    public String getPath() {
        return "/emailLogin";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "email", email);
        addParam(params, "password", password);
    }

}

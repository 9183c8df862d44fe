/*
 * Sends the account and password fixed at construction as the account and password form fields to
 * /accountLogin, when the request base asks for parameters.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

/**
 * Logs in with a mobile number or account name and the encoded password.
 */
public class AccountLoginRequest extends AuthRequest {

    private final String account;
    private final String password;

    public AccountLoginRequest(Context context, String account, String password) {
        super(context);
        this.account = account;
        this.password = password;
    }

    @Override
    public String getPath() {
        return "/accountLogin";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "account", account);
        addParam(params, "password", password);
    }

}

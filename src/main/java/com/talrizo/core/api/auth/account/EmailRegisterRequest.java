/*
 * Posts email, password and verify code as three form fields to /emailRegister, using the values
 * fixed at construction.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

/**
 * Registers an e-mail account with the encoded password and the mailed verify code.
 */
public class EmailRegisterRequest extends AuthRequest {

    private final String email;
    private final String password;
    private final String code;

    /**
     * All three arguments are Strings, so swapping password and code compiles without error; keep
     * the argument order: email, password, code.
     */
    public EmailRegisterRequest(Context context, String email, String password, String code) {
        super(context);
        this.email = email;
        this.password = password;
        this.code = code;
    }

    @Override
    public String getPath() {
        return "/emailRegister";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "email", email);
        addParam(params, "password", password);
        addParam(params, "code", code);
    }

}

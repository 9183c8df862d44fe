/*
 * Posts mobile, password and verify code as three form fields to /mobileRegister, using the values
 * fixed at construction.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

/**
 * Registers a mobile account with the encoded password and the SMS verify code.
 */
public class MobileRegisterRequest extends AuthRequest {

    private final String mobile;
    private final String password;
    private final String code;

    /**
     * All three arguments are Strings, so the compiler will not catch a swap of password and code;
     * keep the argument order: mobile, password, code.
     */
    public MobileRegisterRequest(Context context, String mobile, String password, String code) {
        super(context);
        this.mobile = mobile;
        this.password = password;
        this.code = code;
    }

    @Override
    public String getPath() {
        return "/mobileRegister";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "mobile", mobile);
        addParam(params, "password", password);
        addParam(params, "code", code);
    }

}

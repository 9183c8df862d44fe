/*
 * Posts mobile, email, the new password and the verify code as form fields to /smsCode. The values
 * are fixed at construction.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

/**
 * Sets a new password (encoded) on the mobile or e-mail account, checked by the verify code that
 * SendVerifyCodeRequest sent.
 */
public class SmsCodeRequest extends AuthRequest {

    private final String mobile;
    private final String email;
    private final String password;
    private final String code;

    /**
     * Takes four Strings in a row after the context, so the order mobile, email, password, code
     * must be kept; the compiler cannot catch a swap.
     */
    public SmsCodeRequest(Context context, String mobile, String email, String password, String code) {
        super(context);
        this.mobile = mobile;
        this.email = email;
        this.password = password;
        this.code = code;
    }

    @Override
    public String getPath() {
        return "/smsCode";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "mobile", mobile);
        addParam(params, "email", email);
        addParam(params, "password", password);
        addParam(params, "code", code);
    }

}

/*
 * Posts the mobile number, email, image code and change-phone flag to /sendVerifyCode. All four
 * are fixed at construction and handed to addParam when parameters are filled.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

/**
 * Asks the server to send a verify code to a mobile number or an e-mail address.
 */
public class SendVerifyCodeRequest extends AuthRequest {

    private final String mobile;
    private final String email;
    private final String imgCode;
    private final boolean changePhone;

    public SendVerifyCodeRequest(Context context, String mobile, String email, String imgCode, boolean changePhone) {
        super(context);
        this.mobile = mobile;
        this.email = email;
        this.imgCode = imgCode;
        this.changePhone = changePhone;
    }

    @Override
    public String getPath() {
        return "/sendVerifyCode";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        // Both mobile and email are passed to addParam every time; this class does not choose
        // between them.
        addParam(params, "mobile", mobile);
        addParam(params, "email", email);
        addParam(params, "img_code", imgCode);
        // changePhone goes through the boolean overload of addParam, which decides how true and
        // false are written as text.
        addParam(params, "change_phone", changePhone);
    }

}

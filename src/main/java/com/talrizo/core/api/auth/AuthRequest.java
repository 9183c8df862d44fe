/*
 * Base of the account requests. It adds nothing to FormRequest, so each subclass still supplies
 * its own path and form fields.
 */
package com.talrizo.core.api.auth;

import android.content.Context;

import com.talrizo.core.network.FormRequest;

/**
 * Common base of the account requests (log-in, register, verify codes): they carry passwords and
 * codes, so they are all posted as forms.
 */
public abstract class AuthRequest extends FormRequest {

    public AuthRequest(Context context) {
        super(context);
    }

}

/*
 * Posts the WeChat open id and union id, fixed at construction, as open_id and union_id form
 * fields to /wxLogin.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

/**
 * Logs in with a WeChat open id and union id.
 */
public class WxLoginRequest extends AuthRequest {

    private final String openId;
    private final String unionId;

    /**
     * Both ids are Strings, so keep the argument order openId, unionId; a swap would compile and
     * send each value under the other key.
     */
    public WxLoginRequest(Context context, String openId, String unionId) {
        super(context);
        this.openId = openId;
        this.unionId = unionId;
    }

    @Override
    public String getPath() {
        return "/wxLogin";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "open_id", openId);
        addParam(params, "union_id", unionId);
    }

}

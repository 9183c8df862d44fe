/*
 * Carries four WeChat identity strings fixed at construction and maps them to snake_case form
 * fields for /bindWx when the request base collects parameters.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

/**
 * Binds a WeChat account to the logged-in user.
 */
public class BindWxRequest extends AuthRequest {

    private final String wxId;
    private final String openId;
    private final String unionId;
    private final String nickName;

    public BindWxRequest(Context context, String wxId, String openId, String unionId, String nickName) {
        super(context);
        this.wxId = wxId;
        this.openId = openId;
        this.unionId = unionId;
        this.nickName = nickName;
    }

    @Override
    public String getPath() {
        return "/bindWx";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "wx_id", wxId);
        addParam(params, "open_id", openId);
        addParam(params, "union_id", unionId);
        addParam(params, "nick_name", nickName);
    }

}

/*
 * Builds a form request to the registerPushClient path that sends one client id string under the
 * client_id key.
 */
package com.talrizo.core.api.user.push;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.FormRequest;

import java.util.Set;

/**
 * Registers the push client id of this device for the logged-in user.
 */
public class RegisterPushClientRequest extends FormRequest {

    /**
     * Passed through unchanged, with no null or blank check, so an empty id still reaches
     * addParam.
     */
    private final String clientId;

    public RegisterPushClientRequest(Context context, String clientId) {
        super(context);
        this.clientId = clientId;
    }

    @Override
    public String getPath() {
        return "/registerPushClient";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "client_id", clientId);
    }

}

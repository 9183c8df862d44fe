/*
 * Builds a call to the systemConfig path with no parameters of its own; the constructor only hands
 * the context on.
 */
package com.talrizo.core.api.system.config;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the app configuration map.
 */
public class SystemConfigRequest extends BaseRequest {

    public SystemConfigRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/systemConfig";
    }

    /**
     * Leaves the set unchanged; no key is added here.
     */
    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

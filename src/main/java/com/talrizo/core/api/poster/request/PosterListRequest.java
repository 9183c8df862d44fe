/*
 * Names the /posterList path and adds no parameters, so the request carries only what BaseRequest
 * supplies.
 */
package com.talrizo.core.api.poster.request;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the share poster rules.
 */
public class PosterListRequest extends BaseRequest {

    public PosterListRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/posterList";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

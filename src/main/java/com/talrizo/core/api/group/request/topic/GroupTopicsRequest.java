/*
 * Asks /groupTopics for several topics at once by passing the whole id collection to addParam
 * under the single key ids.
 */
package com.talrizo.core.api.group.request.topic;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Collection;
import java.util.Set;

/**
 * Loads the group topics with the given ids.
 */
public class GroupTopicsRequest extends BaseRequest {

    private final Collection<Long> ids;

    public GroupTopicsRequest(Context context, Collection<Long> ids) {
        super(context);
        // Keeps the caller's collection itself, not a copy, so changes to it before parameters are
        // filled change what is sent.
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/groupTopics";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "ids", ids);
    }

}

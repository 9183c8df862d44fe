/*
 * Request for the feeds with the given ids; the path is fixed and the whole ids collection is sent
 * as one "ids" parameter.
 */
package com.talrizo.core.protocol.request.feed;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Collection;
import java.util.Set;

/**
 * Loads the feeds with the given ids.
 */
public class FeedsByIdsRequest extends BaseRequest {

    private final Collection<Long> ids;

    public FeedsByIdsRequest(Context context, Collection<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/feedsByIds";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        // The collection is kept by reference, so any change the caller makes before the params
        // are filled shows up in the request.
        addParam(params, "ids", ids);
    }

}

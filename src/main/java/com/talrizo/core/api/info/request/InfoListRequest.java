/*
 * Asks /infoList for several infos by passing the Integer id collection to addParam under the key
 * ids.
 */
package com.talrizo.core.api.info.request;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Collection;
import java.util.Set;

/**
 * Loads the infos with the given ids.
 */
public class InfoListRequest extends BaseRequest {

    private final Collection<Integer> ids;

    public InfoListRequest(Context context, Collection<Integer> ids) {
        super(context);
        // Stores the caller's collection by reference, not a copy; changes made before parameters
        // are filled change the request.
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/infoList";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "ids", ids);
    }

}

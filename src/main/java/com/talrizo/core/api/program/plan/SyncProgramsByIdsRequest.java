/*
 * Asks /syncProgramsByIds for several programs by passing the Integer id collection to addParam
 * under the key ids.
 */
package com.talrizo.core.api.program.plan;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Collection;
import java.util.Set;

/**
 * Loads the programs with the given ids.
 */
public class SyncProgramsByIdsRequest extends BaseRequest {

    private final Collection<Integer> ids;

    public SyncProgramsByIdsRequest(Context context, Collection<Integer> ids) {
        super(context);
        // Stores the caller's collection by reference, so changes made before parameters are
        // filled change what is sent.
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/syncProgramsByIds";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "ids", ids);
    }

}

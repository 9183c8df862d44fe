/*
 * Asks /historyDetail for several records at once by passing the whole Long id collection to
 * addParam under the key ids.
 */
package com.talrizo.core.api.history.detail;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Collection;
import java.util.Set;

/**
 * Loads the training history records with the given ids.
 */
public class HistoryDetailRequest extends BaseRequest {

    private final Collection<Long> ids;

    public HistoryDetailRequest(Context context, Collection<Long> ids) {
        super(context);
        // Stores the caller's collection by reference, so it should not be changed until the
        // request has filled its parameters.
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/historyDetail";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "ids", ids);
    }

}

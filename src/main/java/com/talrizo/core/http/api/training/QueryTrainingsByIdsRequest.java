/*
 * Builds a call to the queryTrainingsByIds path, handing any collection of long ids to addParam
 * under the ids key.
 */
package com.talrizo.core.http.api.training;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Collection;
import java.util.Set;

/**
 * Loads the custom trainings with the given ids.
 */
public class QueryTrainingsByIdsRequest extends BaseRequest {

    /**
     * Order and duplicates follow the caller's collection, which is stored by reference.
     */
    private final Collection<Long> ids;

    public QueryTrainingsByIdsRequest(Context context, Collection<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/queryTrainingsByIds";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "ids", ids);
    }

}

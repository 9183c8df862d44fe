/*
 * Builds a call to the queryMovements path for one gender group, sent under the gender key.
 */
package com.talrizo.core.http.api.training;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the movements of one gender group (1 male, 2 female).
 */
public class QueryMovementsRequest extends BaseRequest {

    /**
     * Sent as it is with no range check, so a value other than 1 or 2 still reaches the server.
     */
    private final int gender;

    public QueryMovementsRequest(Context context, int gender) {
        super(context);
        this.gender = gender;
    }

    @Override
    public String getPath() {
        return "/queryMovements";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "gender", gender);
    }

}

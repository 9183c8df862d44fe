/*
 * Builds a call to the queryUserTrainings path for one user, with a boolean all flag sent next to
 * the user id.
 */
package com.talrizo.core.http.api.training;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the custom trainings of a user.
 */
public class QueryUserTrainingsRequest extends BaseRequest {

    /**
     * Both fields are primitives, so user_id and all always have a value and are never null.
     */
    private final long userId;
    private final boolean all;

    public QueryUserTrainingsRequest(Context context, long userId, boolean all) {
        super(context);
        this.userId = userId;
        this.all = all;
    }

    @Override
    public String getPath() {
        return "/queryUserTrainings";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "user_id", userId);
        addParam(params, "all", all);
    }

}

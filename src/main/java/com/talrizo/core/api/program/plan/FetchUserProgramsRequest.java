/*
 * Names the /fetchUserPrograms path and adds no parameters; which user is meant is not set here.
 */
package com.talrizo.core.api.program.plan;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the programs the logged-in user has joined, with the last daily of each.
 */
public class FetchUserProgramsRequest extends BaseRequest {

    public FetchUserProgramsRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/fetchUserPrograms";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

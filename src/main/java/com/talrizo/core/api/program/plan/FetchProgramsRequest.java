/*
 * Sends the all flag, fixed at construction, to /fetchPrograms through the boolean overload of
 * addParam.
 */
package com.talrizo.core.api.program.plan;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the program catalog.
 */
public class FetchProgramsRequest extends BaseRequest {

    private final boolean all;

    public FetchProgramsRequest(Context context, boolean all) {
        super(context);
        this.all = all;
    }

    @Override
    public String getPath() {
        return "/fetchPrograms";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        // The flag is always sent, for false as well as true, so the server always gets an
        // explicit value.
        addParam(params, "all", all);
    }

}

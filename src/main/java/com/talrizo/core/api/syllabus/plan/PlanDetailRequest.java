/*
 * Builds a call to the planDetail path with no parameters of its own; the constructor only passes
 * the context to the base request.
 */
package com.talrizo.core.api.syllabus.plan;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the syllabus plan of the logged-in user.
 */
public class PlanDetailRequest extends BaseRequest {

    public PlanDetailRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/planDetail";
    }

    /**
     * Adds no entries to the set.
     */
    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

/*
 * Posts two parallel integer lists, program_ids and daily_ids, as form fields to
 * /submitJoinedPlans. Both are stored as given and handed whole to addParam.
 */
package com.talrizo.core.api.program.plan;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.FormRequest;

import java.util.List;
import java.util.Set;

/**
 * Uploads the joined programs and the current daily of each (paired by position).
 */
public class SubmitJoinedPlansRequest extends FormRequest {

    private final List<Integer> programIds;
    private final List<Integer> dailyIds;

    /**
     * Nothing here checks that the two lists are the same size. The caller must keep index i of
     * programIds and index i of dailyIds for the same program.
     */
    public SubmitJoinedPlansRequest(Context context, List<Integer> programIds, List<Integer> dailyIds) {
        super(context);
        this.programIds = programIds;
        this.dailyIds = dailyIds;
    }

    @Override
    public String getPath() {
        return "/submitJoinedPlans";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "program_ids", programIds);
        addParam(params, "daily_ids", dailyIds);
    }

}

/*
 * Builds a form request to the submitTrainRecord path that carries a program id, a daily id and
 * two optional ids. fillParams adds all four keys on every call, and TrainRecordRequest reuses
 * these fields and parameters with another path.
 */
package com.talrizo.core.api.train.record;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.FormRequest;

import java.util.Set;

/**
 * Marks a daily of a program as started; the plan and syllabus item ids are optional.
 */
public class SubmitTrainRecordRequest extends FormRequest {

    /**
     * The program and daily ids are primitives and always have a value; the plan and syllabus item
     * ids below are boxed so null can stand for absent.
     */
    private final int programId;
    private final int dailyId;
    private final Integer planId;
    private final Integer sylItemId;

    public SubmitTrainRecordRequest(Context context, int programId, int dailyId, Integer planId, Integer sylItemId) {
        super(context);
        this.programId = programId;
        this.dailyId = dailyId;
        this.planId = planId;
        this.sylItemId = sylItemId;
    }

    @Override
    public String getPath() {
        return "/submitTrainRecord";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "program_id", programId);
        addParam(params, "daily_id", dailyId);
        // No null check here: a null planId or sylItemId reaches addParam as null.
        addParam(params, "plan_id", planId);
        addParam(params, "syl_item_id", sylItemId);
    }

}

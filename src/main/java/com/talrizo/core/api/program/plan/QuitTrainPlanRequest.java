/*
 * Posts one int program id as the program_id form field to /quitTrainPlan. It has the same shape
 * as QuitProgram, and only the path differs.
 */
package com.talrizo.core.api.program.plan;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.FormRequest;

import java.util.Set;

/**
 * Joins the training plan of a program: it is sent from the join action, and on success the
 * caller adds the program to the local history.
 */
public class QuitTrainPlanRequest extends FormRequest {

    private final int programId;

    public QuitTrainPlanRequest(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    public String getPath() {
        return "/quitTrainPlan";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "program_id", programId);
    }

}

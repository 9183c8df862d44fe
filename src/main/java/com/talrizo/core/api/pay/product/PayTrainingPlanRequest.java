/*
 * Sends one int program id as program_id to /payTrainingPlan. The same key and type are used by
 * PayProgramRequest, so only the path tells the two apart.
 */
package com.talrizo.core.api.pay.product;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the purchase status of the training plan of a program.
 */
public class PayTrainingPlanRequest extends BaseRequest {

    private final int programId;

    public PayTrainingPlanRequest(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    public String getPath() {
        return "/payTrainingPlan";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "program_id", programId);
    }

}

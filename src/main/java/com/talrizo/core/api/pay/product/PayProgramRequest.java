/*
 * Sends one int program id as program_id to /payProgram. It matches PayTrainingPlanRequest except
 * for the path.
 */
package com.talrizo.core.api.pay.product;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the purchase status of a program.
 */
public class PayProgramRequest extends BaseRequest {

    private final int programId;

    public PayProgramRequest(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    public String getPath() {
        return "/payProgram";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "program_id", programId);
    }

}

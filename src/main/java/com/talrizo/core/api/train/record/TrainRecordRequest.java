/*
 * Extends SubmitTrainRecordRequest and only overrides getPath, so it inherits the form base, every
 * field and fillParams, and sends the same four parameters to another endpoint.
 */
package com.talrizo.core.api.train.record;

import android.content.Context;

/**
 * Records a finished training of a program daily and returns the new training stat; the same
 * params as {@link SubmitTrainRecordRequest}, which marks a daily as started.
 */
public class TrainRecordRequest extends SubmitTrainRecordRequest {

    public TrainRecordRequest(Context context, int programId, int dailyId, Integer planId, Integer sylItemId) {
        super(context, programId, dailyId, planId, sylItemId);
    }

    @Override
    public String getPath() {
        return "/trainRecord";
    }

}

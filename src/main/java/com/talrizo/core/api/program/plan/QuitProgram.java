/*
 * Posts one int program id as the program_id form field to /quitProgram; the value is fixed at
 * construction.
 */
package com.talrizo.core.api.program.plan;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.FormRequest;

import java.util.Set;

/**
 * Leaves a program.
 */
public class QuitProgram extends FormRequest {

    private final int programId;

    public QuitProgram(Context context, int programId) {
        super(context);
        this.programId = programId;
    }

    @Override
    public String getPath() {
        return "/quitProgram";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "program_id", programId);
    }

}

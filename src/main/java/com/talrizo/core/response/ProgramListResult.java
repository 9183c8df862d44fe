/*
 * Holds a list of Program entries in a status-carrying result, kept exactly as passed to
 * setPrograms.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.Program;

import java.util.List;

public class ProgramListResult extends BaseResult {

    private List<Program> programs;

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }
}

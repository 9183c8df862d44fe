/*
 * Carries a list of ProgramProgress entries under the name userPrograms in a status-carrying
 * result, stored and returned by reference.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.ProgramProgress;

import java.util.List;

public class UserProgramListResult extends BaseResult {

    private List<ProgramProgress> userPrograms;

    public List<ProgramProgress> getUserPrograms() {
        return userPrograms;
    }

    public void setUserPrograms(List<ProgramProgress> userPrograms) {
        this.userPrograms = userPrograms;
    }
}

/*
 * Bean adding one string, program, to the fields BaseResult carries; the string is kept as it is
 * and not parsed here.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.response.BaseResult;

/**
 * Reply to a plan recovery: program holds the recovered training records as a JSON list.
 */
public class PlanRecoverResult extends BaseResult {

	private String program;

	public String getProgram() {
		return program;
	}

	public void setProgram(String program) {
		this.program = program;
	}
}

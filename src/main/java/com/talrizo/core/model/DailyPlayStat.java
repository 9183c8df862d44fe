/*
 * A plain bean pairing a program daily id with a play count; both are int primitives, so a key
 * missing from the JSON leaves 0.
 */
package com.talrizo.core.model;

/**
 * How often the user played one program daily.
 */
public class DailyPlayStat extends BaseModel {

	private int programDailyId;
	private int count;

	public int getProgramDailyId() {
		return programDailyId;
	}

	public void setProgramDailyId(int programDailyId) {
		this.programDailyId = programDailyId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

package com.talrizo.core.model;

/**
 * Weekly stats row, keyed by its week key.
 */
public class WeekStats extends TotalStats {

	private String weekKey;

	public String getWeekKey() {
		return weekKey;
	}

	public void setWeekKey(String weekKey) {
		this.weekKey = weekKey;
	}
}

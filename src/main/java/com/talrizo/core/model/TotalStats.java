/*
 * Adds a nullable updateTime Date to BaseModel; WeekStats builds on it by adding its period key.
 */
package com.talrizo.core.model;

import java.util.Date;

/**
 * Base of the period stats rows (daily, weekly, monthly).
 */
public class TotalStats extends BaseModel {

	private Date updateTime;

	public TotalStats() {
		super();
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}

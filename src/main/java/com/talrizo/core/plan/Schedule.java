/*
 * Pairs a start date with an int interval; TrainingPlan keeps a list of these as its offDate
 * entries.
 */
package com.talrizo.core.plan;

import com.talrizo.core.model.BaseModel;

import java.util.Date;

public class Schedule extends BaseModel {
	
	private int interval;
	
	private Date startDate;

	public int getInterval() {
		return interval;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}

/*
 * UserTrainingSummary pairs a user id with a totalTime count; both are primitives that read 0
 * until set.
 */
package com.talrizo.core.model;

public class UserTrainingSummary extends BaseModel {

	private int totalTime;
	private long userId;

	public UserTrainingSummary() {
		super();
	}

	public int getTotalTime() {
		return totalTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}

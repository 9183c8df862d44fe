/*
 * Returns a UserLevel held as trainingStat together with an int length and a long userTrainingId,
 * on top of the inherited status fields.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.UserLevel;

public class TrainingStatResult extends BaseResult {

	/**
	 * Primitive fields, so an unset length reads 0, and so does userTrainingId.
	 */
	private int length;
	
	private UserLevel trainingStat;

	private long userTrainingId;

	public int getLength() {
		return length;
	}

	public UserLevel getTrainingStat() {
		return trainingStat;
	}

	public long getUserTrainingId() {
		return userTrainingId;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setTrainingStat(UserLevel trainingStat) {
		this.trainingStat = trainingStat;
	}

	public void setUserTrainingId(long userTrainingId) {
		this.userTrainingId = userTrainingId;
	}

}

/*
 * Plain model without a status that holds one recommendation: an id, a user id, a reason string, a
 * list of feed ids and an int type meant to match one of the five constants.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.BaseModel;

import java.util.List;

public class RecommendResult extends BaseModel {

	public static final int RECOMMEND_TYPE_MASTER_SNS = 1;
	public static final int RECOMMEND_TYPE_MASTER_FIT = 2;
	public static final int RECOMMEND_TYPE_MASTER_FOOD = 3;
	public static final int RECOMMEND_TYPE_COACH = 4;
	public static final int RECOMMEND_TYPE_NEARBY = 5;

	private List<Long> eliteFeedIds;

	private long id;

	private String reason;

	/**
	 * The constants run from 1 to 5, but the setter accepts any int, and an unset type reads 0,
	 * which matches none of them.
	 */
	private int type;

	private long userId;

	public List<Long> getEliteFeedIds() {
		return eliteFeedIds;
	}

	public long getId() {
		return id;
	}

	public String getReason() {
		return reason;
	}

	public int getType() {
		return type;
	}

	public long getUserId() {
		return userId;
	}

	public void setEliteFeedIds(List<Long> eliteFeedIds) {
		this.eliteFeedIds = eliteFeedIds;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}

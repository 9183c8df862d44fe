/*
 * One movement entry in a training, pointing at a movement by mId, with a time, count, break value
 * and endless flag.
 */
package com.talrizo.core.training;

import com.talrizo.core.model.BaseModel;

public class TrainingItem extends BaseModel {

	public static final int DEFAULT_COUNT = 15;

	public static final long DEFAULT_TIME = 30;

	public static final String ENDLESS = "力竭";

	private long mId;

	private long time = DEFAULT_TIME;

	private int count = DEFAULT_COUNT;
	
	private int breakAfter = DEFAULT_COUNT;

	private int endless = 0;
	
	public int getBreakAfter() {
		return breakAfter;
	}
	
	/**
	 * The read clamps to at least 1, so a stored 0 or negative count returns 1 while the field
	 * keeps its raw value.
	 */
	public int getCount() {
		return Math.max(1, count);
	}

	public int getEndless() {
		return endless;
	}

	/**
	 * The read clamps to at least 3, so a stored 0 returns 3 while the default 30 passes through
	 * unchanged.
	 */
	public long getTime() {
		return Math.max(3, time);
	}

	public long getmId() {
		return mId;
	}
	
	public void setBreakAfter(int breakAfter) {
		this.breakAfter = breakAfter;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEndless(int endless) {
		this.endless = endless;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}

}

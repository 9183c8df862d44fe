/*
 * A plain bean for one training run, with getters and setters only. It links the run to a program
 * daily and, optionally, to a plan item, and keeps the run's duration, calories and raw run data.
 */
package com.talrizo.core.model;

/**
 * One finished training as kept in the history: which program daily or syllabus plan item it
 * belongs to, how long it took and what it burnt.
 */
public class RunRecord extends BaseModel {

	private long id;
	/**
	 * Boxed with planItemId, so a run outside any plan can carry null for both; the primitive
	 * program ids below fall back to 0 instead.
	 */
	private Integer planId;
	private Integer planItemId;
	private int trainType;
	private int programId;
	private int programDailyId;
	private int costTime;
	/**
	 * Boxed like planId, so an unknown calorie count stays null rather than 0.
	 */
	private Integer kcal;
	/**
	 * Kept as an opaque string; nothing here parses it.
	 */
	private String runData;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Integer getPlanId() {
		return planId;
	}

	public void setPlanId(Integer planId) {
		this.planId = planId;
	}

	public Integer getPlanItemId() {
		return planItemId;
	}

	public void setPlanItemId(Integer planItemId) {
		this.planItemId = planItemId;
	}

	public int getTrainType() {
		return trainType;
	}

	public void setTrainType(int trainType) {
		this.trainType = trainType;
	}

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public int getProgramDailyId() {
		return programDailyId;
	}

	public void setProgramDailyId(int programDailyId) {
		this.programDailyId = programDailyId;
	}

	public int getCostTime() {
		return costTime;
	}

	public void setCostTime(int costTime) {
		this.costTime = costTime;
	}

	public Integer getKcal() {
		return kcal;
	}

	public void setKcal(Integer kcal) {
		this.kcal = kcal;
	}

	public String getRunData() {
		return runData;
	}

	public void setRunData(String runData) {
		this.runData = runData;
	}
}

/*
 * Data bean for a training record: mode, program ID, round count, unlock and reminder settings, a
 * state code, timestamps, a list of HistoryEntry pairs of dailyId and time, and one separate
 * freeHistory entry. Accessors store and return values as given, without checks or derived
 * defaults.
 */
package com.talrizo.core.training.model;

import com.talrizo.core.model.BaseModel;

import java.util.List;

public class TrainingRecord extends BaseModel {

	/**
	 * The mode codes have the same values as TrainingPlan's MODE_ constants: 0 none, 1 plan, 2
	 * free.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_FREE = 2;
	public static final int MODE_PLAN = 1;
	/**
	 * Codes for the state field; 0 means no state has been set, and the field starts at 0.
	 */
	public static final int STATE_NONE = 0;

	public static final int STATE_IN_PROGRESS = 1;

	public static final int STATE_IN_COMPLETED = 2;

	public static final int STATE_IN_CANCELLED = 3;

	private int mode;
	private int programId; // 计划ID
	private int round; // 训练组数
	private boolean unlock;
	private boolean remindDisabled;
	private long remindTime; // 训练提醒时间
	private long updateTime; // 该信息的更新时间
	private int state; // 1:进行中；2：完成；3：放弃
	/**
	 * Stored and returned by reference, and null until set.
	 */
	private List<HistoryEntry> history;
	private HistoryEntry freeHistory;
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * One entry pairing a daily training ID with a time value.
	 */
	public static class HistoryEntry extends BaseModel {

		private int dailyId;
		private long time;

		public int getDailyId() {
			return dailyId;
		}

		public long getTime() {
			return time;
		}

		public void setDailyId(int dailyId) {
			this.dailyId = dailyId;
		}

		public void setTime(long time) {
			this.time = time;
		}
	}

	public HistoryEntry getFreeHistory() {
		return freeHistory;
	}

	/**
	 * @return the history
	 */
	public List<HistoryEntry> getHistory() {
		return history;
	}

	public int getMode() {
		return this.mode;
	}

	public int getProgramId() {
		return this.programId;
	}

	public long getRemindTime() {
		return this.remindTime;
	}

	public int getRound() {
		return this.round;
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return state;
	}

	public long getUpdateTime() {
		return this.updateTime;
	}

	public boolean isRemindDisabled() {
		return this.remindDisabled;
	}

	public boolean isUnlock() {
		return this.unlock;
	}

	public void setFreeHistory(HistoryEntry freeHistory) {
		this.freeHistory = freeHistory;
	}

	/**
	 * @param history
	 *            the history to set
	 */
	public void setHistory(List<HistoryEntry> history) {
		this.history = history;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public void setRemindDisabled(boolean remindDisabled) {
		this.remindDisabled = remindDisabled;
	}

	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}

	public void setRound(int round) {
		this.round = round;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}

	public void setUnlock(boolean unlock) {
		this.unlock = unlock;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

}

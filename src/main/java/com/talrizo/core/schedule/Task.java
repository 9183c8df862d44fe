/*
 * Holds one scheduled training item: its type, link, duration, level and advanced flag, plus an id
 * whose presence marks it finished. DayPlan's helpers count and check tasks through isFinished and
 * getId.
 */
package com.talrizo.core.schedule;

import com.talrizo.core.plan.CourseSubitem;

import java.util.ArrayList;
import java.util.List;

public final class Task {

	int number;
	int type;
	int sort;
	String label;
	String link;
	long duration;
	Integer level;
	boolean advanced;

	Long id;

	Long ref;

	int order;

	int status;

	String title;

	List<CourseSubitem> resources;
	
	/**
	 * Starts as an empty list rather than null.
	 */
	List<Long> idList = new ArrayList<Long>();

	/**
	 * Null tasks count as unfinished.
	 */
	public static final boolean isFinished(Task task) {
		if (task != null && task.getId() != null)
			return true;
		return false;
	}
	
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}	

	public int getType() {
		return this.type;
	}

	public String getLink() {
		return this.link;
	}
	
	public long getDuration() {
		return this.duration;
	}
	
	public boolean isAdvanced() {
		return this.advanced;
	}
	
	public Integer getLevel() {
		return level;
	}

	public List<Long> getIdList() {
		return idList;
	}

}

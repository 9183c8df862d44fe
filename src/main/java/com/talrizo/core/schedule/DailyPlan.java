/*
 * Holds a plan built from day plans and body measures, with naming, ranking and timing fields;
 * only count, days and items are reachable through methods here.
 */
package com.talrizo.core.schedule;

import com.talrizo.core.body.BodyMeasure;

import java.util.ArrayList;
import java.util.List;

public final class DailyPlan {

	List<DayPlan> days = new ArrayList<DayPlan>();
	List<BodyMeasure> items = new ArrayList<BodyMeasure>();

	String name;
	Integer level;
	Integer rank = 0;
	String description;
	int minutes;
	int total;
	int count;

	String tag;
	String title;

	String label;

	Long timestamp;

	boolean selected;
	
	boolean enabled;
	
	public int getCount(){
		return this.count;
	}

	public List<DayPlan> getDays() {
		return days;
	}

	/**
	 * Copies into the existing list instead of keeping the argument; null leaves the list empty.
	 */
	public void setItems(List<BodyMeasure> items) {
		this.items.clear();
		if (items != null)
			this.items.addAll(items);
	}

	int sequence;
	long time;
}

/*
 * Describes a section within a course: a position slot, a type code, display links, a list of Task
 * sub-entries and timing fields. Its constants define the position and type codes, and
 * CourseSubitem declares the same values. Getters and setters store values as given, with no
 * validation.
 */
package com.talrizo.core.plan;

import com.talrizo.core.schedule.Task;
import com.talrizo.core.model.BaseModel;

import java.util.List;

public class CourseSection extends BaseModel {
	
	/**
	 * Position codes are not in slot-name order: INFO_2 is 4 while TASK is 3, so sorting by
	 * position puts TASK between the two info slots.
	 */
	public static final int POSITION_INTRO = 1;
	
	public static final int POSITION_INFO_1 = 2;
	
	public static final int POSITION_INFO_2 = 4;
	
	public static final int POSITION_TASK = 3;
	
	public static final int POSITION_TIPS = 5;
	
	public static final int TYPE_INTRO = 0;
	
	public static final int TYPE_VIDEO = 1;
	
	public static final int TYPE_RUN = 2;
	
	public static final int TYPE_INFO = 3;
	
	public static final int TYPE_ST = 4;
	
	public static final int TYPE_BODY_MEASUREMENTS = 5;
	
	public static final int TYPE_SURVEY = 6;
	
	public static final int TYPE_CERTIFICATE = 7;

	private int id;

	private int position;

	private int type;

	private String title;

	private String imageUrl;

	private String url;

	/**
	 * Holds Task objects rather than CourseSubitem and stays null until setSubitems is called.
	 */
	private List<Task> subitems;

	private int posterId;

	private long totalTime;
	
	/**
	 * Kept as an int rather than a boolean, so any value can be stored.
	 */
	private int canAdvance;
	
	private int day;

	public int getCanAdvance() {
		return canAdvance;
	}

	public int getDay() {
		return day;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getPosition() {
		return position;
	}

	public int getPosterId() {
		return posterId;
	}

	public List<Task> getSubitems() {
		return subitems;
	}

	public String getTitle() {
		return title;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setCanAdvance(int canAdvance) {
		this.canAdvance = canAdvance;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPosterId(int posterId) {
		this.posterId = posterId;
	}

	public void setSubitems(List<Task> subitems) {
		this.subitems = subitems;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}

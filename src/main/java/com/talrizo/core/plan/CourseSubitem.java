/*
 * Entry beneath a course section that uses the same position and type codes as CourseSection and
 * adds an itemId reference, an additional int and a day number. Every field starts at zero or
 * null, and setters store input unchanged.
 */
package com.talrizo.core.plan;

import com.talrizo.core.model.BaseModel;

public class CourseSubitem extends BaseModel {
	
	/**
	 * Declared long, while every other constant in the class is an int.
	 */
	public static final long UTHID_FAKE = -1;
	
	/**
	 * These position codes and the type codes below have the same values as in CourseSection, so a
	 * code can be copied between the two classes without translation.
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
	 * Plain int that defaults to 0 when never set, so 0 cannot be told apart from a missing value.
	 */
	private int itemId;

	private int additional;

	private int day;

	private long totalTime;

	public int getAdditional() {
		return additional;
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

	public int getItemId() {
		return itemId;
	}

	public int getPosition() {
		return position;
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

	public void setAdditional(int additional) {
		this.additional = additional;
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

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setPosition(int position) {
		this.position = position;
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

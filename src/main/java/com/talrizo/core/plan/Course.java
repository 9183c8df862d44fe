/*
 * Holds a course's display data, media links and two child lists, with static helpers that read
 * the free and lock flags even when values are missing. The items list is created on first read,
 * so callers can add to it straight away, while subitems stays null until a setter fills it. Both
 * flags count as set only when they equal 1.
 */
package com.talrizo.core.plan;

import com.talrizo.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class Course extends BaseModel {
	
	/**
	 * Candidate values for type; setType stores any int without checking it against these two.
	 */
	public static final int TYPE_PUBLIC = 1;
	
	public static final int TYPE_PRIVATE = 2;
	
	/**
	 * Returns false for a null course or a null free flag; only the value 1 counts, so 0 or 2 also
	 * give false.
	 */
	public static final boolean isFree(Course course) {
		return course != null && course.getFree() != null && course.getFree() == 1;
	}
	
	/**
	 * No null check on the flag is needed because needLock is a primitive that starts at 0, so an
	 * untouched course reads as not locked.
	 */
	public static final boolean needLock(Course course) {
		return course != null && course.getNeedLock() == 1;
	}
	
	private int id;
	
	private String imgUrl;
	
	private int type;
	
	private String title;
	
	private String videoUrl;
	
	private String tvImgUrl;
	
	private Integer avgWeightLoss;
	
	private String frequency;
	
	private Long feedTagId;
	
	private List<CourseSection> items;
	
	private List<CourseSubitem> subitems;
	
	private String subtitle;
	
	private Integer free;
	
	private String content;
	
	private long totalTime;
	
	private int needLock = 0;

	public Integer getAvgWeightLoss() {
		return avgWeightLoss;
	}

	public String getContent() {
		return content;
	}

	public Long getFeedTagId() {
		return feedTagId;
	}

	public Integer getFree() {
		return free;
	}

	public String getFrequency() {
		return frequency;
	}

	public int getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * Replaces a null list with an empty ArrayList and keeps it, so later calls return that same
	 * mutable list; after setItems(null) the next read creates a fresh empty list.
	 */
	public List<CourseSection> getItems() {
		if(this.items == null) {
			this.items = new ArrayList<CourseSection>(); 
		}
		return items;
	}

	public int getNeedLock() {
		return needLock;
	}

	public List<CourseSubitem> getSubitems() {
		return subitems;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public String getTvImgUrl() {
		return tvImgUrl;
	}

	public int getType() {
		return type;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setAvgWeightLoss(Integer avgWeightLoss) {
		this.avgWeightLoss = avgWeightLoss;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFeedTagId(Long feedTagId) {
		this.feedTagId = feedTagId;
	}

	public void setFree(Integer free) {
		this.free = free;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	public void setItems(List<CourseSection> items) {
		this.items = items;
	}

	public void setNeedLock(int needLock) {
		this.needLock = needLock;
	}

	public void setSubitems(List<CourseSubitem> subitems) {
		this.subitems = subitems;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setTvImgUrl(String tvImgUrl) {
		this.tvImgUrl = tvImgUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}

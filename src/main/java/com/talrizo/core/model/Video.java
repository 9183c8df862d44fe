/*
 * A bean for one video that extends PhotoSet rather than BaseModel directly. It holds the id,
 * title, file key, two play urls, and the time, calorie, size and difficulty values, with no logic
 * beyond accessors.
 */
package com.talrizo.core.model;

/**
 * A training video. file is the raw file value (the download key), url and hdUrl the play urls;
 * time is in seconds and fileSize in MB. The cover comes from the inherited photo set.
 */
public class Video extends PhotoSet {

	/**
	 * A boxed Integer, so an unset id is null, unlike the int time and difficulty fields.
	 */
	private Integer id;
	private String title;
	private String file;
	private String url;
	private String hdUrl;
	private int time;
	/**
	 * Boxed, so an unknown calorie value is null, not 0.
	 */
	private Integer kcal;
	/**
	 * A float, so fractional sizes such as 12.5 are kept.
	 */
	private float fileSize;
	private int difficulty;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHdUrl() {
		return hdUrl;
	}

	public void setHdUrl(String hdUrl) {
		this.hdUrl = hdUrl;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public Integer getKcal() {
		return kcal;
	}

	public void setKcal(Integer kcal) {
		this.kcal = kcal;
	}

	public float getFileSize() {
		return fileSize;
	}

	public void setFileSize(float fileSize) {
		this.fileSize = fileSize;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}
}

/*
 * Plain bean tying a video id to a program id and a program daily id, plus its own int id and a
 * long user id. It has no logic beyond its constructors, getters and setters.
 */
package com.talrizo.core.model.program;

import com.talrizo.core.model.BaseModel;

public class ProgramDailyVideo extends BaseModel {

	private int id;
	private int programId;
	private int programDailyId;
	private int videoId;
	private long userId;
	
	/**
	 * The no-argument form leaves every field at 0.
	 */
	public ProgramDailyVideo(){}
	/**
	 * Sets the four int ids only; userId stays 0 until setUserId is called.
	 */
	public ProgramDailyVideo(int id, int programId, int programDailyId, int videoId){
		this.id = id;
		this.programId = programId;
		this.programDailyId = programDailyId;
		this.videoId = videoId;
	}
	public int getId() {
		return id;
	}
	public int getProgramDailyId() {
		return programDailyId;
	}
	public int getProgramId() {
		return programId;
	}
	public long getUserId() {
		return userId;
	}
	public int getVideoId() {
		return videoId;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setProgramDailyId(int programDailyId) {
		this.programDailyId = programDailyId;
	}
	public void setProgramId(int programId) {
		this.programId = programId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

}

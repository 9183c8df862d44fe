/*
 * A plain bean pairing a video id with a play count, shaped like DailyPlayStat; the int primitives
 * read as 0 when absent.
 */
package com.talrizo.core.model;

/**
 * How often the user played one video.
 */
public class UserVideoCount extends BaseModel {

	private int videoId;
	private int count;

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

/*
 * Settings bean for one sound track: a file name, a volume and an int on flag, with default
 * values.
 */
package com.talrizo.core.training.model;

import com.talrizo.core.model.BaseModel;

public final class MusicTrack extends BaseModel {

	/**
	 * These defaults hold until a setter runs: this name, volume 100 and on set to 1.
	 */
	private String name = "Digital_Dreaming.mp3";
	private int volume = 100;
	private int on = 1;

	public String getName() {
		return this.name;
	}

	public int getOn() {
		return this.on;
	}

	public int getVolume() {
		return this.volume;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOn(int on) {
		this.on = on;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}
}

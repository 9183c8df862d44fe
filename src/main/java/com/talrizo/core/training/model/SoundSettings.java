/*
 * Groups sound settings: two MusicTrack objects for background and count sounds, each starting
 * from MusicTrack's defaults, plus two int fields, continuous and countDown, that default to 1.
 */
package com.talrizo.core.training.model;

import com.talrizo.core.model.BaseModel;

public class SoundSettings extends BaseModel {

	MusicTrack bgMusic = new MusicTrack();

	MusicTrack countMusic = new MusicTrack();

	int continuous = 1;

	int countDown = 1;

	public MusicTrack getBgMusic() {
		return this.bgMusic;
	}

	public int getContinuous() {
		return this.continuous;
	}

	public int getCountDown() {
		return this.countDown;
	}

	public MusicTrack getCountMusic() {
		return this.countMusic;
	}

	/**
	 * Stores the reference as given; null is accepted and then returned by the getter.
	 */
	public void setBgMusic(MusicTrack bgMusic) {
		this.bgMusic = bgMusic;
	}

	public void setContinuous(int continuous) {
		this.continuous = continuous;
	}

	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}

	public void setCountMusic(MusicTrack countMusic) {
		this.countMusic = countMusic;
	}

}

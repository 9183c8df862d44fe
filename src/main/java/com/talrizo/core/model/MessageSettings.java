/*
 * Per-user on/off switches for five message categories, each stored as an int flag. Every flag
 * starts at FLAG_ON, so a freshly built object has all five switched on until a setter changes
 * one.
 */
package com.talrizo.core.model;

public class MessageSettings extends BaseModel {

	/**
	 * The two flag values; the setters accept any int and do not check it against these constants.
	 */
	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;

	private long id;

	private long userId;

	/**
	 * These defaults apply only at construction; any value written later through a setter replaces
	 * them.
	 */
	private int flagPraise = FLAG_ON;

	private int flagAt = FLAG_ON;

	private int flagComment = FLAG_ON;

	private int flagFollow = FLAG_ON;

	private int flagSystem = FLAG_ON;

	public int getFlagAt() {
		return this.flagAt;
	}

	public int getFlagComment() {
		return this.flagComment;
	}

	public int getFlagFollow() {
		return this.flagFollow;
	}

	public int getFlagPraise() {
		return this.flagPraise;
	}

	public int getFlagSystem() {
		return this.flagSystem;
	}

	public long getId() {
		return this.id;
	}

	public long getUserId() {
		return this.userId;
	}

	public void setFlagAt(int flagAt) {
		this.flagAt = flagAt;
	}

	public void setFlagComment(int flagComment) {
		this.flagComment = flagComment;
	}

	public void setFlagFollow(int flagFollow) {
		this.flagFollow = flagFollow;
	}

	public void setFlagPraise(int flagPraise) {
		this.flagPraise = flagPraise;
	}

	public void setFlagSystem(int flagSystem) {
		this.flagSystem = flagSystem;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}

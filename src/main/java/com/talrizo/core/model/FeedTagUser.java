/*
 * A plain bean of three long ids: its own, the user's and the tag's. As primitives they read 0,
 * never null, when a key is absent.
 */
package com.talrizo.core.model;

/**
 * Links a user to a feed tag.
 */
public class FeedTagUser extends BaseModel {

	private long id;
	private long userId;
	private long tagId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getTagId() {
		return tagId;
	}

	public void setTagId(long tagId) {
		this.tagId = tagId;
	}
}

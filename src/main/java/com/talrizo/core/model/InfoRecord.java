/*
 * Plain bean pairing a user id with an info id, alongside an update time and a deleted marker
 * stored as an int. It has no logic beyond getters and setters, and it inherits from BaseModel.
 */
package com.talrizo.core.model;

import java.util.Date;

public class InfoRecord extends BaseModel {

	private long userId;

	private int infoId;

	private int id;

	private Date updateTime;

	private int deleted;

	public int getDeleted() {
		return this.deleted;
	}

	public int getInfoId() {
		return this.infoId;
	}

	public Date getUpdateTime() {
		return this.updateTime;
	}

	public long getUserId() {
		return this.userId;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}

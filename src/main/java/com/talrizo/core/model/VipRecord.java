/*
 * Holds one user's VIP record: the owning userId, a vip value, creation and update dates and a
 * failureTime, with plain accessors only. vip is also a public field, so code can change it
 * without going through setVip.
 */
package com.talrizo.core.model;

import java.util.Date;

public class VipRecord extends BaseModel {
	
	private long id;
	
	private long userId;
	
	private Date createTime;
	
	private Date updateTime;
	
	public int vip;
	
	private Date failureTime;

	public Date getCreateTime() {
		return createTime;
	}

	public Date getFailureTime() {
		return failureTime;
	}

	public long getId() {
		return id;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public long getUserId() {
		return userId;
	}

	public int getVip() {
		return vip;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setFailureTime(Date failureTime) {
		this.failureTime = failureTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}
	
	
}

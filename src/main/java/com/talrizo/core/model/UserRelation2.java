/*
 * UserRelation2 records a directed relation from fromUserId to toUserId, with a row id, a creation
 * time and a deleted marker. Two users related in both directions need two records, since nothing
 * here pairs them.
 */
package com.talrizo.core.model;

public class UserRelation2 extends BaseModel {

	private long createTime;

	/**
	 * A plain int; nothing checks its values.
	 */
	private int deleted;

	private long fromUserId;
	private long id;

	private long toUserId;

	public long getCreateTime() {
		return createTime;
	}

	public int getDeleted() {
		return deleted;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public long getId() {
		return id;
	}

	public long getToUserId() {
		return toUserId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

}

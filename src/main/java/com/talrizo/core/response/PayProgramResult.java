/*
 * Plain record linking a program id and a user id under its own id, with creation, update and
 * failure times held as Date objects. It extends BaseModel rather than BaseResult, so it has no
 * status or message, and it appears nested in PayProgramListResult and ProgramPurchaseResult.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.BaseModel;

import java.util.Date;

public class PayProgramResult extends BaseModel {
	/**
	 * The long ids default to 0 when unset, while the Date fields default to null.
	 */
	private long id;
	private Date createTime;
	private Date failureTime;
	private long programId;
	private long userId;
	private Date updateTime;

	public PayProgramResult() {
		super();
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getFailureTime() {
		return failureTime;
	}

	public long getId() {
		return id;
	}

	public long getProgramId() {
		return programId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public long getUserId() {
		return userId;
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

	public void setProgramId(long programId) {
		this.programId = programId;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}

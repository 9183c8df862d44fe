/*
 * Holds a user's training plan: it ties a template to a start date, off-date schedules, plan items
 * and an optional camp id, with a block flag and reason. startDate starts as the construction
 * time, and the setter replaces it only with a non-null value at or after a fixed cutoff, so the
 * field is never null.
 */
package com.talrizo.core.plan;

import com.talrizo.core.model.BaseModel;

import java.util.Date;
import java.util.List;

public class TrainingPlan extends BaseModel {

	private int id;

	private long userId;

	private int templateId;

	private int block = 0;

	private Date startDate = new Date();

	private List<Schedule> offDate;

	private String blockReason;

	private List<PlanItem> items;

	private Integer campId;

	public int getBlock() {
		return block;
	}

	public String getBlockReason() {
		return blockReason;
	}

	public Integer getCampId() {
		return campId;
	}

	public int getId() {
		return id;
	}

	public List<PlanItem> getItems() {
		return items;
	}

	public List<Schedule> getOffDate() {
		return offDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public int getTemplateId() {
		return templateId;
	}

	public long getUserId() {
		return userId;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public void setBlockReason(String blockReason) {
		this.blockReason = blockReason;
	}

	public void setCampId(Integer campId) {
		this.campId = campId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setItems(List<PlanItem> items) {
		this.items = items;
	}

	public void setOffDate(List<Schedule> offDate) {
		this.offDate = offDate;
	}

	public void setStartDate(Date startDate) {
		// dates before this cutoff are ignored
		if(startDate != null && startDate.getTime() >= 1433001600000L) {
			this.startDate = startDate;
		}
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}

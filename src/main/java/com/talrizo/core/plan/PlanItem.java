/*
 * Links an itemId to a uthid with a creation time; uthid is a boxed Long and may be null, while
 * itemId defaults to 0.
 */
package com.talrizo.core.plan;

import com.talrizo.core.model.BaseModel;

import java.util.Date;

public class PlanItem extends BaseModel {

	private int itemId;

	private Long uthid;

	private Date createTime;

	public Date getCreateTime() {
		return createTime;
	}

	public int getItemId() {
		return itemId;
	}

	public Long getUthid() {
		return uthid;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setUthid(Long uthid) {
		this.uthid = uthid;
	}
}

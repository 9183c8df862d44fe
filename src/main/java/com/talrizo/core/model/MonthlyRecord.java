/*
 * Holds one month's statistics on top of TotalStats, keyed by a month string. setMonthKey parses
 * the key with DateUtil.parseMonth, and getUpdateTime returns that date instead of the inherited
 * one whenever it is non-null.
 */
package com.talrizo.core.model;

import com.talrizo.core.util.DateUtil;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MonthlyRecord extends TotalStats {

	private long id;
	private String monthKey;

	@JsonIgnore
	private Date fixedUpdateTime;

	public MonthlyRecord(){
		super();
	}

	public long getId() {
		return this.id;
	}

	public String getMonthKey() {
		return this.monthKey;
	}

	@Override
	public Date getUpdateTime() {
		return fixedUpdateTime==null ? super.getUpdateTime() : fixedUpdateTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMonthKey(String monthKey) {
		this.monthKey = monthKey;
		fixedUpdateTime = DateUtil.parseMonth(monthKey);
	}
}

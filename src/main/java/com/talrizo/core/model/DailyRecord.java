/*
 * Holds one day's statistics on top of TotalStats, keyed by a day string. setDayKey parses that
 * key with DateUtil.parseDate, and getUpdateTime returns the parsed date instead of the inherited
 * one whenever it is non-null.
 */
package com.talrizo.core.model;

import com.talrizo.core.util.DateUtil;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class DailyRecord extends TotalStats {

	private long id;
	private String dayKey;

	@JsonIgnore
	private Date fixedUpdateTime;

	public DailyRecord(){
		super();
	}

	public String getDayKey() {
		return this.dayKey;
	}

	public long getId() {
		return this.id;
	}

	@Override
	public Date getUpdateTime() {
		return fixedUpdateTime==null ? super.getUpdateTime() : fixedUpdateTime;
	}

	public void setDayKey(String dayKey) {
		this.dayKey = dayKey;
		fixedUpdateTime = DateUtil.parseDate(dayKey);
	}

	public void setId(long id) {
		this.id = id;
	}
}

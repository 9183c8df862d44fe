/*
 * Returns a list of RunRecord data with an int total and a Boolean last flag of its own, on top of
 * the inherited status fields.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.RunRecord;

import java.util.List;

public class PagedDataResult extends BaseResult {

    private List<RunRecord> data;

	private Boolean last;

    private int total;

	public List<RunRecord> getData() {
		return data;
	}

	public Boolean getLast() {
		return last;
	}

	public int getTotal() {
		return total;
	}

	public void setData(List<RunRecord> data) {
		this.data = data;
	}

	/**
	 * Writes this class's own last field, which is the one getLast returns.
	 */
	@Override
	public void setLast(Boolean last) {
		this.last = last;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}

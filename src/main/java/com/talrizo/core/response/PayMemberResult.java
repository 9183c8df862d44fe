/*
 * Wraps a single VipRecord under the name payMember in a status-carrying result; the constructor
 * only calls the base one.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.VipRecord;

public class PayMemberResult extends BaseResult {

	private VipRecord payMember;

	public PayMemberResult() {
		super();
	}

	public VipRecord getPayMember() {
		return payMember;
	}

	public void setPayMember(VipRecord payMember) {
		this.payMember = payMember;
	}

}

/*
 * Like PayInfoResult, but holds the pay information as a plain String next to the string k.
 */
package com.talrizo.core.response;

public class PayInfoTextResult extends BaseResult {

	private String k;
	private String payInfo;

	public String getK() {
		return k;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setK(String k) {
		this.k = k;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

}

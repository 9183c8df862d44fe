/*
 * Describes the purchase state of one program: an int purchaseStatus, the PayProgramResult record,
 * the program's own ProductItem and a list of member ProductItems. Callers test it through the
 * static isPurchased helper.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.ProductItem;

import java.util.List;

public class ProgramPurchaseResult extends BaseResult {

	public static final int PURCHASE_STATUS_PAID = 1;
	public static final int PURCHASE_STATUS_UNPAID = 2;

	/**
	 * Accepts null and returns true only when purchaseStatus is 1. A new result has status 0,
	 * which matches neither constant, so it counts as not purchased, the same as 2.
	 */
	public static final boolean isPurchased(ProgramPurchaseResult ppr) {
		return ppr != null && ppr.getPurchaseStatus() == PURCHASE_STATUS_PAID;
	}

	private List<ProductItem> memberProducts;
	private PayProgramResult payProgram;
	private ProductItem programProduct;
	private int purchaseStatus;

	public ProgramPurchaseResult() {
		super();
	}

	public List<ProductItem> getMemberProducts() {
		return memberProducts;
	}

	public PayProgramResult getPayProgram() {
		return payProgram;
	}

	public ProductItem getProgramProduct() {
		return programProduct;
	}

	public int getPurchaseStatus() {
		return purchaseStatus;
	}

	public void setMemberProducts(List<ProductItem> memberProducts) {
		this.memberProducts = memberProducts;
	}

	public void setPayProgram(PayProgramResult payProgram) {
		this.payProgram = payProgram;
	}

	public void setProgramProduct(ProductItem programProduct) {
		this.programProduct = programProduct;
	}

	public void setPurchaseStatus(int purchaseStatus) {
		this.purchaseStatus = purchaseStatus;
	}

}

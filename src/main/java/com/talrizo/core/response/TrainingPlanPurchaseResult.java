/*
 * Mirrors ProgramPurchaseResult for a training plan: an int purchaseStatus, the
 * PayTrainingPlanResult record, the plan's ProductItem and a list of member ProductItems. Its
 * status constants have the same values, 1 and 2, as those in ProgramPurchaseResult but are
 * declared separately.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.ProductItem;

import java.util.List;

public class TrainingPlanPurchaseResult extends BaseResult {

	public static final int PURCHASE_STATUS_PAID = 1;
	public static final int PURCHASE_STATUS_UNPAID = 2;

	/**
	 * Accepts null and returns true only for status 1, so both a fresh result, whose status is 0,
	 * and an unpaid one with status 2 give false.
	 */
	public static final boolean isPurchased(TrainingPlanPurchaseResult ppr) {
		return ppr != null && ppr.getPurchaseStatus() == PURCHASE_STATUS_PAID;
	}

	private List<ProductItem> memberProducts;

    private PayTrainingPlanResult payTrainingPlan;

	private int purchaseStatus;

	private ProductItem trainingPlanProduct;

	public TrainingPlanPurchaseResult() {
		super();
	}

	public List<ProductItem> getMemberProducts() {
		return memberProducts;
	}

    public PayTrainingPlanResult getPayTrainingPlan() {
        return payTrainingPlan;
    }

	public int getPurchaseStatus() {
		return purchaseStatus;
	}

	public ProductItem getTrainingPlanProduct() {
		return trainingPlanProduct;
	}

	public void setMemberProducts(List<ProductItem> memberProducts) {
		this.memberProducts = memberProducts;
	}

    public void setPayTrainingPlan(PayTrainingPlanResult payTrainingPlan) {
        this.payTrainingPlan = payTrainingPlan;
    }

	public void setPurchaseStatus(int purchaseStatus) {
		this.purchaseStatus = purchaseStatus;
	}

	public void setTrainingPlanProduct(ProductItem trainingPlanProduct) {
		this.trainingPlanProduct = trainingPlanProduct;
	}

}

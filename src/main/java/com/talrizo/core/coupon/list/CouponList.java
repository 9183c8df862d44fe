/*
 * Response object that carries a list of Coupon values on top of the fields inherited from
 * BaseResult; the list stays null until set.
 */
package com.talrizo.core.coupon.list;

import com.talrizo.core.model.coupon.Coupon;
import com.talrizo.core.response.BaseResult;

import java.util.List;

/**
 * 优惠券列表.
 *
 */
public class CouponList extends BaseResult {

	private List<Coupon> coupons;

	public List<Coupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}

}

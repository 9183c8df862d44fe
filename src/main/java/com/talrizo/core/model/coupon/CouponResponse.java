package com.talrizo.core.model.coupon;

import com.talrizo.core.model.BaseModel;

/**
 * A coupon reply kept by CouponManager.
 */
public class CouponResponse extends BaseModel {

}

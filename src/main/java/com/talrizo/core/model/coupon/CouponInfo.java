package com.talrizo.core.model.coupon;

import com.talrizo.core.model.BaseModel;

/**
 * The definition of a coupon kind.
 */
public class CouponInfo extends BaseModel {

}

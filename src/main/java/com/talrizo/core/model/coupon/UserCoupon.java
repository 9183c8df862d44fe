package com.talrizo.core.model.coupon;

import com.talrizo.core.model.BaseModel;

/**
 * A coupon handed to a user.
 */
public class UserCoupon extends BaseModel {

}

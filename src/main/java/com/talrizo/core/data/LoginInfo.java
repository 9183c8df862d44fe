/*
 * Records how a user signed in: a login type code from the LOGIN_TYPE_ constants, together with
 * the email or mobile number when that kind of login uses one.
 */
package com.talrizo.core.data;

import com.talrizo.core.model.BaseModel;

public class LoginInfo extends BaseModel {
    public static final int LOGIN_TYPE_MOBILE = 1;
    public static final int LOGIN_TYPE_EMAIL = 2;
    public static final int LOGIN_TYPE_QQ = 3;
    public static final int LOGIN_TYPE_SINA = 4;
    public static final int LOGIN_TYPE_WECHAT = 5;

    private String email;

    /**
     * Defaults to 0, which matches none of the LOGIN_TYPE_ constants until setLoginType is called.
     */
    private int loginType;

    private String mobile;

    public String getEmail() {
        return email;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

}

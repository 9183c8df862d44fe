/*
 * Posts a mobile number, its verify code and six profile values as form fields to
 * /registerAccount. The class only stores the values and maps each one to a key.
 */
package com.talrizo.core.api.auth.account;

import android.content.Context;

import com.talrizo.core.api.auth.AuthRequest;
import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

/**
 * Registers an account with a mobile number, its verify code and the profile fields.
 */
public class RegisterAccountRequest extends AuthRequest {

    private final String mobile;
    private final String code;
    private final String avatar;
    private final String nickName;
    private final String sex;
    private final String birthday;
    private final String age;
    private final String weight;

    /**
     * Takes eight Strings in a fixed order, so a swap such as sex and birthday compiles silently.
     * Numeric values such as age and weight must be turned into text by the caller before they are
     * passed in.
     */
    public RegisterAccountRequest(Context context, String mobile, String code, String avatar, String nickName, String sex, String birthday, String age, String weight) {
        super(context);
        this.mobile = mobile;
        this.code = code;
        this.avatar = avatar;
        this.nickName = nickName;
        this.sex = sex;
        this.birthday = birthday;
        this.age = age;
        this.weight = weight;
    }

    @Override
    public String getPath() {
        return "/registerAccount";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "mobile", mobile);
        addParam(params, "code", code);
        addParam(params, "avatar", avatar);
        // nickName is sent under the key nick_name; the other keys match their field names.
        addParam(params, "nick_name", nickName);
        addParam(params, "sex", sex);
        addParam(params, "birthday", birthday);
        addParam(params, "age", age);
        addParam(params, "weight", weight);
    }

}

package com.talrizo.core.util;

import android.os.Bundle;

/**
 * 为{@link Bundle}提供builder实现。
 */
public class BundleBuilder {

    private Bundle bundle;

    public BundleBuilder() {
        bundle = new Bundle();
    }

    /**
     * 创建一个新的BunldeBuilder
     *
     * @return BundleBuilder
     */
    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    /**
     * 放入一个字符串
     *
     * @param key   key
     * @param value value
     * @return 当前BundleBuilder
     */
    public BundleBuilder withString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    /**
     * 放入一个布尔值
     *
     * @param key   key
     * @param value value
     * @return 当前BundleBuilder
     */
    public BundleBuilder withBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    /**
     * 构建得到一个{@link Bundle}
     *
     * @return 一个{@link Bundle}
     */
    public Bundle build() {
        return bundle;
    }
}

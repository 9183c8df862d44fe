/*
 * Runtime field annotation carrying an optional column name plus needIndex and ignore flags, all
 * false or empty by default and readable through reflection.
 */
package com.talrizo.core.app.annotation;

import android.support.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库属性字段
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Keep
public @interface DbProperties {
    String columnName() default "";
    boolean needIndex() default false;
    boolean ignore() default false;
}

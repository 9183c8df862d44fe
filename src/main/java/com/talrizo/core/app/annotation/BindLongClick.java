/*
 * Marks a method called with the long-pressed View for each listed id or id name; its listener
 * always reports the press consumed.
 */
package com.talrizo.core.app.annotation;

import android.support.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Keep
public @interface BindLongClick {
    String[] name() default {""};
    int[] value() default {-1};
}

/*
 * Marks a method that is called with the clicked View for each listed id or id name;
 * AnnotationUtil.bindClick reads it at runtime.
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
public @interface BindClick {
    String[] name() default {""};
    int[] value() default {-1};
}

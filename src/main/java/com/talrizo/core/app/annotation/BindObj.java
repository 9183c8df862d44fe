/*
 * Marks a field that bindObj fills with a new no-argument instance and unbindObj sets back to
 * null.
 */
package com.talrizo.core.app.annotation;

import android.support.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Keep
public @interface BindObj {
}

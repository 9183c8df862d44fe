/*
 * Names a view, by id or id name, that bindView assigns to the annotated field; an id of -1 means
 * the name is used.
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
public @interface BindView {
    String name() default "";
    int value() default -1;
}

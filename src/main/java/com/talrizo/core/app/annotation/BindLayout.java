/*
 * Names, by resource id or layout name, the layout that inflateRootView inflates for the annotated
 * class and its subclasses.
 */
package com.talrizo.core.app.annotation;

import android.support.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Keep
public @interface BindLayout {
    String name() default "";
    int value() default -1;
}

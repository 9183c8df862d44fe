/*
 * Names the container view, by id or id name, into which bindController inflates and attaches the
 * annotated Controller field.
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
public @interface BindController {
    String name() default "";
    int value() default -1;
}

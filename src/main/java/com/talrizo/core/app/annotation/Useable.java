/*
 * Marker annotation with default class retention, so reflection cannot see it at runtime.
 */
package com.talrizo.core.app.annotation;

import android.support.annotation.Keep;

@Keep
public @interface Useable {
}

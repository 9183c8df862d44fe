/*
 * Callback interface through which a check reports a single boolean result.
 */
package com.talrizo.core.guard;

import android.support.annotation.Keep;

@Keep
public interface IIdcListener {

    void onIdcResult(boolean result);
}

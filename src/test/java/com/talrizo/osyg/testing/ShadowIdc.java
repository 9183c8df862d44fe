/*
 * Robolectric shadow of Idc. Its static initializer does nothing, check reports true at once
 * through the listener, and identifier returns a fixed string.
 */
package com.talrizo.osyg.testing;

import android.content.Context;

import com.talrizo.core.guard.IIdcListener;
import com.talrizo.core.guard.Idc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only shadow of the native integrity check, so that tests begin behind it. */
@Implements(Idc.class)
public class ShadowIdc {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void check(Context context, IIdcListener listener) {
        // Called synchronously, so the caller's listener runs before check returns.
        listener.onIdcResult(true);
    }

    @Implementation
    protected String identifier(Context context) {
        return "test-device";
    }
}

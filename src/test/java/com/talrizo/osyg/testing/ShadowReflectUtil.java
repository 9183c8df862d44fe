/*
 * Robolectric shadow of ReflectUtil.isNativeMethod. It reports every method of Idc as native and
 * passes all other classes to the real implementation.
 */
package com.talrizo.osyg.testing;

import com.talrizo.core.guard.Idc;
import com.talrizo.core.util.ReflectUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Test-only: Robolectric's instrumentation drops the native flag of the shadowed Idc methods. */
@Implements(ReflectUtil.class)
public class ShadowReflectUtil {
    @Implementation
    protected static boolean isNativeMethod(Class<?> clz, String name, Class<?>... args) {
        // The method name and argument types are not looked at for Idc.
        if (clz == Idc.class) {
            return true;
        }
        // directlyOn runs the unshadowed ReflectUtil method. The varargs are passed on as one
        // Class[] parameter.
        return Shadow.directlyOn(ReflectUtil.class, "isNativeMethod",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Class.class, clz),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, name),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Class[].class, args));
    }
}

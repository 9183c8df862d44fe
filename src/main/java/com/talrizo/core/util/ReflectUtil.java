/*
 * Reports whether a class declares a native method with the given name and parameter types.
 */
package com.talrizo.core.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectUtil {

    /**
     * Only methods declared on clz itself are checked, not inherited ones; any lookup failure
     * gives false.
     */
    public static boolean isNativeMethod(Class<?> clz, String resid, Class<?>... args){
        try {
            Method m = clz.getDeclaredMethod(resid, args);
            m.setAccessible(true);
            return Modifier.isNative(m.getModifiers());
        } catch(Exception t) {
            return false;
        }
    }

}

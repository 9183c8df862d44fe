/*
 * Yes-or-no test on one value of type T.
 */
package com.talrizo.core.cache;

public interface Predicate<T> {
    boolean test(T data);
}

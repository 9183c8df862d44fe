/*
 * Callback that receives one value of type T, such as an asynchronous result.
 */
package com.talrizo.core.cache;

public interface Consumer<T> {
    void accept(T data);
}

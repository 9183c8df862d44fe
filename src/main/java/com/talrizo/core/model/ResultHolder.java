/*
 * A mutable single-slot box with no synchronization; value stays null until setValue is called.
 */
package com.talrizo.core.model;

/**
 * Holds one value handed out of a callback.
 */
public class ResultHolder<T> {

	private T value;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}

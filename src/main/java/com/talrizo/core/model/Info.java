/*
 * A bean holding just an int id; an absent id reads as 0.
 */
package com.talrizo.core.model;

/**
 * An information article, cached by id in InfoCache.
 */
public class Info extends BaseModel {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}

/*
 * Shared base for parsed message bodies; subclasses inherit one sender id, read and written
 * through plain accessors.
 */
package com.talrizo.core.model.message.body;

import com.talrizo.core.model.BaseModel;

/**
 * Base of the parsed notice contents; userId is the user the message comes from.
 */
public class MessageBody extends BaseModel {

	private long userId;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}

/*
 * Message body for type 19 with an int topic id, plus a sender id that starts at a fixed default
 * until setSenderId replaces it.
 */
package com.talrizo.core.model.message.body;

public class EliteTopicMessage extends MessageBody {

	private long senderId = 246103;
	private int topicId;

	public long getSenderId() {
		return senderId;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

}

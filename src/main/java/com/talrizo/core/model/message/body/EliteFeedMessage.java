/*
 * Message body for type 18 with an int feed id, plus a sender id that starts at a fixed default
 * until setSenderId replaces it.
 */
package com.talrizo.core.model.message.body;

public class EliteFeedMessage extends MessageBody {

	private long senderId = 246103;
	private int feedId;

	public int getFeedId() {
		return feedId;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

}

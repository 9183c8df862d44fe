/*
 * Message body for type 5 holding two long ids, a feed id and a praise-feed id, parsed from notice
 * content by Notice.messageThankPraiseFeed.
 */
package com.talrizo.core.model.message.body;

public class ThankPraiseFeedMessage extends MessageBody {

	private long feedId;
	private long praiseFeedId;

	public long getFeedId() {
		return feedId;
	}

	public long getPraiseFeedId() {
		return praiseFeedId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public void setPraiseFeedId(long praiseFeedId) {
		this.praiseFeedId = praiseFeedId;
	}

}

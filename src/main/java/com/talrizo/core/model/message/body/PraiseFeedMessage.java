/*
 * Message body for type 4 holding a feed id and a praise id, parsed from notice content by
 * Notice.messagePraiseFeed.
 */
package com.talrizo.core.model.message.body;

public class PraiseFeedMessage extends MessageBody {

	private long feedId;
	private long praiseId;

	public long getFeedId() {
		return feedId;
	}

	public long getPraiseId() {
		return praiseId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public void setPraiseId(long praiseId) {
		this.praiseId = praiseId;
	}

}

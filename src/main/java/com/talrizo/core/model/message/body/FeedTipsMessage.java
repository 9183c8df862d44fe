/*
 * Message body for type 21 with a feed id and an int point count, parsed from notice content by
 * Notice.messageFeedTips.
 */
package com.talrizo.core.model.message.body;

public class FeedTipsMessage extends MessageBody {

	private long feedId;
	private int points;
	
	public long getFeedId() {
		return feedId;
	}

	public int getPoints() {
		return points;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public void setPoints(int points) {
		this.points = points;
	}

}

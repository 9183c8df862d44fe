/*
 * Message body for type 14 holding three long ids (comment, feed and praise).
 * Notice.messagePraiseFeedComment parses it from a notice's JSON content and caches it as the
 * payload.
 */
package com.talrizo.core.model.message.body;

public class PraiseFeedCommentMessage extends MessageBody {

	private long commentId;
	private long feedId;
	private long praiseId;

	public long getCommentId() {
		return commentId;
	}

	public long getFeedId() {
		return feedId;
	}

	public long getPraiseId() {
		return praiseId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

	public void setPraiseId(long praiseId) {
		this.praiseId = praiseId;
	}

}

/*
 * Message body for type 3 with a comment id, an int feed id, a target user id and a target comment
 * id. Only the target comment id is a nullable Long, so it can be null, while the primitive ids
 * default to 0. Notice.messageReplyFeedComment parses this body.
 */
package com.talrizo.core.model.message.body;

public class ReplyFeedCommentMessage extends MessageBody {

	private long commentId;
	private int feedId;
	private Long toCommentId;
	private long toUserId;

	public long getCommentId() {
		return commentId;
	}

	public int getFeedId() {
		return feedId;
	}

	public Long getToCommentId() {
		return toCommentId;
	}

	public long getToUserId() {
		return toUserId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public void setToCommentId(Long toCommentId) {
		this.toCommentId = toCommentId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

}

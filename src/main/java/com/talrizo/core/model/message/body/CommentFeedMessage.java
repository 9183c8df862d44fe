/*
 * Message body carrying a comment id and a feed id, parsed by Notice.messageCommentFeed from the
 * content of type 17 notices.
 */
package com.talrizo.core.model.message.body;

public class CommentFeedMessage extends MessageBody {

	private long commentId;
	private long feedId;

	public long getCommentId() {
		return commentId;
	}

	public long getFeedId() {
		return feedId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

}

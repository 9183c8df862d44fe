/*
 * Message body for type 15 holding three long ids (comment, topic and praise).
 * Notice.messagePraiseTopicComment parses it from a notice's JSON content and caches it.
 */
package com.talrizo.core.model.message.body;

public class PraiseTopicCommentMessage extends MessageBody {

	private long commentId;
	private long topicId;
	private long praiseId;

	public long getCommentId() {
		return commentId;
	}

	public long getPraiseId() {
		return praiseId;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setPraiseId(long praiseId) {
		this.praiseId = praiseId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

}

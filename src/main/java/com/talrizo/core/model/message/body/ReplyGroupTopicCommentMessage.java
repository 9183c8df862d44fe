/*
 * Message body for type 9 with a comment id and a target user id as primitives, which default to
 * 0. The target comment id and the topic id are nullable Longs and can stay null.
 * Notice.messageReplyGroupTopicComment parses this body.
 */
package com.talrizo.core.model.message.body;

public class ReplyGroupTopicCommentMessage extends MessageBody {

	private long commentId;
	private Long toCommentId;
	private long toUserId;
	private Long topicId;
	
	public long getCommentId() {
		return commentId;
	}

	public Long getToCommentId() {
		return toCommentId;
	}

	public long getToUserId() {
		return toUserId;
	}

	public Long getTopicId() {
		return topicId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setToCommentId(Long toCommentId) {
		this.toCommentId = toCommentId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

}

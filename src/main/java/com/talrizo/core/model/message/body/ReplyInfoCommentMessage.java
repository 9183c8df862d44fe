/*
 * Message body for type 1 with a comment id, an int info id, a target user id and a nullable Long
 * target comment id. The Long can be null, while the primitive ids default to 0. Parsed by
 * Notice.messageReplyInfoComment.
 */
package com.talrizo.core.model.message.body;

public class ReplyInfoCommentMessage extends MessageBody {

	private long commentId;
	private int infoId;
	private Long toCommentId;
	private long toUserId;

	public long getCommentId() {
		return commentId;
	}

	public int getInfoId() {
		return infoId;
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

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public void setToCommentId(Long toCommentId) {
		this.toCommentId = toCommentId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

}

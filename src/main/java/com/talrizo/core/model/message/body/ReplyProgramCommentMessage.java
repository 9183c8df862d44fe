/*
 * Message body for type 2 with a comment id, an int program id, a target user id and a nullable
 * Long target comment id. The Long can be null, while the primitive ids default to 0.
 * Notice.messageReplyProgramComment parses it from notice content.
 */
package com.talrizo.core.model.message.body;

public class ReplyProgramCommentMessage extends MessageBody {

	private long commentId;
	private int programId;
	private Long toCommentId;
	private long toUserId;

	public long getCommentId() {
		return commentId;
	}

	public int getProgramId() {
		return programId;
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

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public void setToCommentId(Long toCommentId) {
		this.toCommentId = toCommentId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

}

/*
 * Message body for type 12 with long comment and praise ids and an int program id.
 * Notice.messagePraiseProgramComment parses it from a notice's JSON content and caches it.
 */
package com.talrizo.core.model.message.body;

public class PraiseProgramCommentMessage extends MessageBody {

	private long commentId;
	private int programId;
	private long praiseId;

	public long getCommentId() {
		return commentId;
	}

	public long getPraiseId() {
		return praiseId;
	}

	public int getProgramId() {
		return programId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setPraiseId(long praiseId) {
		this.praiseId = praiseId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

}

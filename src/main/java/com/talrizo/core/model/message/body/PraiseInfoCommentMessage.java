/*
 * Message body for type 13 with long comment and praise ids and an int info id.
 * Notice.messagePraiseInfoComment parses it from a notice's JSON content.
 */
package com.talrizo.core.model.message.body;

public class PraiseInfoCommentMessage extends MessageBody {

	private long commentId;
	private int infoId;
	private long praiseId;

	public long getCommentId() {
		return commentId;
	}

	public int getInfoId() {
		return infoId;
	}

	public long getPraiseId() {
		return praiseId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setInfoId(int infoId) {
		this.infoId = infoId;
	}

	public void setPraiseId(long praiseId) {
		this.praiseId = praiseId;
	}

}

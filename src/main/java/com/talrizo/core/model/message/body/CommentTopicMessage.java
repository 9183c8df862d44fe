/*
 * Message body carrying a comment id and a topic id, parsed by Notice.messageCommentGroupTopic
 * from the content of type 8 notices.
 */
package com.talrizo.core.model.message.body;

public class CommentTopicMessage extends MessageBody {

	private long commentId;
	private long topicId;

	public long getCommentId() {
		return commentId;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

}

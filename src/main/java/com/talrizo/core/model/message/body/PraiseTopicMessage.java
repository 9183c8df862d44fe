/*
 * Message body for type 10 holding a praise id and a topic id, parsed from notice content by
 * Notice.messagePraiseTopic.
 */
package com.talrizo.core.model.message.body;

public class PraiseTopicMessage extends MessageBody {

	private long praiseId;
	private long topicId;

	public long getPraiseId() {
		return praiseId;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setPraiseId(long praiseId) {
		this.praiseId = praiseId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

}

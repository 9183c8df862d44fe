/*
 * Message body for type 11 holding two long ids, a topic id and a praise-topic id, parsed from
 * notice content by Notice.messageThankPraiseTopic.
 */
package com.talrizo.core.model.message.body;

public class ThankPraiseTopicMessage extends MessageBody {

	private long topicId;
	private long praiseTopicId;

	public long getPraiseTopicId() {
		return praiseTopicId;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setPraiseTopicId(long praiseTopicId) {
		this.praiseTopicId = praiseTopicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

}

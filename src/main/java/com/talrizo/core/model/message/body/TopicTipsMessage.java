/*
 * Message body for type 20 with a topic id and an int point count, parsed from notice content by
 * Notice.messageTopicTips.
 */
package com.talrizo.core.model.message.body;

public class TopicTipsMessage extends MessageBody {

	private long topicId;
	private int points;
	
	public int getPoints() {
		return points;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

}

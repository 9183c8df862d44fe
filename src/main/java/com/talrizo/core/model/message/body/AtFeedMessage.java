/*
 * Message body with a feed id and an author id, built by Notice.messageAtFeed from the JSON
 * content of type 16 notices.
 */
package com.talrizo.core.model.message.body;

public class AtFeedMessage extends MessageBody {

	private long feedId;
	private long authorId;

	public long getAuthorId() {
		return authorId;
	}

	public long getFeedId() {
		return feedId;
	}

	public void setAuthorId(long authorId) {
		this.authorId = authorId;
	}

	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}

}

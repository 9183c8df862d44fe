/*
 * Returns a list of TrainingFeed entries with a nullable Integer loadMoreType, both set by the
 * caller next to the inherited status, message and last-page fields.
 */
package com.talrizo.core.response;

import com.talrizo.core.model.TrainingFeed;

import java.util.List;

public class FeedListResult extends BaseResult {

    private List<TrainingFeed> feeds;

	private Integer loadMoreType;

    public List<TrainingFeed> getFeeds() {
		return feeds;
	}

	public void setFeeds(List<TrainingFeed> feeds) {
		this.feeds = feeds;
	}

	public Integer getLoadMoreType() {
		return loadMoreType;
	}

	public void setLoadMoreType(Integer loadMoreType) {
		this.loadMoreType = loadMoreType;
	}

}

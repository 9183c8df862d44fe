/*
 * Returns a single feed id as a primitive long, so an unset id reads as 0 rather than null.
 */
package com.talrizo.core.response;

public class LastFollowFeedResult extends BaseResult {

    private long lastFollowFeedId;

    public long getLastFollowFeedId() {
        return lastFollowFeedId;
    }

    public void setLastFollowFeedId(long lastFollowFeedId) {
        this.lastFollowFeedId = lastFollowFeedId;
    }
}

/*
 * Keeps the highest follow-feed ID seen so far, because the setter only ever raises the stored
 * value.
 */
package com.talrizo.core.training.model;

import com.talrizo.core.model.BaseModel;

/**
 * 记录关注动态的最后一条
 *
 */
public class FollowFeedState extends BaseModel {

    /**
     * 最后一条关注动态的ID
     */
    private long lastFollowFeedId;

    /**
     * 最后一条动态的ID
     */
    public long getLastFollowFeedId() {
        return lastFollowFeedId;
    }

    /**
     * 设置最后一条关注动态的ID，只保留较大的值
     */
    public void setLastFollowFeedId(long lastFollowFeedId) {
        // The larger value wins: stored 50 with argument 30 keeps 50, and argument 80 stores 80.
        this.lastFollowFeedId = Math.max(lastFollowFeedId, this.lastFollowFeedId);
    }
}

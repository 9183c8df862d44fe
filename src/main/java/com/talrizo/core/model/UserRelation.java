/*
 * Holds social counters for one user, a relation code and a vip marker. Two static checks each
 * return false for a null object.
 */
package com.talrizo.core.model;

public class UserRelation extends BaseModel {
	/**
	 * Relation codes; 3 equals 1 plus 2, and isFollowed accepts exactly the two codes that contain
	 * the 1 component.
	 */
	public static final int RELATIONSHIP_NONE = 0;
	public static final int RELATIONSHIP_WO_FOLLOW_TA = 1;
	public static final int RELATIONSHIP_TA_FOLLOW_WO = 2;
	public static final int RELATIONSHIP_BOTH_FOLLOW = 3;

	private long userId;

	private int fansCount;

	private int followCount;

	private int favInfoCount;

	private int feedCount;

	private int relation;

	private int vip;

	/**
	 * Only a vip value of 1 counts; any other value gives false.
	 */
	public static final boolean isV(UserRelation relation){
		return relation!=null && relation.getVip() == 1;
	}

	/**
	 * For example, relation 3 gives true, while 2 or 0 gives false.
	 */
	public static final boolean isFollowed(UserRelation relation){
		return relation!=null && (relation.getRelation() == RELATIONSHIP_BOTH_FOLLOW || relation.getRelation() == RELATIONSHIP_WO_FOLLOW_TA);
	}

	public int getFansCount() {
		return this.fansCount;
	}

	public int getFavInfoCount() {
		return this.favInfoCount;
	}

	public int getFeedCount() {
		return this.feedCount;
	}

	public int getFollowCount() {
		return this.followCount;
	}

	public int getRelation() {
		return this.relation;
	}

	public long getUserId() {
		return this.userId;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public void setFavInfoCount(int favInfoCount) {
		this.favInfoCount = favInfoCount;
	}

	public void setFeedCount(int feedCount) {
		this.feedCount = feedCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}


}

/*
 * Holds one advertisement as a mutable bean: the position code it targets, its title and content,
 * media and landing links, lists of tracking entries per event, and expiry settings measured from
 * createTime. Each tracking list (show, click, prepare, download, install) pairs with an in-memory
 * hasUpload flag that Jackson ignores, so the flags are neither written to nor read from JSON.
 * isAvailable combines the available flag, both expiry checks and all five flags, so setting any
 * flag or passing either interval makes the ad unavailable.
 */
package com.talrizo.core.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Advertisement extends BaseModel {
	
	/**
	 * Position codes; the string value, not the constant's name, is what a position field holds,
	 * so changing a value changes which ads match that slot.
	 */
	public static final String AdvPositionSplash = "BOOT_SCREEN";
	
	public static final String AdvPositionFeedRecommend = "FEED_RECOMMEND";
	public static final String AdvPositionFeedList = "FEED_NEARBY";
	public static final String AdvPositionTopicList = "BBS_HOT";
	
	public static final String AdvPositionVideoPrefix = "PRE_VIDEO";
	public static final String AdvPositionVideoFinish = "SUF_VIDEO";
	public static final String AdvPositionVideoPaused = "PAUSE_VIDEO";
	
	public static final String AdvPositionInfoBanner = "DISCOVER_RECOMMEND_BANNER";
	public static final String AdvPositionInfoList = "DISCOVER_RECOMMEND_COLLECT";
	public static final String AdvPositionInfoDietList = "DISCOVER_DIET";
	public static final String AdvPositionInfoTipsList = "DISCOVER_TIPS";
	public static final String AdvPositionInfoQAList = "DISCOVER_QA";
	public static final String AdvPositionInfoMotivateList = "DISCOVER_MOTIVATE";
	public static final String AdvPositionInfoVideoBanner = "DISCOVER_VIDEO_BANNER";

	public static final String AdvPositionHomeTrainBanner = "TRAINNING_BANNER";
	
	public static final String AdvPositionSplashTv = "TV_BOOT_SCREEN";
	public static final String AdvPositionVideoPrefixTv = "TV_VIDEO_PRE";
	public static final String AdvPositionVideoSuffixTv = "TV_VIDEO_SUF";
	public static final String AdvPositionDanceVideoPrefixTv = "TV_DANCE_VIDEO_PRE";
	public static final String AdvPositionDanceVideoSuffixTv = "TV_DANCE_VIDEO_SUF";
	public static final String AdvPositionYogaVideoPrefixTv = "TV_YOGA_VIDEO_PRE";
	public static final String AdvPositionYogaVideoSuffixTv = "TV_YOGA_VIDEO_SUF";
	public static final String AdvPositionSplashYogaTv = "TV_YOGA_BOOT_SCREEN";
	
	public static final String AdvPositionNewBilling = "NEW_BILLING";
	
	private String identifier;
	
	private String position;
	
	private String title;
	
	private String content;
	
	private String videoUrl;
	
	private String imageUrl;
	
	private String landingUrl;
	
	private Integer infoId;
	
	private Long topicId;
	
	private Long feedId;
	
	/**
	 * Tracking entries per event; each list has a matching hasUpload flag below that isAvailable
	 * checks.
	 */
	private List<String> trackShow;
	
	private List<String> trackClick;
	
	private List<String> trackPrepare;
	
	private List<String> trackDownload;
	
	private List<String> trackInstall;

	private String packageName;
	
	private Boolean available;
	
	private Long createTime;
	
	/**
	 * Both intervals are compared with System.currentTimeMillis minus createTime, so they share
	 * its millisecond unit; null on either interval, or a null createTime, turns that expiry check
	 * off.
	 */
	private Long showExpireInterval;
	
	private Long clickExpireInterval;

	private Long duration;
	
	public Long getClickExpireInterval() {
		return clickExpireInterval;
	}

	public String getContent() {
		return content;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public Long getDuration() {
		// Lazily defaults to 10000 and stores it, so even after setDuration(null) the next read
		// returns 10000 rather than null.
		if (duration == null)
			duration = 10000l;
		return duration;
	}

	public Long getFeedId() {
		return feedId;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Integer getInfoId() {
		return infoId;
	}

	public String getLandingUrl() {
		return landingUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPosition() {
		return position;
	}

	public Long getShowExpireInterval() {
		return showExpireInterval;
	}

	public String getTitle() {
		return title;
	}

	public Long getTopicId() {
		return topicId;
	}

	public List<String> getTrackClick() {
		return trackClick;
	}

	public List<String> getTrackDownload() {
		return trackDownload;
	}

	public List<String> getTrackInstall() {
		return trackInstall;
	}

	public List<String> getTrackPrepare() {
		return trackPrepare;
	}

	public List<String> getTrackShow() {
		return trackShow;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * Excluded from JSON on the field and on each accessor, so these flags live only on the object
	 * in memory and start false on every freshly read ad.
	 */
	@JsonIgnore
	private boolean hasUploadShow;

	@JsonIgnore
	private boolean hasUploadClick;

	@JsonIgnore
	private boolean hasUploadPrepare;
	
	@JsonIgnore
	private boolean hasUploadDownload;
	
	@JsonIgnore
	private boolean hasUploadInstall;

	@JsonIgnore
	public boolean hasUploadClick() {
		return hasUploadClick;
	}

	@JsonIgnore
	public boolean hasUploadDownload() {
		return hasUploadDownload;
	}

	@JsonIgnore
	public boolean hasUploadInstall() {
		return hasUploadInstall;
	}

	@JsonIgnore
	public boolean hasUploadPrepare() {
		return hasUploadPrepare;
	}

	@JsonIgnore
	public boolean hasUploadShow() {
		return hasUploadShow;
	}

	/**
	 * A null available counts as true. Example: available null, no interval passed and all flags
	 * false gives true; after setHasUploadShow(true) it gives false until the flag is reset. Being
	 * final, subclasses cannot change this rule.
	 */
	public final boolean isAvailable() {
		return (available == null || available) && !isShowExpire() && !isClickExpire()
				&& !hasUploadShow 
				&& !hasUploadClick 
				&& !hasUploadDownload 
				&& !hasUploadInstall;
	}

	@JsonIgnore
	public final boolean isClickExpire() {
		// Example: createTime 1000, clickExpireInterval 5000, now 7000 gives elapsed 6000 > 5000,
		// so expired; at now 6000 elapsed equals the interval and it is not yet expired.
		return createTime != null
				&& clickExpireInterval != null
				&& ((System.currentTimeMillis() - createTime) > clickExpireInterval);
	}

	@JsonIgnore
	public final boolean isShowExpire() {
		// Same strict greater-than rule as isClickExpire, using showExpireInterval instead.
		return createTime != null
				&& showExpireInterval != null
				&& ((System.currentTimeMillis() - createTime) > showExpireInterval);
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public void setClickExpireInterval(Long clickExpireInterval) {
		this.clickExpireInterval = clickExpireInterval;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
	}

	public void setFeedId(Long feedId) {
		this.feedId = feedId;
	}

	@JsonIgnore
	public void setHasUploadClick(boolean hasUploadClick) {
		this.hasUploadClick = hasUploadClick;
	}

	@JsonIgnore
	public void setHasUploadDownload(boolean hasUploadDownload) {
		this.hasUploadDownload = hasUploadDownload;
	}

	@JsonIgnore
	public void setHasUploadInstall(boolean hasUploadInstall) {
		this.hasUploadInstall = hasUploadInstall;
	}

	@JsonIgnore
	public void setHasUploadPrepare(boolean hasUploadPrepare) {
		this.hasUploadPrepare = hasUploadPrepare;
	}

	@JsonIgnore
	public void setHasUploadShow(boolean hasUploadShow) {
		this.hasUploadShow = hasUploadShow;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setInfoId(Integer infoId) {
		this.infoId = infoId;
	}

	public void setLandingUrl(String landingUrl) {
		this.landingUrl = landingUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setShowExpireInterval(Long showExpireInterval) {
		this.showExpireInterval = showExpireInterval;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopicId(Long topicId) {
		this.topicId = topicId;
	}

	public void setTrackClick(List<String> trackClick) {
		this.trackClick = trackClick;
	}

	public void setTrackDownload(List<String> trackDownload) {
		this.trackDownload = trackDownload;
	}

	public void setTrackInstall(List<String> trackInstall) {
		this.trackInstall = trackInstall;
	}

	public void setTrackPrepare(List<String> trackPrepare) {
		this.trackPrepare = trackPrepare;
	}

	public void setTrackShow(List<String> trackShow) {
		this.trackShow = trackShow;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
}

/*
 * TrainingFeed holds one training feed post: its author, counters, location, plan, program and
 * training-item fields. Static helpers classify a feed by its type, deleted, priv and official
 * flags. Some getters return a fallback instead of the raw value: getContent gives a fixed Chinese
 * message for a type 7 feed with blank content, and getUpdateTime falls back to createTime. The
 * extra JSON string and the parsed extraObj list are kept in step by their setters, and Jackson
 * serializes only the string.
 */
package com.talrizo.core.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

import com.talrizo.core.util.JsonUtil;

public class TrainingFeed extends BaseModel {
    /**
     * Values for status; nothing in this class compares status against them.
     */
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 1;

    /**
     * String constants named for feel; the feel field is free text and setFeel accepts any value.
     */
    public static final String FEEL_1 = "1";
    public static final String FEEL_2 = "2";
    public static final String FEEL_3 = "3";

    /**
     * Values for trainChanel; setTrainChanel accepts any int.
     */
    public static final int TRAIN_CHANEL_QR = 1;
    public static final int TRAIN_CHANEL_PHONE = 2;

    /**
     * Maps 1, 2 and 3 to Chinese labels for beginner, intermediate and advanced levels. Any other
     * number, including 0, returns an empty string rather than null.
     */
    public static final String getDiffDesc(int diff) {
        switch (diff) {
            case 1:
                return "初级";
            case 2:
                return "中级";
            case 3:
                return "高级";
        }
        return "";
    }

    public static final boolean isCustomOrShareLifeType(TrainingFeed feed) {
        // Both type codes 3 and 4 pass. Unlike isDeleted and the other flag helpers, this method
        // has no null check, so the feed must not be null.
        return feed.getType() == 3 || feed.getType() == 4;
    }

    public static final boolean isDeleted(TrainingFeed feed) {
        // A null feed counts as not deleted. Only deleted equal to 1 counts as deleted, so a value
        // of 2 does not.
        return feed != null && feed.getDeleted() == 1;
    }

    public static final boolean isOfficalSt(TrainingFeed feed) {
        // The Boolean is checked for null before it is unboxed, so a null flag or a null feed
        // reads as false.
        return feed != null && feed.getOfficalStFeed() != null && feed.getOfficalStFeed();
    }

    public static final boolean isPrivate(TrainingFeed feed) {
        // priv is an Integer. The null check avoids unboxing a null, and only the value 1 counts
        // as private.
        return feed != null && feed.getPriv() != null && feed.getPriv() == 1;
    }

    public static final boolean isRunDakaType(TrainingFeed feed) {
        // Only type code 5 passes. As with isCustomOrShareLifeType, the feed must not be null.
        return feed.getType() == 5;
    }

    private String adcode;

    private String address;

    /**
     * This counter, like praiseCount and shareCount, is a primitive, so it reads 0 when never set.
     */
    private long commentCount;

    private String content;

    /**
     * getUpdateTime reads this as milliseconds since the epoch when it builds a Date from it. It
     * is 0 when unset.
     */
    private long createTime;

    /**
     * isDeleted treats the value 1 as deleted.
     */
    private int deleted;

    private long distance;

    private int elite;

    private String extra;

    /**
     * Mirror of extra, kept in sync by the two setters and hidden from Jackson, so only the string
     * form is serialized.
     */
    @JsonIgnore
    private List<TopicExtra> extraObj;

    private String feel;

    private Integer hide;

    private long id;

    private String image;

    private String imageDesc;

    /**
     * A public field with no accessor, unlike the others, so Jackson and callers reach it directly
     * as a field.
     */
    public boolean isDailyTraining;

    /**
     * The name carries an "is" prefix, but the field is exposed through getOfficalStFeed and
     * setOfficalStFeed. It is null when unset.
     */
    private Boolean isOfficalStFeed;

    /**
     * Boxed, so null when unset, unlike distance, which defaults to 0.
     */
    private Float lat;

    private Float lon;

    private Integer mapPriv;

    private int org;

    private int planId;

    private int planTempId;

    private String planTitle;

    private Integer posterId;

    private String posterImage;

    private long praiseCount;

    private boolean praised;

    /**
     * Null when unset. isPrivate treats null, and any value other than 1, as not private.
     */
    private Integer priv;

    private int programDailyId;

    private Integer programDailyPlayCount;

    private int programId;

    private Integer programMode;

    private Integer programRound;

    private long shareCount;

    private Long squareFeedId;

    private String stDesc;

    /**
     * getDiffDesc takes a plain int and does not read this field itself.
     */
    private int stDifficulty;

    private long stId;

    private String stLabel;

    private int stLabelCount;

    private String stMatters;

    private String stPart;

    private int stPlayCount;

    private BigDecimal stRating;

    private String stSummary;

    private Integer stTime;

    private String stTitle;

    private Long stWeight;

    /**
     * A primitive, so it is 0 when unset, which equals STATUS_OFFLINE.
     */
    private int status;

    private long structId;

    private String timerTitle;

    /**
     * The primitive default of 0 matches neither TRAIN_CHANEL_QR nor TRAIN_CHANEL_PHONE.
     */
    private int trainChanel;

    private String trainingType;

    private String trainingVolume;

    /**
     * Type code read by the static helpers and by getContent: the codes 3 and 4, 5, and 7 each
     * change behaviour there.
     */
    private int type;

    /**
     * Null until set; getUpdateTime hides the null by falling back to createTime.
     */
    private Date updateTime;

    private long userId;

    private long uthid;

    private String uuid;

    private int videoId;

    private Integer videoPlayCount;

    public String getAdcode() {
        return adcode;
    }

    public String getAddress() {
        return address;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        // Stored content is returned whenever it has non-whitespace text or the type is not 7, so
        // for any other type a null or blank value passes through unchanged.
        if ((content != null && content.trim().length() != 0) || type != 7)
            return content;
        // Only a type 7 feed with null or blank content reaches this fixed Chinese message; the
        // message is not written back into content.
        return "我刚刚在广场发布了一个训练，大家快来试试看。";
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public long getDistance() {
        return distance;
    }

    public int getElite() {
        return elite;
    }

    public String getExtra() {
        return extra;
    }

    @JsonIgnore
    public List<TopicExtra> getExtraObj() {
        return extraObj;
    }

    public String getFeel() {
        return feel;
    }

    /**
     * May return null, because hide is boxed.
     */
    public Integer getHide() {
        return hide;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public Float getLat() {
        return lat;
    }

    public Float getLon() {
        return lon;
    }

    public Integer getMapPriv() {
        return mapPriv;
    }

    /**
     * Returns the raw Boolean, which may be null; isOfficalSt wraps it with a null check before
     * unboxing.
     */
    public Boolean getOfficalStFeed() {
        return isOfficalStFeed;
    }

    public int getOrg() {
        return org;
    }

    public int getPlanId() {
        return planId;
    }

    public int getPlanTempId() {
        return planTempId;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public Integer getPosterId() {
        return posterId;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    /**
     * May return null; isPrivate compares it without the risk of unboxing a null.
     */
    public Integer getPriv() {
        return priv;
    }

    public int getProgramDailyId() {
        return programDailyId;
    }

    public Integer getProgramDailyPlayCount() {
        return programDailyPlayCount;
    }

    public int getProgramId() {
        return programId;
    }

    public Integer getProgramMode() {
        return programMode;
    }

    public Integer getProgramRound() {
        return programRound;
    }

    public long getShareCount() {
        return shareCount;
    }

    public Long getSquareFeedId() {
        return squareFeedId;
    }

    public String getStDesc() {
        return stDesc;
    }

    public int getStDifficulty() {
        return stDifficulty;
    }

    public long getStId() {
        return stId;
    }

    public String getStLabel() {
        return stLabel;
    }

    public int getStLabelCount() {
        return stLabelCount;
    }

    public String getStMatters() {
        return stMatters;
    }

    public String getStPart() {
        return stPart;
    }

    public int getStPlayCount() {
        return stPlayCount;
    }

    public BigDecimal getStRating() {
        return stRating;
    }

    public String getStSummary() {
        return stSummary;
    }

    public Integer getStTime() {
        return stTime;
    }

    public String getStTitle() {
        return stTitle;
    }

    public Long getStWeight() {
        return stWeight;
    }

    public int getStatus() {
        return status;
    }

    public long getStructId() {
        return structId;
    }

    public String getTimerTitle() {
        return timerTitle;
    }

    public int getTrainChanel() {
        return trainChanel;
    }

    public String getTrainingType() {
        return trainingType;
    }

    public String getTrainingVolume() {
        return trainingVolume;
    }

    public int getType() {
        return type;
    }

    public Date getUpdateTime() {
        // While updateTime is null, each call builds a new Date from createTime. For example,
        // createTime 0 gives the epoch instant. The fallback is never stored, so updateTime stays
        // null.
        if (this.updateTime == null) return new Date(this.createTime);
        return updateTime;
    }

    public long getUserId() {
        return userId;
    }

    public long getUthid() {
        return uthid;
    }

    public String getUuid() {
        return uuid;
    }

    public int getVideoId() {
        return videoId;
    }

    public Integer getVideoPlayCount() {
        return videoPlayCount;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public void setElite(int elite) {
        this.elite = elite;
    }

    public void setExtra(String extra) {
        this.extra = extra;
        // Every call reparses the JSON, so setting extra, as Jackson does when reading, refreshes
        // extraObj.
        this.extraObj = JsonUtil.fromJsonToList(extra, TopicExtra.class);
    }

    @JsonIgnore
    public void setExtraObj(List<TopicExtra> extraObj) {
        this.extraObj = extraObj;
        // Reserializes the list so the JSON string matches the objects that were just set.
        this.extra = JsonUtil.toJson(extraObj);
    }

    public void setFeel(String feel) {
        this.feel = feel;
    }

    public void setHide(Integer hide) {
        this.hide = hide;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public void setLat(Float lat) {
        this.lat = lat;
    }

    public void setLon(Float lon) {
        this.lon = lon;
    }

    public void setMapPriv(Integer mapPriv) {
        this.mapPriv = mapPriv;
    }

    /**
     * Accepts null, which isOfficalSt reads as false.
     */
    public void setOfficalStFeed(Boolean isOfficalStFeed) {
        this.isOfficalStFeed = isOfficalStFeed;
    }

    public void setOrg(int org) {
        this.org = org;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanTempId(int planTempId) {
        this.planTempId = planTempId;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public void setPosterId(Integer posterId) {
        this.posterId = posterId;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public void setPriv(Integer priv) {
        this.priv = priv;
    }

    public void setProgramDailyId(int programDailyId) {
        this.programDailyId = programDailyId;
    }

    public void setProgramDailyPlayCount(Integer programDailyPlayCount) {
        this.programDailyPlayCount = programDailyPlayCount;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setProgramMode(Integer programMode) {
        this.programMode = programMode;
    }

    public void setProgramRound(Integer programRound) {
        this.programRound = programRound;
    }

    public void setShareCount(long shareCount) {
        this.shareCount = shareCount;
    }

    public void setSquareFeedId(Long squareFeedId) {
        this.squareFeedId = squareFeedId;
    }

    public void setStDesc(String stDesc) {
        this.stDesc = stDesc;
    }

    public void setStDifficulty(int stDifficulty) {
        this.stDifficulty = stDifficulty;
    }

    public void setStId(long stId) {
        this.stId = stId;
    }

    public void setStLabel(String stLabel) {
        this.stLabel = stLabel;
    }

    public void setStLabelCount(int stLabelCount) {
        this.stLabelCount = stLabelCount;
    }

    public void setStMatters(String stMatters) {
        this.stMatters = stMatters;
    }

    public void setStPart(String stPart) {
        this.stPart = stPart;
    }

    public void setStPlayCount(int stPlayCount) {
        this.stPlayCount = stPlayCount;
    }

    public void setStRating(BigDecimal stRating) {
        this.stRating = stRating;
    }

    public void setStSummary(String stSummary) {
        this.stSummary = stSummary;
    }

    public void setStTime(Integer stTime) {
        this.stTime = stTime;
    }

    public void setStTitle(String stTitle) {
        this.stTitle = stTitle;
    }

    public void setStWeight(Long stWeight) {
        this.stWeight = stWeight;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStructId(long structId) {
        this.structId = structId;
    }

    public void setTimerTitle(String timerTitle) {
        this.timerTitle = timerTitle;
    }

    public void setTrainChanel(int trainChanel) {
        this.trainChanel = trainChanel;
    }

    public void setTrainingType(String trainingType) {
        this.trainingType = trainingType;
    }

    public void setTrainingVolume(String trainingVolume) {
        this.trainingVolume = trainingVolume;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUthid(long uthid) {
        this.uthid = uthid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVideoPlayCount(Integer videoPlayCount) {
        this.videoPlayCount = videoPlayCount;
    }

}

/*
 * Holds where an action came from: a source type code plus whichever plan, program, video, feed,
 * user, template or referring page identifiers apply to that source. Callers usually create it
 * with a type code from the FROM_ constants and then fill the relevant identifiers through chained
 * setters. Any identifier that does not apply to the source stays null.
 */
package com.talrizo.core.data;

import com.talrizo.core.model.BaseModel;

public class FromInfo extends BaseModel {
    /**
     * Values accepted by fromType. No code in this class checks that a stored type is one of them.
     */
    public static final int FROM_MEMBER_BUY = 1;
    public static final int FROM_PROGRAM_BUY = 2;
    public static final int FROM_ST_LIMIT_BUY = 3;

    public static final int FROM_SYLLABUS = 4;
    public static final int FROM_VIP_HOME = 5;
    public static final int FROM_RF = 6;

    /**
     * The no-argument constructor leaves this at 0, which matches none of the FROM_ constants
     * until setFromType is called.
     */
    private int fromType;

    private Integer planId;

    private Integer planItemId;

    private Integer programId;

    private Integer videoId;

    private Long feedId;

    private Long fromId;

    private Long fromUserId;

    private Integer tpTemplateId;

    private String referPageId;

    public FromInfo() {
        super();
    }

    public FromInfo(int fromType) {
        super();
        this.fromType = fromType;
    }

    public Long getFeedId() {
        return feedId;
    }

    public Long getFromId() {
        return fromId;
    }

    public int getFromType() {
        return fromType;
    }

    public Long getFromUserId() {
        return fromUserId;
    }

    public Integer getPlanId() {
        return planId;
    }

    public Integer getPlanItemId() {
        return planItemId;
    }

    public Integer getProgramId() {
        return programId;
    }

    public String getReferPageId() {
        return referPageId;
    }

    public Integer getTpTemplateId() {
        return tpTemplateId;
    }

    public Integer getVideoId() {
        return videoId;
    }

    /**
     * Every setter except setReferPageId returns this, so calls can be chained after the
     * constructor.
     */
    public FromInfo setFeedId(Long feedId) {
        this.feedId = feedId;
        return this;
    }

    public FromInfo setFromId(Long fromId) {
        this.fromId = fromId;
        return this;
    }

    public FromInfo setFromType(int fromType) {
        this.fromType = fromType;
        return this;
    }

    public FromInfo setFromUserId(Long fromUserId) {
        this.fromUserId = fromUserId;
        return this;
    }

    public FromInfo setPlanId(Integer planId) {
        this.planId = planId;
        return this;
    }

    public FromInfo setPlanItemId(Integer planItemId) {
        this.planItemId = planItemId;
        return this;
    }

    public FromInfo setProgramId(Integer programId) {
        this.programId = programId;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it cannot sit in the middle of a setter chain
     * and must be called on its own.
     */
    public void setReferPageId(String referPageId) {
        this.referPageId = referPageId;
    }

    public FromInfo setTpTemplateId(Integer tpTemplateId) {
        this.tpTemplateId = tpTemplateId;
        return this;
    }

    public FromInfo setVideoId(Integer videoId) {
        this.videoId = videoId;
        return this;
    }

}

/*
 * Holds one day of a program; Program's navigation helpers find it by id and read its videoId,
 * while breakAfter and content are plain values.
 */
package com.talrizo.core.model;

public class ProgramDaily extends BaseModel {
    private int breakAfter;
    private String content;
    private int id;
    private int programId;
    /**
     * Matched by Program.hasVideo and returned by Program.getDailyVideoId, which uses 0 when the
     * day is missing.
     */
    private int videoId;

    public int getBreakAfter() {
        return this.breakAfter;
    }

    public String getContent() {
        return this.content;
    }

    public int getId() {
        return this.id;
    }

    public int getProgramId() {
        return this.programId;
    }

    public int getVideoId() {
        return this.videoId;
    }

    public void setBreakAfter(int i) {
        this.breakAfter = i;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setProgramId(int i) {
        this.programId = i;
    }

    public void setVideoId(int i) {
        this.videoId = i;
    }
}

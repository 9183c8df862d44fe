/*
 * Records one user's progress in one program, keyed by userId and programId, with lastDailyId
 * holding a ProgramDaily id and deleted as an int flag.
 */
package com.talrizo.core.model;

import java.util.Date;

public class ProgramProgress extends BaseModel {
    private int deleted;
    private int id;
    private int lastDailyId;
    private int programId;
    private Date updateTime;
    private long userId;

    public int getDeleted() {
        return this.deleted;
    }

    public int getId() {
        return this.id;
    }

    public int getLastDailyId() {
        return this.lastDailyId;
    }

    public int getProgramId() {
        return this.programId;
    }

    public Date getUpdateTime() {
        // A missing time is filled with the current moment and stored, so repeated reads of an
        // unset progress return the same instant instead of a fresh one each time.
        if (this.updateTime == null) {
            this.updateTime = new Date();
        }
        return this.updateTime;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setDeleted(int i) {
        this.deleted = i;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setLastDailyId(int i) {
        this.lastDailyId = i;
    }

    public void setProgramId(int i) {
        this.programId = i;
    }

    public void setUpdateTime(Date date) {
        this.updateTime = date;
    }

    public void setUserId(long j) {
        this.userId = j;
    }
}

/*
 * Holds one body measurement record: eight integer readings, a date and a photo reference, on top
 * of BaseModel. A reading of zero or below counts as not yet entered. isAllFinished checks that
 * all eight readings are positive, and the static hint methods pick a value to prefill for one
 * reading. Day, week, month and year keys come from the date through DateUtil. They are cached in
 * fields that Jackson leaves out of JSON, computed lazily by the getters and rebuilt eagerly by
 * setDate.
 */
package com.talrizo.core.body;

import com.talrizo.core.model.BaseModel;
import com.talrizo.core.util.DateUtil;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class BodyMeasure extends BaseModel {

    /**
     * These are the fallbacks the hint methods return when neither the measure nor the last one
     * has a positive value. The bfr and weight defaults are multiples of 100, matching what their
     * setters store.
     */
    public static final int DEFAULT_BFR = 17000;

    public static final int DEFAULT_BUST = 800;

    public static final int DEFAULT_HIPS = 600;

    public static final int DEFAULT_SHIN = 300;

    public static final int DEFAULT_THIGH = 400;

    public static final int DEFAULT_UPPERARM = 300;

    public static final int DEFAULT_WAIST = 600;

    public static final int DEFAULT_WEIGHT = 55000;

    // Hints use the measure's own value, else the last measure's value when the date qualifies, else the default.
    public static final int getBfrHint(BodyMeasure m, BodyMeasure last) {
        // The measure's own reading wins whenever it is positive. m must not be null, since its
        // fields are read without a check.
        if (m.bfr > 0)
            return m.bfr;
        // last is consulted only when DateUtil.isToday accepts m's date. For a record whose date
        // it rejects, bfr 0 yields DEFAULT_BFR even if last holds 18200.
        if (last != null && DateUtil.isToday(m.date) && last.bfr > 0) {
            return last.bfr;
        }
        return DEFAULT_BFR;
    }

    /**
     * This and the hint methods below follow the same three-step fallback as getBfrHint, each on
     * its own reading and default.
     */
    public static final int getBustHint(BodyMeasure m, BodyMeasure last) {
        if (m.bust > 0)
            return m.bust;
        if (last != null && DateUtil.isToday(m.date) && last.bust > 0) {
            return last.bust;
        }
        return DEFAULT_BUST;
    }

    public static final int getHipsHint(BodyMeasure m, BodyMeasure last) {
        if (m.hips > 0)
            return m.hips;
        if (last != null && DateUtil.isToday(m.date) && last.hips > 0) {
            return last.hips;
        }
        return DEFAULT_HIPS;
    }

    public static final int getShinHint(BodyMeasure m, BodyMeasure last) {
        if (m.shin > 0)
            return m.shin;
        if (last != null && DateUtil.isToday(m.date) && last.shin > 0) {
            return last.shin;
        }
        return DEFAULT_SHIN;
    }

    public static final int getThighHint(BodyMeasure m, BodyMeasure last) {
        if (m.thigh > 0)
            return m.thigh;
        if (last != null && DateUtil.isToday(m.date) && last.thigh > 0) {
            return last.thigh;
        }
        return DEFAULT_THIGH;
    }

    public static final int getUpperArmHint(BodyMeasure m, BodyMeasure last) {
        if (m.upperArm > 0)
            return m.upperArm;
        if (last != null && DateUtil.isToday(m.date) && last.upperArm > 0) {
            return last.upperArm;
        }
        return DEFAULT_UPPERARM;
    }

    public static final int getWaistHint(BodyMeasure m, BodyMeasure last) {
        if (m.waist > 0)
            return m.waist;
        if (last != null && DateUtil.isToday(m.date) && last.waist > 0) {
            return last.waist;
        }
        return DEFAULT_WAIST;
    }

    public static final int getWeightHint(BodyMeasure m, BodyMeasure last) {
        if (m.weight > 0)
            return m.weight;
        if (last != null && DateUtil.isToday(m.date) && last.weight > 0) {
            return last.weight;
        }
        return DEFAULT_WEIGHT;
    }

    /**
     * Returns false for null, or as soon as any of the eight readings is zero or negative. A
     * record with only weight and bfr filled therefore stays unfinished, and the order of the
     * checks does not change the result.
     */
    public static final boolean isAllFinished(BodyMeasure m) {
        if (m == null)
            return false;
        if (m.getWeight() <= 0)
            return false;
        if (m.getBfr() <= 0)
            return false;
        if (m.getWaist() <= 0)
            return false;
        if (m.getBust() <= 0)
            return false;
        if (m.getHips() <= 0)
            return false;
        if (m.getShin() <= 0)
            return false;
        if (m.getThigh() <= 0)
            return false;
        if (m.getUpperArm() <= 0)
            return false;

        return true;
    }

    /**
     * Readings start at 0, the value every method here treats as not entered.
     */
    private int weight = 0;

    private int bfr = 0;

    private int bust = 0;

    private int waist = 0;

    private int hips = 0;

    private int upperArm = 0;

    private int thigh = 0;

    private int shin = 0;

    /**
     * Defaults to the moment of construction. The Date constructor replaces it without computing
     * any key, so the keys are then derived lazily on first read.
     */
    private Date date = new Date();

    @JsonIgnore
    private String dayKey;

    @JsonIgnore
    private String weekKey;

    @JsonIgnore
    private String monthKey;

    @JsonIgnore
    private String yearKey;

    private String photoId;

    /**
     * Also excluded from JSON, so this flag is false again on any deserialized copy.
     */
    @JsonIgnore
    private boolean photoChanged;

    public BodyMeasure() {

    }

    public BodyMeasure(Date date) {
        super();
        this.date = date;
    }

    public int getBfr() {
        return this.bfr;
    }

    public int getBust() {
        return this.bust;
    }

    public Date getDate() {
        return this.date;
    }

    @JsonIgnore
    public String getDayKey() {
        // The key is computed from date on the first call and cached; afterwards only setDate
        // replaces it.
        if (this.dayKey == null && this.date != null) {
            this.dayKey = DateUtil.formatDay(this.date);
        }
        // With no date, the key falls back to the current time and that value is cached. Later
        // calls keep the day of the first call even after the clock moves on.
        if (this.dayKey == null) {
            this.dayKey = DateUtil.formatDayMillis(System.currentTimeMillis());
        }
        return this.dayKey;
    }

    public int getHips() {
        return this.hips;
    }

    @JsonIgnore
    public String getMonthKey() {
        if (this.monthKey == null && this.date != null) {
            this.monthKey = DateUtil.formatMonth(date);
        }
        if (this.monthKey == null) {
            this.monthKey = DateUtil.formatMonthMillis(System.currentTimeMillis());
        }
        return this.monthKey;
    }

    public String getPhotoId() {
        return photoId;
    }

    public int getShin() {
        return this.shin;
    }

    public int getThigh() {
        return this.thigh;
    }

    public int getUpperArm() {
        return this.upperArm;
    }

    public int getWaist() {
        return this.waist;
    }

    @JsonIgnore
    public String getWeekKey() {
        // Uses DateUtil's week-number helpers rather than a formatter, but keeps the same caching
        // and current-time fallback as getDayKey.
        if (this.weekKey == null && this.date != null) {
            this.weekKey = DateUtil.getWeekNumberOf(date);
        }
        if (this.weekKey == null) {
            this.weekKey = DateUtil.getWeekNumber(System.currentTimeMillis());
        }
        return this.weekKey;
    }

    public int getWeight() {
        return this.weight;
    }

    @JsonIgnore
    public String getYearKey() {
        if (this.yearKey == null && this.date != null) {
            this.yearKey = DateUtil.formatYear(date);
        }
        if (this.yearKey == null) {
            this.yearKey = DateUtil.formatYearMillis(System.currentTimeMillis());
        }
        return this.yearKey;
    }

    @JsonIgnore
    public boolean isPhotoChanged() {
        return photoChanged;
    }

    // Truncated to a multiple of 100.
    public void setBfr(int bfr) {
        // Integer division truncates toward zero: 17350 becomes 17300, 99 becomes 0 (which then
        // counts as not entered), and -150 becomes -100.
        this.bfr = (bfr / 100) * 100;
    }

    /**
     * Unlike setBfr and setWeight, this and the other length setters store the value unrounded.
     */
    public void setBust(int bust) {
        this.bust = bust;
    }

    /**
     * Recomputes all four keys at once so they match the new date. Without this, the getters would
     * keep returning keys cached for the old date.
     */
    public void setDate(Date date) {
        this.date = date;
        this.dayKey = DateUtil.formatDay(date);
        this.weekKey = DateUtil.getWeekNumberOf(date);
        this.monthKey = DateUtil.formatMonth(date);
        this.yearKey = DateUtil.formatYear(date);
    }

    public void setHips(int hips) {
        this.hips = hips;
    }

    @JsonIgnore
    public void setPhotoChanged(boolean photoChanged) {
        this.photoChanged = photoChanged;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setShin(int shin) {
        this.shin = shin;
    }

    public void setThigh(int thigh) {
        this.thigh = thigh;
    }

    public void setUpperArm(int upperArm) {
        this.upperArm = upperArm;
    }

    public void setWaist(int waist) {
        this.waist = waist;
    }

    // Truncated to a multiple of 100.
    public void setWeight(int weight) {
        // Same truncation as setBfr: 55999 is stored as 55900.
        this.weight = (weight / 100) * 100;
    }

}

/*
 * Holds one training program as loaded from data, with its ordered list of ProgramDaily entries,
 * fee flags, status and coach fields, plus static helpers that take the program as an argument.
 * The navigation helpers locate a day by its id in programDailyList: getDailyBean and
 * getDailyIndex scan the list, and getNextDaily and getPrevDaily use isLastOne and isFirstOne to
 * wrap around at the ends. Apart from getFirstCoach and getProgramDescUrl, which do not check for
 * a null program, the helpers return null, 0 or false for a null program or a null list instead of
 * throwing. The fee helpers read flagFee and flagFeeVip, where 0 makes isFree or isVFree true.
 */
package com.talrizo.core.model;

import com.talrizo.core.server.ServerManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class Program extends PhotoSet {
    /**
     * Difficulty levels stored in difficulty; DIFFICULTY_NONE is 0, the same value an unset int
     * field holds.
     */
    public static final int DIFFICULTY_JUNIOR = 1;
    public static final int DIFFICULTY_MIDDLE = 2;
    public static final int DIFFICULTY_NONE = 0;
    public static final int DIFFICULTY_SENIOR = 3;
    /**
     * Compared against status by isOnline and isPreOnline; an unset status reads as 0, which
     * equals STATUS_OFFLINE.
     */
    public static int STATUS_OFFLINE = 0;
    public static int STATUS_ONLINE = 1;
    public static int STATUS_PRE_ONLINE = 2;
    private String adText;
    private String adType;
    private String adUrl;
    private BodyGoalConfig baseRecommendFactor;
    /**
     * The setters store these maps by reference and the getters return the same reference, so
     * changes made by a caller show up here.
     */
    private Map<String, Float> calculateFactor;
    private String coachDesc;
    private String coachId;
    private String coachName;
    private String coachPhoto;
    private String content;
    private Date createTime;
    private String descExerciser;
    private String descGoal;
    private String descSimple;
    private String descTime;
    private int difficulty;
    /**
     * 0 makes isFree true; any other value makes it false and lets isOnlyVipFree depend on
     * flagFeeVip alone.
     */
    private int flagFee;
    private int flagFeeVip;
    /**
     * Used by getProgramDescUrl to build the page path and compared with 1000 by isOneSong.
     */
    private int id;
    private String instrument;
    private Map<String, Integer> intrinsicFactor;
    private String part;
    private String photo;
    private Long playCount;
    private String previewUrl;
    /**
     * Order matters: the first and last entries are the wrap-around points for getNextDaily and
     * getPrevDaily, and getDailyIndex returns positions in this list.
     */
    private List<ProgramDaily> programDailyList;
    private String saleUrl;
    private String shareObject;
    private int status;
    private String subtitle;
    private String title;

    /**
     * Linear search by ProgramDaily id that returns the first match, so with duplicate ids the
     * later entries are never found; null for a null program, a null list or no match.
     */
    public static ProgramDaily getDailyBean(Program program, int i) {
        if (!(program == null || program.getProgramDailyList() == null)) {
            for (ProgramDaily programDaily : program.getProgramDailyList()) {
                if (programDaily.getId() == i) {
                    return programDaily;
                }
            }
        }
        return null;
    }

    /**
     * Returns the position of the first entry whose id equals i; 0 is returned for a match at the
     * head and also for no match or a null program, so 0 alone does not prove the id exists.
     */
    public static int getDailyIndex(Program program, int i) {
        if (!(program == null || program.getProgramDailyList() == null)) {
            for (int i2 = 0; i2 < program.getProgramDailyList().size(); i2++) {
                if (((ProgramDaily) program.getProgramDailyList().get(i2)).getId() == i) {
                    return i2;
                }
            }
        }
        return 0;
    }

    /**
     * Resolves a day id to its video id through getDailyBean; 0 when the day is not found.
     */
    public static int getDailyVideoId(Program program, int i) {
        ProgramDaily dailyBean = getDailyBean(program, i);
        return dailyBean != null ? dailyBean.getVideoId() : 0;
    }

    /**
     * Parses the first entry of the comma-separated coachId, e.g. "12,34" gives 12. A non-numeric
     * first entry such as "" or "a,5" is caught and gives null, as does a null coachId, while a
     * null program throws before the try.
     */
    public static final Long getFirstCoach(Program program) {
        if (program.getCoachId() != null) {
            try {
                String[] split = program.getCoachId().split(",");
                if (split.length > 0) {
                    return Long.valueOf(Long.parseLong(split[0]));
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Wraps around: with day ids [5, 8, 9], day 9 gives day 5 through isLastOne and day 5 gives
     * day 8 through index 0 + 1; an empty or missing list gives null.
     */
    public static final ProgramDaily getNextDaily(Program program, int i) {
        if (program == null || program.getProgramDailyList() == null || program.getProgramDailyList().size() == 0) {
            return null;
        }
        return isLastOne(program, i) ? (ProgramDaily) program.getProgramDailyList().get(0) : (ProgramDaily) program.getProgramDailyList().get(getDailyIndex(program, i) + 1);
    }

    public static final int getNextDailyId(Program program, int i) {
        ProgramDaily nextDaily = getNextDaily(program, i);
        return nextDaily == null ? 0 : nextDaily.getId();
    }

    /**
     * Mirror of getNextDaily: with day ids [5, 8, 9], day 5 wraps to day 9 through isFirstOne and
     * day 8 gives day 5 through index 1 - 1.
     */
    public static final ProgramDaily getPrevDaily(Program program, int i) {
        if (program == null || program.getProgramDailyList() == null || program.getProgramDailyList().size() == 0) {
            return null;
        }
        return isFirstOne(program, i) ? (ProgramDaily) program.getProgramDailyList().get(program.getProgramDailyList().size() - 1) : (ProgramDaily) program.getProgramDailyList().get(getDailyIndex(program, i) - 1);
    }

    /**
     * Builds the description page address on the current server from the id alone; a null program
     * throws.
     */
    public static final String getProgramDescUrl(Program program) {
        // For id 42 the path appended to the base is "/client/p42.html".
        return ServerManager.getInstance().getCurrentServer().getBase() + "/client/p" + program.getId() + ".html";
    }

    /**
     * Here i is a video id, not a day id; the result is true if any day in the list uses that
     * video.
     */
    public static final boolean hasVideo(Program program, int i) {
        if (program != null && program.getProgramDailyList() != null) {
            for (ProgramDaily daily : program.getProgramDailyList()) {
                if (daily.getVideoId() == i) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the list is non-empty and its first entry has id i.
     */
    public static final boolean isFirstOne(Program program, int i) {
        return program != null && program.getProgramDailyList() != null && program.getProgramDailyList().size() > 0 && ((ProgramDaily) program.getProgramDailyList().get(0)).getId() == i;
    }

    public static final boolean isFree(Program program) {
        return isFree(program, false);
    }

    /**
     * Passing z as true forces false whatever the flags; otherwise free means flagFee is 0.
     */
    public static final boolean isFree(Program program, boolean z) {
        return !z && program != null && program.getFlagFee() == 0;
    }

    /**
     * True only when the list is non-empty and its last entry has id i; in a one-day list
     * isFirstOne and isLastOne both hold for that id, so getNextDaily and getPrevDaily return the
     * same day.
     */
    public static final boolean isLastOne(Program program, int i) {
        return program != null && program.getProgramDailyList() != null && program.getProgramDailyList().size() > 0 && ((ProgramDaily) program.getProgramDailyList().get(program.getProgramDailyList().size() - 1)).getId() == i;
    }

    /**
     * True for any non-null program whose id is below 1000, e.g. 999 but not 1000.
     */
    public static final boolean isOneSong(Program program) {
        return program != null && program.getId() < 1000;
    }

    public static final boolean isOnline(Program program) {
        return program != null && program.getStatus() == STATUS_ONLINE;
    }

    /**
     * True when flagFee is non-zero and flagFeeVip is 0; a null program gives false because
     * isVFree rejects it.
     */
    public static final boolean isOnlyVipFree(Program program) {
        return !isFree(program) && isVFree(program);
    }

    public static final boolean isPreOnline(Program program) {
        return program != null && program.getStatus() == STATUS_PRE_ONLINE;
    }

    public static final boolean isVFree(Program program) {
        return program != null && program.getFlagFeeVip() == 0;
    }

    public String getAdText() {
        return this.adText;
    }

    public String getAdType() {
        return this.adType;
    }

    public String getAdUrl() {
        return this.adUrl;
    }

    public BodyGoalConfig getBaseRecommendFactor() {
        return this.baseRecommendFactor;
    }

    public Map<String, Float> getCalculateFactor() {
        return this.calculateFactor;
    }

    public String getCoachDesc() {
        return this.coachDesc;
    }

    public String getCoachId() {
        return this.coachId;
    }

    public String getCoachName() {
        return this.coachName;
    }

    public String getCoachPhoto() {
        return this.coachPhoto;
    }

    public String getContent() {
        return this.content;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public String getDescExerciser() {
        return this.descExerciser;
    }

    public String getDescGoal() {
        return this.descGoal;
    }

    public String getDescSimple() {
        return this.descSimple;
    }

    public String getDescTime() {
        return this.descTime;
    }

    public int getDifficulty() {
        return this.difficulty;
    }

    public int getFlagFee() {
        return this.flagFee;
    }

    public int getFlagFeeVip() {
        return this.flagFeeVip;
    }

    public int getId() {
        return this.id;
    }

    public String getInstrument() {
        // Falls back to "no equipment" when none is set
        return (this.instrument == null || this.instrument.trim().length() == 0) ? "无器械" : this.instrument;
    }

    public Map<String, Integer> getIntrinsicFactor() {
        return this.intrinsicFactor;
    }

    public String getPart() {
        return this.part;
    }

    /**
     * Overrides the PhotoSet accessor so that it reads this class's own photo field.
     */
    @Override
    public String getPhoto() {
        return this.photo;
    }

    public Long getPlayCount() {
        return this.playCount;
    }

    public String getPreviewUrl() {
        return this.previewUrl;
    }

    public List<ProgramDaily> getProgramDailyList() {
        return this.programDailyList;
    }

    public String getSaleUrl() {
        return this.saleUrl;
    }

    public String getShareObject() {
        return this.shareObject;
    }

    public int getStatus() {
        return this.status;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAdText(String str) {
        this.adText = str;
    }

    public void setAdType(String str) {
        this.adType = str;
    }

    public void setAdUrl(String str) {
        this.adUrl = str;
    }

    public void setBaseRecommendFactor(BodyGoalConfig bodyGoalConfig) {
        this.baseRecommendFactor = bodyGoalConfig;
    }

    public void setCalculateFactor(Map<String, Float> map) {
        this.calculateFactor = map;
    }

    public void setCoachDesc(String str) {
        this.coachDesc = str;
    }

    public void setCoachId(String str) {
        this.coachId = str;
    }

    public void setCoachName(String str) {
        this.coachName = str;
    }

    public void setCoachPhoto(String str) {
        this.coachPhoto = str;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setCreateTime(Date date) {
        this.createTime = date;
    }

    public void setDescExerciser(String str) {
        this.descExerciser = str;
    }

    public void setDescGoal(String str) {
        this.descGoal = str;
    }

    public void setDescSimple(String str) {
        this.descSimple = str;
    }

    public void setDescTime(String str) {
        this.descTime = str;
    }

    public void setDifficulty(int i) {
        this.difficulty = i;
    }

    public void setFlagFee(int i) {
        this.flagFee = i;
    }

    public void setFlagFeeVip(int i) {
        this.flagFeeVip = i;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setInstrument(String str) {
        this.instrument = str;
    }

    public void setIntrinsicFactor(Map<String, Integer> map) {
        this.intrinsicFactor = map;
    }

    public void setPart(String str) {
        this.part = str;
    }

    @Override
    public void setPhoto(String str) {
        this.photo = str;
    }

    public void setPlayCount(Long l) {
        this.playCount = l;
    }

    public void setPreviewUrl(String str) {
        this.previewUrl = str;
    }

    public void setProgramDailyList(List<ProgramDaily> list) {
        this.programDailyList = list;
    }

    public void setSaleUrl(String str) {
        this.saleUrl = str;
    }

    public void setShareObject(String str) {
        this.shareObject = str;
    }

    public void setStatus(int i) {
        this.status = i;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }
}

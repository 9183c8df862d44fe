/*
 * Describes one training record, such as a program day, a video, a structured training, a timer
 * session or a run, with the identifiers and media fields that kind of record needs. The static
 * getPhoto, getTitle and getSubTitle helpers turn a record into display text and an image. They
 * prefer values stored on the record, and when those are blank they look up the program, video or
 * training through the shared manager singletons. All lookup failures are caught, so these helpers
 * return a fallback value instead of throwing.
 */
package com.talrizo.core.data;

import com.talrizo.core.model.Program;
import com.talrizo.core.model.ProgramDaily;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.Video;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.movement.TrainingManager;
import com.talrizo.core.video.VideoManager;

public class TrainingItem extends BaseModel {
    private Integer kcal;

    private Integer time;

    private Long stFeedId;

    private Long stId;

    private Integer dailyId;

    private Integer programId;

    private Integer videoId;

    private Integer runDistance;

    private String runImage;

    private String runData;

    /**
     * Kind code that selects the branch used by the static getTitle and getSubTitle helpers. For
     * example, 1 means program, 2 video, 5 and 0 get fixed texts, and 6 or 7 a structure name or
     * training.
     */
    private int type;

    private String title;

    private String subTitle;

    private String name;

    private Integer planId;

    private Integer planItemId;

    private String defaultPhoto;

    private Integer posterId;

    private String posterImage;

    private Long tagId;

    private String structName;

    private Long uthId;

    private String uuid;

    private String trainingType;

    private String trainingVolume;

    private String timerTitle;

    /**
     * Uses defaultPhoto first, then posterImage, and returns null when both are missing. A value
     * made only of whitespace counts as missing because it is trimmed before the length check.
     */
    public static final String getPhoto(TrainingItem model) {
        if (model.getDefaultPhoto() != null && model.getDefaultPhoto().trim().length() > 0) {
            return model.getDefaultPhoto();
        } else if (model.getPosterImage() != null && model.getPosterImage().trim().length() > 0) {
            return model.getPosterImage();
        } else {
            return null;
        }
    }

    /**
     * A stored subtitle wins. Unlike the title check, it is not trimmed, so a subtitle made only
     * of spaces is still returned as it is.
     */
    public static final String getSubTitle(TrainingItem model) {
        if (model.getSubTitle() != null && model.getSubTitle().length() > 0) {
            return model.getSubTitle();
        }
        // Only type 1 has a lookup. Every other type, and any failure in the lookup chain, ends
        // with the empty string below.
        try {
            switch (model.getType()) {
                case 1:{
                    // Goes from the program, to its daily entry for dailyId, to that entry's
                    // video. A null at any step throws, and the catch below handles it.
                    Program prog = TrainPlanManager.getInstance().getProgram(model.getProgramId());
                    ProgramDaily dailyBean = Program.getDailyBean(prog, model.getDailyId());
                    Video vd = VideoManager.getInstance().getVideo(dailyBean.getVideoId());
                    return vd.getTitle();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * A stored title that is non-blank after trimming wins. Otherwise the type decides where the
     * title comes from, and anything unmatched or failing falls back to the fixed string at the
     * end.
     */
    public static final String getTitle(TrainingItem model) {
        if (model.getTitle() != null && model.getTitle().trim().length() > 0) {
            return model.getTitle();
        }
        try {
            switch (model.getType()) {
                case 1: {
                    // Throws if the program is not loaded. The exception is swallowed, and the
                    // method returns the generic fallback.
                    return TrainPlanManager.getInstance().getProgram(model.getProgramId()).getTitle();
                }
                case 2:{
                    Video video = VideoManager.getInstance().getVideo(model.getVideoId());
                    return video.getTitle();
                }
                // Types 6 and 7 share this branch. A non-blank structName is preferred over
                // looking up the training by stId.
                case 6:
                case 7:{
                    String structName = model.getStructName();
                    if (structName != null && structName.trim().length() > 0) {
                        return structName;
                    } else {
                        return TrainingManager.getInstance().getTraining(model.getStId()).getTitle();
                    }
                }
                case 0:{
                    String timerTitle = model.getTimerTitle();
                    // Timer records use their own timerTitle if one is set, and only then use a
                    // fixed timer text. Unlike structName, this value is not trimmed.
                    if (timerTitle != null && timerTitle.length() > 0) {
                        return timerTitle;
                    }
                    return "\u8ba1\u65f6\u5668\u8bad\u7ec3";
                }
                case 5:{
                    return "\u8dd1\u6b65";
                }
            }
        } catch (Exception e) {
        }
        // Reached for unknown types and for every exception in the switch above.
        return "\u8bad\u7ec3";

    }

    public Integer getDailyId() {
        return dailyId;
    }

    public String getDefaultPhoto() {
        return defaultPhoto;
    }

    public Integer getKcal() {
        return kcal;
    }

    public String getName() {
        return name;
    }

    public Integer getPlanId() {
        return planId;
    }

    public Integer getPlanItemId() {
        return planItemId;
    }

    public Integer getPosterId() {
        return posterId;
    }

    public String getPosterImage() {
        return posterImage;
    }

    public Integer getProgramId() {
        return programId;
    }

    public String getRunData() {
        return runData;
    }

    public Integer getRunDistance() {
        return runDistance;
    }

    public String getRunImage() {
        return runImage;
    }

    public Long getStFeedId() {
        return stFeedId;
    }

    public Long getStId() {
        return stId;
    }

    public String getStructName() {
        return structName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Long getTagId() {
        return tagId;
    }

    public Integer getTime() {
        return time;
    }

    public String getTimerTitle() {
        return timerTitle;
    }

    public String getTitle() {
        return title;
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

    public Long getUthId() {
        return uthId;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setDailyId(Integer dailyId) {
        this.dailyId = dailyId;
    }

    public void setDefaultPhoto(String defaultPhoto) {
        this.defaultPhoto = defaultPhoto;
    }

    public void setKcal(Integer kcal) {
        this.kcal = kcal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public void setPlanItemId(Integer planItemId) {
        this.planItemId = planItemId;
    }

    public void setPosterId(Integer posterId) {
        this.posterId = posterId;
    }

    public void setPosterImage(String posterImage) {
        this.posterImage = posterImage;
    }

    public void setProgramId(Integer programId) {
        this.programId = programId;
    }

    public void setRunData(String runData) {
        this.runData = runData;
    }

    public void setRunDistance(Integer runDistance) {
        this.runDistance = runDistance;
    }

    public void setRunImage(String runImage) {
        this.runImage = runImage;
    }

    public void setStFeedId(Long stFeedId) {
        this.stFeedId = stFeedId;
    }

    public void setStId(Long stId) {
        this.stId = stId;
    }

    public void setStructName(String structName) {
        this.structName = structName;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setTimerTitle(String timerTitle) {
        this.timerTitle = timerTitle;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setUthId(Long uthId) {
        this.uthId = uthId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }
}

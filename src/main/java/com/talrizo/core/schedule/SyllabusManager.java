/*
 * Turns a course template and the user's training plan into a DailyPlan of dated days and tasks,
 * and keeps that plan state across launches. fetchPlan requests the plan detail and waits for
 * loadSyllabusResources to fetch trainings and videos. It then checks the purchase, stores the
 * plan and template, rebuilds currentSyllabus with buildSyllabus, dispatches
 * NOTIFICATION_SYLLABUS_NEW and persists through saveState. onInitialize reads the same FileStore
 * keys back and rebuilds the syllabus from the stored template. planProgress records finished item
 * ids for a single plan id; updateTaskValue writes to it and isItemFinished reads it while
 * building tasks.
 */
package com.talrizo.core.schedule;

import android.content.Context;

import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.api.FailedRequestInfo;
import com.talrizo.core.api.syllabus.plan.PlanDetailRequest;
import com.talrizo.core.app.DeepLinkUtil;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.purchase.PurchaseCache;
import com.talrizo.core.movement.TrainingManager;
import com.talrizo.core.b.trainingcache.TrainingCache;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.Movement;
import com.talrizo.core.model.ResultHolder;
import com.talrizo.core.model.Video;
import com.talrizo.core.body.BodyMeasure;
import com.talrizo.core.plan.Course;
import com.talrizo.core.plan.CourseSection;
import com.talrizo.core.plan.CourseSubitem;
import com.talrizo.core.plan.PlanItem;
import com.talrizo.core.plan.Schedule;
import com.talrizo.core.plan.TrainingPlan;
import com.talrizo.core.plan2.PlanDetail;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.TrainingPlanPurchaseResult;
import com.talrizo.core.response.VideoListResult;
import com.talrizo.core.training.Training;
import com.talrizo.core.training.TrainingItem;
import com.talrizo.core.training.list.TrainingList;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.RequestSender.TypedCallback;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.FileStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SyllabusManager extends CacheInitializer {

    private static final SyllabusManager instance = new SyllabusManager();

    public static SyllabusManager getInstance() {
        return instance;
    }

    DailyPlan currentSyllabus;

    TrainingPlan userPlan;
    List<BodyMeasure> bodyMeasurements;

    Map<Integer, Course> templates = new HashMap<Integer, Course>();
    Map<Integer, TrainingPlan> userPlans = new HashMap<Integer, TrainingPlan>();

    List<Course> sampleTemplates;
    List<PlanProgress> planHistory = new ArrayList<PlanProgress>();

    Set<Integer> allTemplateIds = new HashSet<Integer>();
    Set<Integer> newTemplateIds = new HashSet<Integer>();

    /**
     * Finished section ids for the plan whose id is planId; it is saved and loaded under
     * KEY_FILE_TP_HISTORY.
     */
    static class PlanProgress extends BaseModel {
        int planId;
        Set<Integer> finishedItems = new HashSet<Integer>();

        public Set<Integer> getFinishedItems() {
            return finishedItems;
        }
        public int getPlanId() {
            return planId;
        }
        public void setFinishedItems(Set<Integer> finishedItems) {
            this.finishedItems = finishedItems;
        }
        public void setPlanId(int planId) {
            this.planId = planId;
        }
    }

    PlanProgress planProgress = new PlanProgress();

    Map<String, Object> cache = new HashMap<String, Object>();

    /**
     * Body measurements are set on the result first; with a null template that is all the returned
     * DailyPlan receives.
     */
    public final DailyPlan buildSyllabus(Course template, TrainingPlan plan, List<BodyMeasure> bodyMeasures){
        DailyPlan daylyPlan = new DailyPlan();
        daylyPlan.setItems(bodyMeasures);

        if(template != null) {
            // Sorts the template's own item list in place by day; the grouping loop below depends
            // on sections of the same day being adjacent.
            Collections.sort(template.getItems(), new Comparator<CourseSection>() {
                @Override
                public int compare(CourseSection lhs, CourseSection rhs) {
                    return (lhs.getDay() < rhs.getDay() ? -1 : (lhs.getDay() == rhs.getDay() ? 0 : 1));
                }
            });

            Map<Integer, PlanItem> itemMap = new HashMap<Integer, PlanItem>();
            if(plan != null && plan.getItems() != null){
                for (PlanItem i : plan.getItems()) {
                    // Plan items are keyed by item id, and a later item with the same id replaces
                    // an earlier one.
                    itemMap.put(i.getItemId(), i);
                }
            }

            // Day offsets count from the start of the plan's start day, or from the start of today
            // when there is no plan.
            long firstTrainingDay = plan != null ? DateUtil.dayStart(plan.getStartDate()) : DateUtil.dayStart(System.currentTimeMillis());
            DayPlan d = new DayPlan();
            int num;
            for(CourseSection cs : template.getItems()){
                num = cs.getDay();
                long day = DateUtil.addDays(firstTrainingDay, num);
                // A section on a new date closes the current DayPlan and opens one whose index is
                // one higher. Example: sections on days 0, 0 and 2 give one DayPlan with two
                // tasks, then another for day 2.
                if(d.time != 0 && d.time != day){
                    daylyPlan.days.add(d);
                    int n = d.index;
                    d = new DayPlan();
                    d.index = n + 1;
                }
                // A time of 0 marks a fresh DayPlan; its first section sets the date and day
                // number.
                if(d.time == 0){
                    d.time = day;
                    d.day = num;
                }
                // Task fields take section values under different names. type is the section id
                // used for lookups and finished checks, status is the section position that picks
                // the bucket below, title is the image url and sort is the poster id.
                Task task = new Task();
                task.number = num;
                task.type = cs.getId();
                task.order = cs.getType();
                task.title = cs.getImageUrl();
                task.link = cs.getUrl();
                task.label = cs.getTitle();
                task.duration = cs.getTotalTime();
                task.status = cs.getPosition();
                task.advanced = cs.getCanAdvance() == 1;
                task.sort = cs.getPosterId();

                if(template.getSubitems()!=null && template.getSubitems().size()>0) {
                    List<CourseSubitem> items = new ArrayList<CourseSubitem>();
                    for(CourseSubitem sub : template.getSubitems()){
                        // Subitems belong to a section when their item id equals the section id.
                        if(sub.getItemId() == cs.getId()) {
                            items.add(sub);
                        }
                    }
                    if(items.size() > 0) {
                        // the section itself comes first, followed by its subitems
                        CourseSubitem i = new CourseSubitem();
                        i.setItemId(cs.getId());
                        i.setUrl(cs.getUrl());
                        i.setTitle(cs.getTitle());
                        items.add(0, i);
                        task.resources = items;
                    }
                }

                // For training links, the long id parameter becomes ref, and the movement ids of
                // that training's content go into idList for the download step below.
                if(DeepLinkUtil.matchesPath(task.link, "/stTraining")){
                    long ref = DeepLinkUtil.getLongIdParam(task.link);
                    if(ref!=0) {
                        task.ref = ref;
                        Training t = TrainingManager.getInstance().getTraining(task.ref);
                        if(t != null) {
                            for(TrainingItem ti : t.getContentObj()) {
                                task.idList.add(ti.getmId());
                            }
                        }
                    }
                } else if(DeepLinkUtil.matchesPath(task.link, "/video")){
                    // For video links, the int id parameter is stored in level, which the download
                    // step uses to look up the video.
                    int id = DeepLinkUtil.getIdParam(task.link);
                    if(id !=0) {
                        task.level = id;
                    }
                }

                PlanItem sub = itemMap.get(cs.getId());
                // The completion id comes from the plan item; with none, a finished mark in
                // planProgress is shown as -1, the same marker updateTaskValue uses when no id is
                // given.
                task.id = sub != null ? sub.getUthid() : null;
                if(task.id==null){
                    if(isItemFinished(plan.getId(), task.type)){
                        task.id = -1L;
                    }
                }

                // Positions 1 to 5 choose a bucket; a task with any other position is built but
                // added to no bucket.
                if(task.status == 1){
                    d.intros.add(task);
                } else if(task.status == 3){
                    d.tasks.add(task);
                } else if(task.status == 2){
                    d.infos1.add(task);
                } else if(task.status == 4){
                    d.infos2.add(task);
                } else if(task.status == 5){
                    d.tips.add(task);
                }
            }
            // The last open DayPlan is added after the loop, so a template with no sections still
            // yields one empty day.
            daylyPlan.days.add(d);

            Collections.sort(daylyPlan.days, new Comparator<DayPlan>() {
                @Override
                public int compare(DayPlan l, DayPlan r) {
                    return l.getTime() < r.getTime() ? -1 : (l.getTime() > r.getTime() ? 1 : 0);
                }
            });
            // count holds the plan id, which updateTaskValue compares against. enabled is true
            // only when the plan's block value is 1.
            daylyPlan.count = plan!= null ? plan.getId() : 0;
            daylyPlan.enabled = plan != null && plan.getBlock() == 1;
            daylyPlan.tag = plan != null ? plan.getBlockReason() : null;
            daylyPlan.sequence = template.getId();
            daylyPlan.total = template.getType();
            daylyPlan.title = template.getTitle();
            daylyPlan.time = template.getTotalTime();
            daylyPlan.level = template.getFree();
            daylyPlan.name = template.getFrequency();
            daylyPlan.description = template.getSubtitle();
            daylyPlan.selected = template.getNeedLock() == 1;
            daylyPlan.minutes = template.getAvgWeightLoss();
            daylyPlan.rank = plan.getCampId();
            daylyPlan.timestamp = template.getFeedTagId();
            daylyPlan.label = template.getImgUrl();

            // shift every day from an off date onwards by the off interval
            if(plan.getOffDate() != null && plan.getOffDate().size() > 0) {
                // Each off date is compared with the day times as already shifted by earlier off
                // dates. Example: days on D1, D2 and D3 with an off date on D2 and interval 2 move
                // to D1, D2+2 and D3+2.
                for(Schedule s : plan.getOffDate()) {
                    long startDay = DateUtil.dayStart(s.getStartDate().getTime());
                    int interval = s.getInterval();
                    for(int i=0; i<daylyPlan.days.size(); i++) {
                        if(startDay == daylyPlan.days.get(i).time) {
                            for(int j=i; j<daylyPlan.days.size(); j++){
                                DayPlan dp = daylyPlan.days.get(j);
                                dp.time = DateUtil.addDays(dp.time, interval);
                            }
                        }
                    }
                }
            }

            // fill gaps between plan days with placeholder days (index -1)
            List<DayPlan> finalDays = new ArrayList<DayPlan>();
            // Each real day is preceded by placeholders until the day after the last added one
            // matches its date. Example: days on D and D+3 get placeholders for D+1 and D+2.
            for(int i=0; i<daylyPlan.days.size(); i++) {
                if(finalDays.size() != 0){
                    DayPlan toAdd = daylyPlan.days.get(i);
                    while (!DateUtil.isSameDayMillis(DateUtil.addDays(finalDays.get(finalDays.size()-1).getTime(), 1), toAdd.getTime())) {
                        DayPlan mockDay = new DayPlan();
                        mockDay.setTime(DateUtil.addDays(finalDays.get(finalDays.size()-1).getTime(), 1));
                        mockDay.index = -1;
                        finalDays.add(mockDay);
                    }
                    finalDays.add(toAdd);
                }else {
                    finalDays.add(daylyPlan.days.get(i));
                }
            }

            // For each task in a day's task list, a video task adds its video file; otherwise each
            // known movement adds its data and any non-blank title audio.
            for(DayPlan dayPlan: finalDays) {
                for(Task dt : dayPlan.getTasks()) {
                    if(dt.getLevel() != null) {
                        Video video = VideoManager.getInstance().getVideo(dt.getLevel());
                        if(video != null) {
                            dayPlan.downloadUrls.add(video.getFile());
                        }
                    } else if(dt.getIdList() != null) {
                        for(Long l : dt.getIdList()) {
                            Movement mm = TrainingManager.getInstance().getMovement(l);
                            if(mm != null) {
                                dayPlan.downloadUrls.add(mm.getData());
                                if(mm.getTitleAudio() != null && mm.getTitleAudio().trim().length()>0){
                                    dayPlan.downloadUrls.add(mm.getTitleAudio());
                                }
                            }
                        }
                    }
                }
            }
            // The gap-filled list replaces the sorted days, so placeholder days are part of the
            // result.
            daylyPlan.days = finalDays;
        }

        return daylyPlan;
    }

    /**
     * The finished id is recorded only if planProgress tracks the same plan. Tasks in the current
     * syllabus whose section id matches get hid, or -1 when hid is null.
     */
    public void updateTaskValue(int planId, int itemId, Long hid){
        if(planProgress.getPlanId() == planId) {
            planProgress.getFinishedItems().add(itemId);
        }

        if(currentSyllabus != null && currentSyllabus.getCount()== planId){
            for(DayPlan dp : currentSyllabus.getDays()) {
                for(Task t : dp.getTasks()) {
                    if(t.getType() == itemId) {
                        t.setId(hid !=null ? hid : -1);
                    }
                }
            }
        }
    }

    public final void loadSyllabusResources(final Context context, Course cp, boolean useActualUrls, final TypedCallback<BaseResult> callback) {
        // The counter starts at 1 as a guard and is raised once per request, reaching 3. The
        // callback therefore fires only after both request callbacks and the final run at the end,
        // even if a request answers synchronously.
        final AtomicInteger counter = new AtomicInteger();
        counter.incrementAndGet();
        final ResultHolder<BaseResult> holder = new ResultHolder<BaseResult>();

        // reports once all pending loads have finished, with the first failure if any
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(counter.decrementAndGet()<=0) {
                    if(callback != null) {
                        // Success is reported as an EmptyRequestInfo with BaseResult("1");
                        // otherwise the holder's failed result is passed with a FailedRequestInfo.
                        callback.onTypedResponse(null, holder.getValue()==null ? new EmptyRequestInfo() : new FailedRequestInfo(), holder.getValue()==null ? new BaseResult("1") : holder.getValue());
                    }
                }
            }
        };
        counter.incrementAndGet();
        // useActualUrls is passed only to the training fetch; the video load receives just the
        // course.
        TrainingManager.getInstance().fetchTrainingsByItems(context, cp, useActualUrls, new TypedCallback<TrainingList>() {
            @Override
            public void onTypedResponse(Request request, Response response, TrainingList result) {
                if(!BaseResult.isSuccess(result)) {
                    // A later failure overwrites an earlier one in the holder, so the value
                    // reported is the last failure to arrive.
                    holder.setValue(result);
                }
                runnable.run();
            }
        });
        counter.incrementAndGet();
        VideoManager.getInstance().loadVideosFromItems(context, cp, new TypedCallback<VideoListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, VideoListResult result) {
                if(!BaseResult.isSuccess(result)) {
                    holder.setValue(result);
                }
                runnable.run();
            }
        });
        runnable.run();
    }

    public final void fetchPlan(final Context context, final TypedCallback<PlanDetail> callback) {
        PlanDetailRequest r = new PlanDetailRequest(context);
        RequestSender.enqueueTyped(r, PlanDetail.class, new TypedCallback<PlanDetail>() {
            @Override
            public void onTypedResponse(final Request request, final Response response, final PlanDetail result) {
                if(BaseResult.isSuccess(result)) {
                    if(result.getPlan() != null && result.getPlanContent() != null) {
                        // The resource result is not checked; processing and the callback go ahead
                        // whether or not trainings and videos loaded.
                        loadSyllabusResources(context, result.getPlanContent(), false, new TypedCallback<BaseResult>() {
                            @Override
                            public void onTypedResponse(Request r, Response r1, BaseResult resourceResult) {
                                final Runnable processor = new Runnable() {
                                    @Override
                                    public void run() {
                                        userPlan = result.getPlan();
                                        bodyMeasurements = result.getBodyMeasurements();

                                        templates.put(result.getPlanContent().getId(), result.getPlanContent());
                                        // A plan with template id 0 takes the content's id, so
                                        // onInitialize can later find the template in templates.
                                        if(userPlan.getTemplateId() == 0) {
                                            userPlan.setTemplateId(result.getPlanContent().getId());
                                        }

                                        try {
                                            // A different plan id starts an empty progress record,
                                            // discarding finished items of the previous plan.
                                            if(planProgress.planId != userPlan.getId()) {
                                                planProgress = new PlanProgress();
                                                planProgress.planId = userPlan.getId();
                                            }
                                        } catch(Exception e) {
                                        }

                                        currentSyllabus = buildSyllabus(result.getPlanContent(), result.getPlan(), result.getBodyMeasurements());
                                        EventDispatcher.getInstance().dispatch("NOTIFICATION_SYLLABUS_NEW", null);

                                        TrainingCache.getInstance().loadTrainingTasks(context, currentSyllabus, null);
                                        saveState(context);
                                    }
                                };

                                // The purchase check uses the plan's template id before the
                                // processor can replace a 0 value.
                                if(!PurchaseCache.getInstance().isTpPurchased(result.getPlan().getTemplateId())) {
                                    PurchaseCache.getInstance().fetchPayTrainingPlan(context, result.getPlan().getTemplateId(), new TypedCallback<TrainingPlanPurchaseResult>() {
                                        @Override
                                        public void onTypedResponse(Request purchaseRequest, Response purchaseResponse, TrainingPlanPurchaseResult purchaseResult) {
                                            // Runs whatever the purchase fetch returned, and the
                                            // caller always receives the original plan detail.
                                            processor.run();
                                            if(callback != null) {
                                                callback.onTypedResponse(request, response, result);
                                            }
                                        }
                                    });
                                } else {
                                    processor.run();
                                    if(callback != null) {
                                        callback.onTypedResponse(request, response, result);
                                    }
                                }

                            }
                        });
                    } else {
                        // A successful response without a plan or its content clears the syllabus,
                        // notifies listeners and saves, so the cleared state also survives a
                        // restart.
                        currentSyllabus = null;
                        userPlan = null;
                        EventDispatcher.getInstance().dispatch("NOTIFICATION_SYLLABUS_NEW", null);
                        saveState(context);
                        if(callback != null) {
                            callback.onTypedResponse(request, response, result);
                        }
                    }
                } else {
                    // On a failed request the stored state is left as it was and only the caller
                    // is told.
                    if(callback != null) {
                        callback.onTypedResponse(request, response, result);
                    }
                }
            }
        });
    }

    /**
     * Returns false for any plan other than the one planProgress tracks.
     */
    public boolean isItemFinished(int planId, int planItemId) {
        if(planProgress.getPlanId() == planId){
            return planProgress.getFinishedItems().contains(planItemId);
        }
        return false;
    }

    @Override
    public void reset() {
        currentSyllabus = null;
        bodyMeasurements = null;
        userPlan = null;
        allTemplateIds.clear();
        newTemplateIds.clear();
    }

    @Override
    protected void onInitialize(Context context) {
        // Each loaded value replaces a default only when non-null, so a missing file leaves the
        // in-memory defaults in place.
        userPlan = FileStore.load(context, "KEY_FILE_SYLLABUS_USER_PLAN", TrainingPlan.class);
        sampleTemplates = FileStore.loadList(context, "KEY_FILE_SYLLABUS_TEMPLATES_SAMPLE", Course.class);
        Set<Integer> alltemplateIds = FileStore.loadSet(context, "KEY_FILE_SYLLABUS_TEMPLATES_ALL_IDS", Integer.class);
        if(alltemplateIds != null) {
            allTemplateIds.addAll(alltemplateIds);
        }

        Set<Integer> newtemplateIds = FileStore.loadSet(context, "KEY_FILE_SYLLABUS_TEMPLATES_NEW_IDS", Integer.class);
        if(newtemplateIds != null) {
            newTemplateIds.addAll(newtemplateIds);
        }

        Map<Integer, Course> templates = FileStore.loadMap(context, "KEY_FILE_SYLLABUS_TEMPLATES", Integer.class, Course.class);
        if(templates != null) {
            this.templates.putAll(templates);
        }

        // userPlans and planHistory are read here, but saveState writes neither of these keys.
        Map<Integer, TrainingPlan> userPlans2 = FileStore.loadMap(context, "KEY_FILE_SYLLABUS_USER_PLANS_JF", Integer.class, TrainingPlan.class);
        if(userPlans2 != null) {
            this.userPlans.putAll(userPlans2);
        }

        List<PlanProgress> planHistory = FileStore.loadList(context, "KEY_FILE_SYLLABUS_PLANS_HISTORY_JF", PlanProgress.class);
        if(planHistory != null) {
            this.planHistory.addAll(planHistory);
        }

        List<BodyMeasure> bms = FileStore.loadList(context, "KEY_FILE_SYLLABUS_BODY_MEASUREMENTS", BodyMeasure.class);
        if(bms != null) {
            bodyMeasurements = bms;
        }

        PlanProgress t = FileStore.load(context, "KEY_FILE_TP_HISTORY", PlanProgress.class);
        if(t!=null) {
            planProgress = t;
        }

        if(userPlan != null){
            // The template is looked up by the stored plan's template id; bms is the local value
            // loaded above and is null when its file is absent.
            currentSyllabus = buildSyllabus(this.templates.get(userPlan.getTemplateId()), userPlan, bms);
        }
    }

    /**
     * Writes seven keys that onInitialize reads back, including planProgress under
     * KEY_FILE_TP_HISTORY.
     */
    public void saveState(Context context) {
        FileStore.save(context, "KEY_FILE_SYLLABUS_TEMPLATES_SAMPLE", sampleTemplates);
        FileStore.save(context, "KEY_FILE_SYLLABUS_USER_PLAN", userPlan);
        FileStore.save(context, "KEY_FILE_SYLLABUS_TEMPLATES", templates);
        FileStore.save(context, "KEY_FILE_SYLLABUS_BODY_MEASUREMENTS", bodyMeasurements);
        FileStore.save(context, "KEY_FILE_SYLLABUS_TEMPLATES_ALL_IDS", allTemplateIds);
        FileStore.save(context, "KEY_FILE_SYLLABUS_TEMPLATES_NEW_IDS", newTemplateIds);
        FileStore.save(context, "KEY_FILE_TP_HISTORY", planProgress);
    }


}

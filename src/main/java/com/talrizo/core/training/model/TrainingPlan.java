/*
 * Models a training plan. The mode picks which list tracks progress: planItems of PlanItem or
 * freeItems of FreeItem, with DailyItem supplying the shared dailyId. Static helpers take a plan
 * and look up items by dailyId or by list position in the list the mode selects. They treat
 * MODE_NONE like MODE_PLAN and return null for a null plan or a null list. The lock checks walk
 * planItems in order, and an unfinished item opens once the item before it has a finish time and
 * its own scheduled time is at most one day away. Several getters derive defaults from other
 * fields.
 */
package com.talrizo.core.training.model;

import com.talrizo.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练计划信息
 * 
 */
public class TrainingPlan extends BaseModel {

    /**
     * Mode codes. For any other int, getItemsByMode and getItemByModeAtIndex return null.
     */
    public static final int MODE_NONE = 0;

    public static final int MODE_PLAN = 1;

    public static final int MODE_FREE = 2;

    /**
     * 单日训练信息的基类
     */
    public static class DailyItem extends BaseModel {
        /**
         * 单日训练ID
         */
        private int dailyId;

        public int getDailyId() {
            return this.dailyId;
        }

        public void setDailyId(final int dailyId) {
            this.dailyId = dailyId;
        }
    }

    /**
     * 训练计划中单日训练的补充信息
     */
    public static class PlanItem extends DailyItem {
        /**
         * 完成时间
         */
        private Long finishTime;

        /**
         * 安排完成时间
         */
        private long scheduleTime;

        /**
         * 是否为休息日
         */
        private boolean rest;

        final static int VERSION = 1;

        /**
         * getSteps stamps this with 1, and setSteps returns early when the first item's version is
         * 1 or more.
         */
        private int version;

        public Long getFinishTime() {
            return this.finishTime;
        }

        public long getScheduleTime() {
            // A zero scheduleTime falls back to a positive finishTime, and the fallback is written
            // back to the field, so this getter can change state. Schedule 0 with finish 1700
            // returns and stores 1700; schedule 0 with finish null stays 0.
            if (this.scheduleTime == 0L && this.finishTime != null && this.finishTime > 0) {
                this.scheduleTime = this.finishTime;
            }
            return this.scheduleTime;
        }

        public int getVersion() {
            return this.version;
        }

        public boolean isRest() {
            return this.rest;
        }

        public void setFinishTime(final Long finishTime) {
            this.finishTime = finishTime;
        }

        public void setRest(final boolean rest) {
            this.rest = rest;
        }

        public void setScheduleTime(final long scheduleTime) {
            this.scheduleTime = scheduleTime;
        }

        public void setVersion(final int version) {
            this.version = version;
        }
    }

    /**
     * 自由训练中单日训练的补充信息
     */
    public static class FreeItem extends DailyItem {
        /**
         * 训练完成次数
         */
        private int count;

        /**
         * 完成时间
         */
        private Long finishTime;

        /**
         * 训练次数，未记录次数但已完成时为1
         */
        public int getCount() {
            // Only a finished item gets the substitute value. Count 0 with a finish time gives 1,
            // while count -2 with no finish time is returned as -2.
            if (this.count <= 0 && this.finishTime != null) {
                return 1;
            }
            return this.count;
        }

        /**
         * 完成时间
         */
        public Long getFinishTime() {
            return this.finishTime;
        }

        /**
         * 设置训练次数
         * 
         * @param count
         */
        public void setCount(final int count) {
            this.count = count;
        }

        /**
         * 设置完成时间
         * 
         * @param finishTime
         */
        public void setFinishTime(final Long finishTime) {
            this.finishTime = finishTime;
        }
    }

    /**
     * 训练模式，默认为MODE_NONE
     */
    private int mode = MODE_NONE;

    /**
     * 训练计划的ID
     */
    private int programId;

    /**
     * 训练的组数
     */
    private int round;

    /**
     * 是否加入
     */
    private boolean join;

    /**
     * 是否解锁
     *
     */
    private boolean unlocked;

    /**
     * 训练提醒是否打开
     *
     */
    private boolean remind;

    /**
     * 训练提醒时间
     */
    private long remindTime;

    /**
     * 开始训练时间
     */
    private long beginTime;

    /**
     * 该信息的更新时间
     */
    private long updateTime;

    /**
     * 计划完成情况
     */
    private List<PlanItem> planItems;

    /**
     * 自由安排完成情况
     */
    private List<FreeItem> freeItems;

    /**
     * 自由训练的单日训练ID
     */
    private int freeDailyId;

    /**
     * 根据dailyId，返回mode内的item
     */
    public static final DailyItem getItemsByMode(final TrainingPlan tp, final int dailyId) {
        // A null plan, an unknown mode or a dailyId missing from the chosen list all give null.
        if (tp != null) {
            if (tp.getMode() == MODE_PLAN || tp.getMode() == MODE_NONE) {
                return getPlanItem(tp, dailyId);
            } else if (tp.getMode() == MODE_FREE) {
                return getFreeItem(tp, dailyId);
            }
        }
        return null;
    }

    /**
     * 根据mode返回planItems或freeItems
     * 
     * @param tp
     * @return
     */
    public static final List<? extends DailyItem> getItemsByMode(final TrainingPlan tp) {
        if (tp != null) {
            if (tp.getMode() == MODE_PLAN || tp.getMode() == MODE_NONE) {
                // Returns the plan's live list, not a copy, and it is null if it was never set.
                return tp.getPlanItems();
            } else if (tp.getMode() == MODE_FREE) {
                return tp.getFreeItems();
            }
        }
        return null;
    }

    /**
     * 根据index，返回mode内的item
     * 
     * @param tp
     * @param index
     * @return
     */
    public static final DailyItem getItemByModeAtIndex(final TrainingPlan tp, final int index) {
        if (tp != null) {
            if (tp.getMode() == MODE_PLAN || tp.getMode() == MODE_NONE) {
                // The index helpers check bounds, so an out-of-range index gives null rather than
                // an exception.
                return getPlanItemAtIndex(tp, index);
            } else if (tp.getMode() == MODE_FREE) {
                return getFreeItemAtIndex(tp, index);
            }
        }
        return null;
    }

    /**
     * 返回模式：为null时返回MODE_NONE，自由训练返回MODE_FREE，其余返回MODE_PLAN
     * 
     * @param tp
     * @return
     */
    public static final int getModel(final TrainingPlan tp) {
        if (tp == null) {
            return TrainingPlan.MODE_NONE;
        }
        // Unlike the lookup helpers, any mode other than MODE_FREE maps to MODE_PLAN, so mode 0
        // and an unknown mode such as 7 both give MODE_PLAN.
        return tp.getMode() == TrainingPlan.MODE_FREE ? TrainingPlan.MODE_FREE : TrainingPlan.MODE_PLAN;
    }

    /**
     * 根据dailyId定位训练计划里的一个训练
     * 
     * @param dailyId
     * @return
     */
    public static final PlanItem getPlanItem(final TrainingPlan tp, final int dailyId) {
        if (tp != null && tp.getPlanItems() != null) {
            // Linear scan; if dailyIds repeat, the first match wins.
            for (final PlanItem item : tp.getPlanItems()) {
                if (item.getDailyId() == dailyId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 根据位置定位训练计划里的一个训练
     * 
     * @param index
     * @return
     */
    public static final PlanItem getPlanItemAtIndex(final TrainingPlan tp, final int index) {
        if (tp != null && tp.getPlanItems() != null) {
            // An out-of-range index returns null instead of throwing.
            if (index >= 0 && index < tp.getPlanItems().size()) {
                return tp.getPlanItems().get(index);
            }
        }
        return null;
    }

    /**
     * 根据dailyId定位自由训练期间的一个训练
     * 
     * @param dailyId
     * @return
     */
    public static final FreeItem getFreeItem(final TrainingPlan tp, final int dailyId) {
        if (tp != null && tp.getFreeItems() != null) {
            // Linear scan with the first match winning, as in getPlanItem.
            for (final FreeItem item : tp.getFreeItems()) {
                if (item.getDailyId() == dailyId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 根据位置定位自由训练期间的一个训练
     * 
     * @param index
     * @return
     */
    public static final FreeItem getFreeItemAtIndex(final TrainingPlan tp, final int index) {
        if (tp != null && tp.getFreeItems() != null) {
            if (index >= 0 && index < tp.getFreeItems().size()) {
                return tp.getFreeItems().get(index);
            }
        }
        return null;
    }

    /**
     * 训练计划中，截止到之前一个，是否全部已完成
     * 
     * @param tp
     * @param dailyId
     * @return
     */
    public static boolean isPlanFinishedExceptDaily(final TrainingPlan tp, final int dailyId) {
        // A null or empty plan list counts as not finished.
        if (tp != null && tp.getPlanItems() != null && tp.getPlanItems().size() > 0) {
            for (final PlanItem item : tp.getPlanItems()) {
                // The scan stops at the matching item without checking it, so only earlier items
                // count. For items A (finished), B (unfinished), C: dailyId C gives false and
                // dailyId B gives true. If dailyId is absent, every item must be finished.
                if(item.getDailyId()==dailyId){
                    break;
                }
                if (item.getFinishTime() == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 判断训练计划中某天的训练是否加锁
     */
    public static boolean isPlanItemLockedAtDaily(final TrainingPlan tp, final int dailyId) {
        // A null plan, a null list or a dailyId not in the list counts as locked.
        if (tp != null && tp.getPlanItems() != null) {
            PlanItem prev = null;
            for (final PlanItem item : tp.getPlanItems()) {
                if (item.getDailyId() == dailyId) {
                    // An item with a positive finish time is never locked.
                    if (item.getFinishTime() != null && item.getFinishTime() > 0) {
                        return false;
                    }
                    // The first item is never locked. A later one stays locked while the previous
                    // item lacks a finish time or this item's schedule is more than 86,400,000 ms
                    // (24h) ahead. If the previous item is finished, a schedule two days ahead is
                    // locked and one twelve hours ahead is open.
                    return prev == null? false : (prev.getFinishTime() == null || item.getScheduleTime() - System.currentTimeMillis() > 1000 * 24 * 60 * 60L);
                }
                prev=item;
            }
        }
        return true;
    }

    /**
     * 判断依据该定位，训练计划中该定位的信息是否加锁
     * 
     * @param tp
     * @param index
     * @return
     */
    public static boolean isPlanItemLockedAtIndex(final TrainingPlan tp, final int index) {
        // Applies the same rule as isPlanItemLockedAtDaily but by position, and reads the
        // neighbour directly at index - 1 instead of tracking it during a scan.
        if (tp != null && tp.getPlanItems() != null) {
            if (index >= 0 && index < tp.getPlanItems().size()) {
                final PlanItem item = tp.getPlanItems().get(index);
                if (item.getFinishTime() != null  && item.getFinishTime() > 0) {
                    return false;
                }
                if (index > 0) {
                    final PlanItem pre = tp.getPlanItems().get(index - 1);
                    return (pre.getFinishTime() == null || item.getScheduleTime() - System.currentTimeMillis() > 1000 * 24 * 60 * 60L);
                }
                return false;
            }
        }
        // A null plan, a null list or an out-of-range index counts as locked.
        return true;
    }

    public long getBeginTime() {
        // An unset begin time of 0 reads as the current clock, so repeated calls return changing
        // values until it is set.
        return this.beginTime == 0L ? System.currentTimeMillis() : this.beginTime;
    }

    public int getFreeDailyId() {
        return this.freeDailyId;
    }

    public List<FreeItem> getFreeItems() {
        return this.freeItems;
    }

    public int getMode() {
        return this.mode;
    }

    public List<PlanItem> getPlanItems() {
        return this.planItems;
    }

    public int getProgramId() {
        return this.programId;
    }

    public long getRemindTime() {
        return this.remindTime;
    }

    public int getRound() {
        return this.round;
    }

    @Deprecated
    public List<PlanItem> getSteps() {
        // Stamps every plan item with version 1 before returning the list, so a list passed back
        // to setSteps hits its version check and is ignored.
        if (this.planItems != null) {
            for (final PlanItem item : this.planItems) {
                item.setVersion(1);
            }
        }
        return this.planItems;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public boolean isJoin() {
        // In MODE_NONE the plan always reads as joined, whatever the join field holds.
        return this.mode == MODE_NONE ? true : this.join;
    }

    public boolean isRemind() {
        return this.remind;
    }

    public boolean isUnlocked() {
        // In MODE_NONE the plan always reads as unlocked, whatever the unlocked field holds.
        return this.mode == MODE_NONE ? true : this.unlocked;
    }

    public void setBeginTime(final long beginTime) {
        this.beginTime = beginTime;
        // updateTime only moves up to beginTime, never down. With update 100, begin 250 makes both
        // 250; begin 50 leaves update at 100.
        if (this.updateTime < beginTime) {
            this.updateTime = beginTime;
        }
    }

    public void setFreeDailyId(final int freeDailyId) {
        this.freeDailyId = freeDailyId;
    }

    public void setFreeItems(final List<FreeItem> freeItems) {
        this.freeItems = freeItems;
    }

    public void setJoin(final boolean join) {
        this.join = join;
    }

    public void setMode(final int mode) {
        this.mode = mode;
    }

    public void setPlanItems(final List<PlanItem> planItems) {
        this.planItems = planItems;
    }

    public void setProgramId(final int programId) {
        this.programId = programId;
    }

    public void setRemind(final boolean remind) {
        this.remind = remind;
    }

    public void setRemindTime(final long remindTime) {
        this.remindTime = remindTime;
    }

    public void setRound(final int round) {
        this.round = round;
    }

    @Deprecated
    public void setSteps(final List<PlanItem> planItems) {
        // Null or empty input changes nothing.
        if (planItems != null && planItems.size() > 0) {
            try {
                // A list whose first item has version 1 or more is skipped. The catch swallows any
                // exception from this check and carries on with the conversion.
                if (planItems.get(0).version >= 1) {
                    return;
                }
            } catch (final Exception ex) {
            }
            // Builds a new planItems list with only the non-rest items and copies each finish time
            // into scheduleTime. Input [work, rest, work] keeps the two work items.
            this.planItems = new ArrayList<PlanItem>();
            for (final PlanItem item : planItems) {
                if (!item.isRest()) {
                    if (item.getFinishTime() != null) {
                        item.setScheduleTime(item.getFinishTime());
                    }
                    this.planItems.add(item);
                }
            }
        }
    }

    public void setUnlocked(final boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setUpdateTime(final long updateTime) {
        // Unlike setBeginTime, this stores the value as given, so it can move the update time
        // backwards.
        this.updateTime = updateTime;
    }
}

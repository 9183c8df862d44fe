/*
 * Keeps the app's program catalogue and the user's per-program training plans in memory, saves
 * them through FileStore, and keeps both in step with the server. New program lists arrive through
 * syncPrograms or syncProgramsByIds. syncPlansWithPrograms then rebuilds any plan whose dailies no
 * longer match its program, and scheduleTrainPlan gives each plan item a day. Server records come
 * back through recoverTrainPlans and applyTrainPlanRecord, while submitTrainRecordWithCallback
 * reports finished dailies and then refreshes stats and rankings. One shared instance holds every
 * map: onInitialize fills them from files, reset clears the per-user part, and changes go out as
 * EventDispatcher string events.
 */
package com.talrizo.core.b.train;

import android.content.Context;
import android.text.format.DateUtils;

import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.api.program.plan.FetchProgramsRequest;
import com.talrizo.core.api.program.plan.FetchUserProgramsRequest;
import com.talrizo.core.api.program.plan.QuitProgram;
import com.talrizo.core.api.program.plan.QuitTrainPlanRequest;
import com.talrizo.core.api.program.plan.SubmitJoinedPlansRequest;
import com.talrizo.core.api.program.plan.SyncProgramsByIdsRequest;
import com.talrizo.core.api.social.follow.rank.FetchMonthFollowersRequest;
import com.talrizo.core.api.social.follow.rank.FetchWeekFollowersRequest;
import com.talrizo.core.api.train.record.FetchDailyStatsRequest;
import com.talrizo.core.api.train.record.FetchVideoStatsRequest;
import com.talrizo.core.api.train.record.SubmitTrainRecordRequest;
import com.talrizo.core.api.train.record.TrainRecordRequest;
import com.talrizo.core.api.train.recover.RecoverPlansRequest;
import com.talrizo.core.app.App;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.DailyPlayStat;
import com.talrizo.core.model.Program;
import com.talrizo.core.model.ProgramDaily;
import com.talrizo.core.model.ProgramProgress;
import com.talrizo.core.model.ProgramStatistics;
import com.talrizo.core.model.ProgramCategory;
import com.talrizo.core.model.RunRecord;
import com.talrizo.core.model.User;
import com.talrizo.core.model.UserTrainingSummary;
import com.talrizo.core.model.UserVideoCount;
import com.talrizo.core.model.Video;
import com.talrizo.core.training.model.TrainingPlan;
import com.talrizo.core.training.model.TrainingPlan.FreeItem;
import com.talrizo.core.training.model.TrainingPlan.PlanItem;
import com.talrizo.core.training.model.TrainingRecord;
import com.talrizo.core.training.model.TrainingRecord.HistoryEntry;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.CategoryResult;
import com.talrizo.core.response.FollowTrainListResult;
import com.talrizo.core.bean.response.PlanRecoverResult;
import com.talrizo.core.response.ProgramListResult;
import com.talrizo.core.response.ProgramStatListResult;
import com.talrizo.core.response.TrainingStatListResult;
import com.talrizo.core.response.TrainingStatResult;
import com.talrizo.core.response.UserProgramListResult;
import com.talrizo.core.model.program.ProgramDailyVideo;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.Predicate;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.b.trainingcache.TrainingCache;
import com.talrizo.core.schedule.SyllabusManager;
import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Its lifecycle comes from CacheInitializer: onInitialize loads stored state and sets loaded,
 * isInitialized reports that flag, and reset clears per-user data. As an EventListener it reacts
 * to the two events that onInitialize registers.
 */
public class TrainPlanManager  extends CacheInitializer  implements EventDispatcher.EventListener {

   /**
    * Created when the class loads and returned by getInstance. The static scheduleTrainPlan
    * reaches programList and dailyPlayStats through it, so all state lives on this one object.
    */
   public static final TrainPlanManager INSTANCE = new TrainPlanManager();
   /**
    * Catalogue of programs by id. getProgram, scheduling and plan syncing all look programs up
    * here, so a plan whose program is missing from it is not scheduled.
    */
   private ProgramList programList;
   /**
    * Loaded from file in onInitialize and not touched by reset.
    */
   private CategoryResult programCats;

   public Map<Integer, List<Object>> programTrainers;

   public Map<Integer, List<Object>> videoTrainers;

   /**
    * Plans keyed by program id; putTrainPlan overwrites any earlier plan for the same program.
    * savePlanItems reads the values of this map on a pool thread.
    */
   private Map<Integer, TrainingPlan> trainPlans;
   /**
    * Per-program progress records. They survive reset and are written together with
    * dateChangeUserIds by saveDateChangeUsers.
    */
   private RecentProgramList programHistory;
   /**
    * Ids of programs that appear in the latest fetched list but not in the list set before it.
    * Entries older than two weeks are trimmed when the tracker is loaded.
    */
   private NewProgramTracker newestPrograms;
   private boolean programsChanged;
   private final List<TrainHistory> trainHistories;
   /**
    * Set true at the start of onInitialize and set back to false by reset.
    */
   private boolean loaded;
   private Map<Integer, List<Long>> pendingTimes;
   private Map<Integer, List<Long>> finishedTimes;
   private Map<Long, Object> timeCache;
   private Set<Integer> praisedPrograms;
   private Map<Integer, ProgramStatistics> programStats;

   /**
    * Server play counts keyed by video id, merged in by syncVideoStats.
    */
   private Map<Integer, UserVideoCount> videoPlayStats;

   /**
    * Server play counts keyed by program daily id. scheduleTrainPlan raises free-item counts to
    * these values, getProgramPlayCount sums them, and increaseDailyCount bumps them locally.
    */
   private Map<Integer, DailyPlayStat> dailyPlayStats;

   private List<Integer> recentIds;

   private Map<Long, Object> timestampCache;

   /**
    * Loaded from file in onInitialize and not cleared by reset.
    */
   private List<ProgramCategory> recommendCats;

   /**
    * Ranking lists for the current week and month. Each is replaced whole under a lock on this
    * object, and submitTrainRecordWithCallback reads them to decide whether to fetch a ranking
    * again.
    */
   private List<UserTrainingSummary> weekFollowers;

   private List<UserTrainingSummary> monthFollowers;

   private Map<Integer, List<UserTrainingSummary>> weekFollowMap;

   private Map<Integer, List<UserTrainingSummary>> monthFollowMap;

   /**
    * Ids of users for whom the recover-and-submit sequence in syncFollowUsers got a successful
    * submit. A user in this set skips that sequence.
    */
   private Set<Long> dateChangeUserIds;

   /**
    * Maps a video id to the ids of the programs that contain a daily using that video.
    * indexVideoPrograms builds it.
    */
   private Map<Integer, UniqueList<Integer>> videoPrograms;

   private List<ProgramDailyVideo> favVideos;

   private Map<Integer, Object> objectCache;

   private List<Object> objectList;

   private Set<Integer> idSet;

   private Map<Integer, Long> planTimes;

   Set<Integer> pendingIds;

   /**
    * Returns local midnight of the day that holds the given epoch milliseconds. Dividing and then
    * multiplying by 1000 drops the millisecond part. The deprecated Date setters then zero hours,
    * minutes and seconds in the default time zone. Example: 10:15:30.250 local time gives
    * 00:00:00.000 on that same local day.
    */
   private static final long startOfDay(long date) {
      java.util.Date dt = new java.util.Date(date / 1000 * 1000);;
      dt.setHours(0);
      dt.setMinutes(0);
      dt.setSeconds(0);
      return dt.getTime();
   }

   /**
    * Tells the server which daily each joined plan is on today. programIds and dailyIds are filled
    * in step, so index i of each list describes the same plan.
    */
   private void submitJoinedPlans(final Context context, List<TrainingPlan> plans, final RequestSender.TypedCallback<BaseResult> callback) {
      final List<Integer> programIds = new ArrayList<Integer>();
      final List<Integer> dailyIds = new ArrayList<Integer>();
      if(plans!=null) {
         // Sorts the caller's list in place, newest begin time first; null plans compare equal to
         // everything. This order sets the order of the submitted id pairs.
         Collections.sort(plans, new Comparator() {
            public int compare(Object o1, Object o2) {
               return compareTrainPlans((TrainingPlan) o1, (TrainingPlan) o2);
            }

            public int compareTrainPlans(TrainingPlan tp1, TrainingPlan tp2) {
               if (tp1 != null && tp2 != null) {
                  if (tp1.getBeginTime() < tp2.getBeginTime()) {
                     return 1;
                  }

                  if (tp1.getBeginTime() > tp2.getBeginTime()) {
                     return -1;
                  }
               }

               return 0;
            }
         });

         for (TrainingPlan plan : plans) {
            if (plan.isJoin()) {
               // The plan is rescheduled first so that the today check below sees current schedule
               // times. No event is sent from here.
               scheduleTrainPlan(plan, false);
               int curDailyId;
               // A free-mode plan always adds its stored free daily id. A plan-mode plan adds an
               // id only when one of its items is scheduled or finished today; otherwise the plan
               // is skipped entirely, so both lists keep the same length.
               if(plan.getMode()== TrainingPlan.MODE_FREE) {
                  programIds.add(plan.getProgramId());
                  curDailyId = plan.getFreeDailyId();
               }else {
                  TrainingPlan.PlanItem pi = getTodayPlanItem(plan);
                  if(pi==null) {
                     continue;
                  }
                  programIds.add(plan.getProgramId());
                  curDailyId = pi.getDailyId();
               }
               dailyIds.add(curDailyId);
            }

         }
      }
      // When no joined plan gives a pair, no request is sent. The callback instead gets a result
      // built here with status "1", a null request and an EmptyRequestInfo.
      if (programIds.size() > 0 && dailyIds.size()>0) {
         SubmitJoinedPlansRequest request = new SubmitJoinedPlansRequest(context, programIds, dailyIds);
         RequestSender.enqueueTyped(request, BaseResult.class, new RequestSender.TypedCallback<BaseResult>() {
            public void onTypedResponse(Request request, Response response, BaseResult r) {
               if (callback != null) {
                  callback.onTypedResponse(request, response, r);
               }

            }
         });
      } else if(callback!=null) {
         BaseResult r = new BaseResult();
         r.setStatus("1");
         callback.onTypedResponse(null, new EmptyRequestInfo(), r);
      }

   }

   /**
    * Gives a schedule day to each plan item after the last finished one and tops up free-item
    * counts. It does nothing when plan is null or its program is not in programList. The update
    * event goes out only when notify is true and the plan has a plan-item list.
    */
   public static final void scheduleTrainPlan(TrainingPlan plan, boolean notify) {
      Program program = plan!=null? TrainPlanManager.getInstance().getProgram(plan.getProgramId()): null;
      if (plan != null && program!=null) {
         Map<Integer, ProgramDaily> dailyMap = new HashMap<Integer, ProgramDaily>();     // receive all the daily in program
         if(program.getProgramDailyList()!=null) {
            for (ProgramDaily pd : program.getProgramDailyList()) {
               dailyMap.put(pd.getId(), pd);
            }
         }

         // The index of the last item that has a finish time splits the list: items up to that
         // index count as done, and items after it are scheduled.
         List<TrainingPlan.PlanItem> lst = plan.getPlanItems();
         if (lst != null) {
            int lastFinishedIndex = -1;
            for (int i = lst.size() - 1; i >= 0; --i) {     // find the last finished item
               if (lst.get(i).getFinishTime() != null) {
                  lastFinishedIndex = i;
                  break;
               }
            }

            long todayTime = startOfDay(System.currentTimeMillis());

            long currentTime = todayTime;
            // fill in missing finish times up to the last finished item
            for(int i = lastFinishedIndex;i >=0;--i) {
               TrainingPlan.PlanItem item = lst.get(i);
               if(item.getFinishTime()!=null) {
                  currentTime = item.getFinishTime();
               }else {
                  item.setFinishTime(currentTime);
               }
            }

            // The upper bound is tomorrow's midnight. One day is 86,400,000 ms, which still fits
            // in an int.
            long lastest = todayTime + ((int)(24*60*60 * 1000));

            // The first unfinished item is due one day after the last finish, kept between today's
            // and tomorrow's midnight. With no finished item the start is 0, and the bound raises
            // it to today. Example: a last finish two days ago at 18:00 gives yesterday 18:00,
            // which is raised to today's midnight; a finish today at 09:00 gives tomorrow 09:00,
            // which is lowered to tomorrow's midnight.
            long nextScheduleTime = lastFinishedIndex>=0?lst.get(lastFinishedIndex).getFinishTime() + ((int)(24*60*60 * 1000)):0;

            if(nextScheduleTime < todayTime) {    // not earlier than today
               nextScheduleTime = todayTime;
            }

            if(nextScheduleTime > lastest) {
               nextScheduleTime = lastest;
            }

            // Each step adds one day plus interval to the next date. interval is then set to the
            // break of the item just placed, so that break lengthens the gap after the following
            // item. Example: items A, B and C, where A's break is 2 and B's is 0, with A on day T,
            // get T, T+1 and T+4.
            int interval = 0;

            for(int i = (lastFinishedIndex>=0?lastFinishedIndex+1:0);i < lst.size();++i) {
               TrainingPlan.PlanItem item = lst.get(i);
               item.setScheduleTime(nextScheduleTime);

               ++interval;
               nextScheduleTime += ((long)(24*60*60 * 1000)) * interval;

               ProgramDaily pd = dailyMap.get(item.getDailyId());

               // A daily that is missing from the program resets the carried break to zero.
               if(pd ==null) {
                  interval = 0;
               } else {
                  interval = pd.getBreakAfter();
               }
            }

            if (notify) {
               EventDispatcher.getInstance().dispatch("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
            }
         }

         // Free items are neither scheduled nor finished here; their counts only grow to the
         // server's daily play count. A local count above the server value is kept. Example: local
         // 3 and server 5 give 5, while local 6 and server 5 stay at 6.
         if(program!=null && program.getProgramDailyList()!=null) {
            List<FreeItem> frees = plan.getFreeItems();
            if (frees != null) {
               for (FreeItem fi : frees) {
                  ProgramDaily pd = dailyMap.get(fi.getDailyId());
                  if (pd != null) {
                     DailyPlayStat dps = TrainPlanManager.getInstance().dailyPlayStats.get(pd.getId());
                     if (dps != null) {
                        fi.setCount(Math.max(dps.getCount(), fi.getCount()));
                     }
                  }
               }
            }
         }

      }

   }



   /**
    * Applies one server training record to the local plan of its program and returns true only
    * when it wrote something. Records for programs not in programList are ignored. A record with a
    * lower round than the plan is stale. A record with the same round applies only if its newest
    * history time is later than every local finish time and the plan's update time. A higher
    * round, or a missing local plan, always applies.
    */
   private final boolean applyTrainPlanRecord(TrainingRecord r) {
      if(r!=null) {
         Program program = getProgram(r.getProgramId());
         if(program!=null) {
            TrainingPlan plan = getTrainPlan(r.getProgramId());
            if(plan!=null) {
               if(plan.getRound()>r.getRound()) {      // is old data
                  return false;
               }else if(plan.getRound() == r.getRound()) {  // is same one
                  // Local freshness is the latest of all free-item finish times, all plan-item
                  // finish times and the plan's update time.
                  long lastUpdateTime = 0;
                  if (plan.getFreeItems() != null) {
                     for (FreeItem fi : plan.getFreeItems()) {
                        if (fi.getFinishTime() != null) {
                           lastUpdateTime = Math.max(lastUpdateTime, fi.getFinishTime());
                        }
                     }
                  }
                  if (plan.getPlanItems() != null) {
                     for (PlanItem pi : plan.getPlanItems()) {
                        if (pi.getFinishTime() != null) {
                           lastUpdateTime = Math.max(lastUpdateTime, pi.getFinishTime());
                        }
                     }
                  }
                  lastUpdateTime = Math.max(lastUpdateTime, plan.getUpdateTime());

                  // Example: with a local latest of 1000, record entries at 900 and 1200 give a
                  // newest of 1200, so the record applies. Entries at 900 and 1000 return false,
                  // because a tie does not count as newer.
                  long newestTime = 0;
                  if (r.getFreeHistory() != null) {
                     newestTime = Math.max(newestTime, r.getFreeHistory().getTime());
                  }

                  if (r.getHistory() != null) {
                     for (HistoryEntry he : r.getHistory()) {
                        newestTime = Math.max(newestTime, he.getTime());
                     }
                  }

                  if (newestTime <= lastUpdateTime) {     // no newest data
                     return false;
                  }
               }
            }

            if(plan==null) {
               // A new plan is stored before it is filled in, so the fields set below land on the
               // stored object.
               plan = createTrainPlan(program);
               putTrainPlan(plan);
            }
            plan.setMode(r.getMode());
            plan.setUnlocked(r.isUnlock());

            // Only the completed and in-progress states count as joined; any other state unjoins
            // the plan.
            plan.setJoin((r.getState()==TrainingRecord.STATE_IN_COMPLETED||r.getState()==TrainingRecord.STATE_IN_PROGRESS));

            plan.setRemindTime(r.getRemindTime());
            plan.setRemind(!r.isRemindDisabled());

            // A zero time in the record leaves the plan's begin time or update time as it was.
            if(r.getTime() > 0) {
               plan.setBeginTime(r.getTime());
            }

            if(r.getUpdateTime() > 0) {
               plan.setUpdateTime(r.getUpdateTime());
            }

            // The free daily id is set to 0 when the record has no free history.
            plan.setFreeDailyId(r.getFreeHistory()!=null?r.getFreeHistory().getDailyId():0);
            plan.setRound(r.getRound());

            // Each plan item takes the time of the first history entry with its daily id. A zero
            // time leaves the item's finish time unchanged, and items with no matching entry keep
            // theirs.
            if(plan.getPlanItems()!=null && r.getHistory()!=null) {
               for(PlanItem pi: plan.getPlanItems()) {
                  for (HistoryEntry he : r.getHistory()) {
                     if(pi.getDailyId()==he.getDailyId()) {
                        if(he.getTime()>0) {
                           pi.setFinishTime(he.getTime());
                        }
                        break;
                     }
                  }
               }
            }

            // Only the first free item with the free history's daily id is updated, and again only
            // when the time is positive.
            if(plan.getFreeItems()!=null && r.getFreeHistory()!=null) {
               plan.setFreeDailyId(r.getFreeHistory().getDailyId());
               for(FreeItem fi: plan.getFreeItems()) {
                  if(fi.getDailyId() == r.getFreeHistory().getDailyId()) {
                     if(r.getFreeHistory().getTime()>0) {
                        fi.setFinishTime(r.getFreeHistory().getTime());
                     }
                     break;
                  }
               }
            }

            // This runs after the fields are copied. If the plan's dailies no longer match the
            // program, the rebuilt plan then carries the new values.
            syncPlanWithProgram(program);

            return true;
         }
      }
      return false;
   }

   /**
    * Builds a fresh plan-mode plan with one plan item and one free item per daily, in the
    * program's order. It begins now with reminders on. The program's daily list must be non-null.
    */
   public static TrainingPlan createTrainPlan(Program p) {

      List<PlanItem> planItems = new ArrayList<TrainingPlan.PlanItem>();
      List<FreeItem> freeItems = new ArrayList<TrainingPlan.FreeItem>();

      for(int i = 0;i < p.getProgramDailyList().size(); ++i) {
         ProgramDaily pd = p.getProgramDailyList().get(i);
         PlanItem pi = new PlanItem();
         pi.setDailyId(pd.getId());
         pi.setRest(false);
         planItems.add(pi);

         FreeItem fi = new FreeItem();
         fi.setDailyId(pd.getId());
         freeItems.add(fi);
      }

      //  为传入的Program 设置自由训练和计划训练周期Item

      TrainingPlan plan = new TrainingPlan();
      plan.setMode(TrainingPlan.MODE_PLAN);
      plan.setProgramId(p.getId());
      plan.setBeginTime(System.currentTimeMillis());
      plan.setPlanItems(planItems);
      plan.setFreeItems(freeItems);
      plan.setRemind(true);
      // Only year, month, day, hour and minute are set, to 0, 0, 0, 20 and 30. Seconds and
      // milliseconds stay as Calendar.getInstance left them.
      Calendar cl = Calendar.getInstance();
      cl.set(0,0,0,20, 30);   // default remind time 20:30
      plan.setRemindTime(cl.getTimeInMillis());

      return plan;
   }

   /**
    * Returns the ids in newList that are not in oldList. An empty or null oldList gives an empty
    * set, so the first list ever fetched marks nothing as new. Example: old ids 1 and 2 with new
    * ids 2 and 3 give just 3. newList must be non-null when oldList has entries.
    */
   private static Set<Integer> findNewProgramIds(List<Program> oldList, List<Program> newList) {
      if(oldList == null || oldList.size() ==0 ) {
         // no previous list, so nothing counts as new
         return new HashSet<Integer>();
      }
      Set<Integer> ids = new HashSet<Integer>();
      Set<Integer> s = new HashSet<Integer>();
      for(Program p : oldList) {
         s.add(p.getId());
      }
      for(Program p : newList) {
         if(!s.contains(p.getId())) {
            ids.add(p.getId());
         }
      }
      return ids;
   }

   private void putTrainPlan(TrainingPlan p) {
      trainPlans.put(p.getProgramId(), p);
   }

   /**
    * Runs before a server progress list replaces programHistory. Each incoming record takes the
    * local last daily id when that id is above 0, so the locally tracked position survives the
    * replace.
    */
   private void restoreLastDailyIds(List<ProgramProgress> update) {
      if(update!=null) {
         for(ProgramProgress pp : update) {
            ProgramProgress _pp = programHistory.get(pp.getProgramId());
            if(_pp!=null && _pp.getLastDailyId()>0) {
               pp.setLastDailyId(_pp.getLastDailyId());
            }
         }
      }
   }

   public static TrainPlanManager getInstance() {
      return INSTANCE;
   }

   /**
    * Writes both the user-id set and programHistory. Each place in this class that changes
    * programHistory calls this afterwards.
    */
   private void saveDateChangeUsers(Context context) {
      FileStore.save(context, "KEYST_SET_DATE_CHANGE_USER_IDS", dateChangeUserIds);
      FileStore.save(context, "KEY_FILE_PROGRAM_HISTORY", programHistory);
   }

   /**
    * Adds an entry only when the program has none, so an existing last daily id is kept. It needs
    * a current user, whose id is stored on the entry.
    */
   private void addProgramHistory(int programId) {
      if(programHistory.get(programId)==null) {
         ProgramProgress pp = new ProgramProgress();
         pp.setProgramId(programId);
         pp.setUserId(UserManager.getInstance().getCurrentUser().getId());
         pp.setUpdateTime(new Date());
         programHistory.put(pp);
      }
   }

   private void saveVideoPlayStats(Context context) {
      FileStore.save(context, "KEY_FILE_VIDEO_PLAY_STAT_HISTORY", videoPlayStats);
   }

   private void removeProgramHistory(int programId) {
      programHistory.remove(programId);
   }

   private void saveDailyPlayStats(Context context) {
      FileStore.save(context, "KEY_FILE_DAILY_PLAY_STAT_HISTORY", dailyPlayStats);
   }

   public TrainPlanManager() {
      this.trainHistories = new ArrayList<TrainHistory>();
      this.programList = new ProgramList();
      this.programHistory = new RecentProgramList();
      this.newestPrograms = new NewProgramTracker();
      this.programsChanged = false;
      this.pendingTimes = new ConcurrentHashMap<Integer, List<Long>>();
      this.finishedTimes = new ConcurrentHashMap<Integer, List<Long>>();
      this.timeCache = new ConcurrentHashMap<Long, Object>();
      this.praisedPrograms = new HashSet<Integer>();
      this.programStats = new ConcurrentHashMap<Integer, ProgramStatistics>();
      this.programTrainers = new ConcurrentHashMap<Integer, List<Object>>();
      this.videoTrainers = new ConcurrentHashMap<Integer, List<Object>>();
      this.videoPlayStats = new ConcurrentHashMap<Integer, UserVideoCount>();
      this.dailyPlayStats = new ConcurrentHashMap<Integer, DailyPlayStat>();
      this.trainPlans = new ConcurrentHashMap<Integer, TrainingPlan>();
      this.recentIds = new ArrayList<Integer>();
      this.timestampCache = new ConcurrentHashMap<Long, Object>();
      this.recommendCats = new ArrayList<ProgramCategory>();
      this.weekFollowers = new ArrayList<UserTrainingSummary>();
      this.monthFollowers = new ArrayList<UserTrainingSummary>();
      this.weekFollowMap = new HashMap<Integer,List<UserTrainingSummary>>();
      this.monthFollowMap = new HashMap<Integer,List<UserTrainingSummary>>();
      this.dateChangeUserIds = new HashSet<Long>();
      this.videoPrograms = new ConcurrentHashMap<Integer, UniqueList<Integer>>();
      this.favVideos = new ArrayList<ProgramDailyVideo>();
      this.objectCache = new ConcurrentHashMap<Integer, Object>();
      this.objectList = new ArrayList<Object>();
      this.idSet = new HashSet<Integer>();
      this.planTimes = new ConcurrentHashMap<Integer, Long>();
      this.pendingIds = new HashSet<Integer>();
   }

   /**
    * Plans are stored per user under a key that ends in the user's id; with no current user a
    * fixed key is used. savePlanItems calls this on its background thread, so the key reflects the
    * user at the moment of saving.
    */
   private String getPlanCacheKey() {

      User user = UserManager.getInstance().getCurrentUser();
      if(user !=null) {
         return "KEY_FILE_TRAINING_PLAN_" + user.getId();
      }
      return getDefaultPlanCacheKey();
   }

   private String getDefaultPlanCacheKey() {
      return "KEY_FILE_TRAINING_PLAN_9223372036854775807";
   }
   /**
    * Maps each daily's video id to the programs that use it. Across calls, entries are only added.
    * Any exception silently stops the pass and leaves what was indexed so far.
    */
   private void indexVideoPrograms() {
      try {
         for (Program program : programList.getPrograms().values()) {
            for (ProgramDaily pd : program.getProgramDailyList()) {
               int vid = pd.getVideoId();
               UniqueList<Integer> pids = videoPrograms.get(vid);
               if (pids == null) {
                  pids = new UniqueList<Integer>();
                  videoPrograms.put(vid, pids);
               }
               pids.add(program.getId());
            }
         }
      }catch(Exception e) {

      }
   }
   public Program getProgram(int pid) {
      return programList.get(pid);
   }

   /**
    * Scans from the last item back and returns the first one that is either scheduled today or
    * finished today, or null. Because the scan starts at the end, the latest matching item in the
    * plan wins. Example: if item 2 finished today and item 3 is scheduled today, item 3 is
    * returned.
    */
   public PlanItem getTodayPlanItem(TrainingPlan plan) {
      if(plan!=null && plan.getPlanItems() !=null) {
         for(int i = plan.getPlanItems().size()-1;i >= 0;--i) {
            PlanItem pi = plan.getPlanItems().get(i);
            if (DateUtils.isToday(pi.getScheduleTime())) {
               return pi;
            }
            if (pi.getFinishTime() != null && DateUtils.isToday(pi.getFinishTime())) {
               return pi;
            }
         }
      }
      return null;
   }

   /**
    * The raw cast lets the catalogue's result be returned as a Program list.
    */
   public List<Program> getProgramsByFilter(Predicate<Program> predicate) {
      return (List)this.programList.getAllPrograms(predicate);
   }

   /**
    * Updates memory at once. The file write, which also saves dateChangeUserIds, is queued on
    * BackgroundExecutor's single thread.
    */
   public void updateProgramHistory(int programId, int lastDailyId) {
      this.programHistory.update(programId, lastDailyId);
      BackgroundExecutor.runOnSingleThread(new Runnable() {
         public void run() {
            TrainPlanManager.this.saveDateChangeUsers(App.currentApp().getApplicationContext());
         }
      });
   }

   /**
    * Bumps the cached count only when a stat for this daily already exists. Otherwise nothing
    * changes and nothing is saved.
    */
   public void increaseDailyCount(Context context, int dailyId) {
      DailyPlayStat dps = this.getDailyPlayStat(dailyId);
      if(dps!=null) {
         dps.setCount(dps.getCount()+1);
         this.saveDailyPlayStats(context);
      }
   }

   /**
    * Sends the record without a callback and stores curDailyId itself as the program's last daily.
    * submitTrainRecordWithCallback stores the daily after it instead.
    */
   public void submitTrainRecord(Context context, int programId, int curDailyId, Integer planId, Integer sylItemId) {
      RequestSender.enqueue(new SubmitTrainRecordRequest(context,programId,curDailyId,planId,sylItemId),null);
      this.updateProgramHistory(programId,curDailyId);
   }

   public void submitTrainRecord(Context context, int programId, int curDailyId, Integer planId, Integer sylItemId, RequestSender.TypedCallback<TrainingStatResult> callback) {
      submitTrainRecordWithCallback(context, programId, curDailyId, planId, sylItemId, callback);
   }

   /**
    * A daily was played to the end: its cached play count goes up, as on the full-screen player,
    * and the finished training is submitted.
    */
   public void recordDailyFinished(Context context, int programId, int dailyId, Integer planId, Integer sylItemId, RequestSender.TypedCallback<TrainingStatResult> callback) {
      increaseDailyCount(context, dailyId);
      submitTrainRecordWithCallback(context, programId, dailyId, planId, sylItemId, callback);
   }

   /**
    * Records a finished daily. History moves on to the next daily, a local run record is cached
    * when the program, daily and video all resolve, and then the record is sent. Failures while
    * building the local record are swallowed, so the request is sent regardless.
    */
   public void submitTrainRecordWithCallback(final Context context, final int programId, final int curDailyId, final Integer planId, final Integer sylItemId, final RequestSender.TypedCallback<TrainingStatResult> callback) {
      TrainPlanManager.getInstance().updateProgramHistory(programId, Program.getNextDailyId(getProgram(programId), curDailyId));

      try {
         Program program = TrainPlanManager.getInstance().getProgram(programId);
         ProgramDaily pd = null;
         Video v = null;
         if(program !=null) {
            pd = Program.getDailyBean(program, curDailyId);
         }
         if (pd != null) {
            v = VideoManager.getInstance().getVideo(pd.getVideoId());
         }
         if (v != null) {
            RunRecord runRecord = new RunRecord();
            runRecord.setPlanId(planId);
            runRecord.setPlanItemId(sylItemId);
            runRecord.setCostTime(v.getTime());
            runRecord.setKcal(v.getKcal());
            runRecord.setTrainType(1);
            runRecord.setProgramId(programId);
            runRecord.setProgramDailyId(curDailyId);

            TrainingCache.getInstance().cacheSyllabus(context, runRecord);
         }
      }catch(Exception e) {

      }

      final TrainRecordRequest request = new TrainRecordRequest(context,programId,curDailyId,planId,sylItemId);
      RequestSender.TypedCallback<TrainingStatResult> onResult = new RequestSender.TypedCallback<TrainingStatResult>() {
         public void onTypedResponse(Request req, Response res, TrainingStatResult r) {
            // The syllabus task is updated whenever both ids are present, even when the request
            // failed. A null result passes a null training id.
            if(planId !=null && sylItemId !=null) {
               SyllabusManager.getInstance().updateTaskValue(planId.intValue(), sylItemId.intValue(), r !=null? Long.valueOf(r.getUserTrainingId()):null);
               SyllabusManager.getInstance().saveState(context);
               EventDispatcher.getInstance().dispatch("NOTIFICATION_SYLLABUS_UPDATE", null);
            }
            // On success, daily stats are refreshed and the user's train state is updated when the
            // result carries one. For a logged-in user the rankings may also be fetched again.
            if(BaseResult.isSuccess(r)) {
               TrainPlanManager.this.syncDailyStats(context, null);
               if(r.getTrainingStat()!=null) {
                  UserManager.getInstance().setTrainState(r.getTrainingStat());
               }
               if(UserManager.getInstance().isLoggedIn()) {
                  try {
                     // A ranking is fetched again when it is empty, or when this training's length
                     // would carry the user past the entry just before them. Example: with the
                     // previous entry at 100 and the user at 90, a length of 5 gives 95, which is
                     // not past 100, so nothing is fetched; a length of 15 gives 105, so the week
                     // list is fetched. Nothing is fetched when the user is first or absent from a
                     // non-empty list.
                     boolean weekNeedSync = false;
                     boolean monthNeedSync = false;
                     if (TrainPlanManager.this.weekFollowers.size() == 0) {
                        weekNeedSync = true;
                     }

                     if (!weekNeedSync) {
                        UserTrainingSummary uts = null;
                        Iterator iterator = TrainPlanManager.this.weekFollowers.iterator();

                        while (iterator.hasNext()) {
                           UserTrainingSummary t = (UserTrainingSummary) iterator.next();
                           if (t.getUserId() == UserManager.getInstance().getCurrentUser().getId()) {
                              if (uts == null || uts.getTotalTime() >= t.getTotalTime() + r.getLength()) {
                                 break;
                              }

                              weekNeedSync = true;
                              break;
                           }

                           uts = t;
                        }
                     }

                     if (TrainPlanManager.this.monthFollowers.size() == 0) {
                        monthNeedSync = true;
                     }

                     // The same test runs against the month list, with its own tracking of the
                     // previous entry.
                     if (!monthNeedSync) {
                        UserTrainingSummary uts = null;
                        Iterator iterator = TrainPlanManager.this.monthFollowers.iterator();

                        while (iterator.hasNext()) {
                           UserTrainingSummary t = (UserTrainingSummary) iterator.next();
                           if (t.getUserId() == UserManager.getInstance().getCurrentUser().getId()) {
                              if (uts == null || uts.getTotalTime() >= t.getTotalTime() + r.getLength()) {
                                 break;
                              }

                              monthNeedSync = true;
                              break;
                           }

                           uts = t;
                        }
                     }

                     if (weekNeedSync) {
                        TrainPlanManager.this.syncWeekFollowers(context, null);
                     }

                     if (monthNeedSync) {
                        TrainPlanManager.this.syncMonthFollowers(context, null);
                     }
                  }catch(Exception e) {

                  }
               }
            }
            // The caller's callback runs last. By then the stats and rankings have been requested,
            // but their replies may not have arrived.
            if(callback!=null) {
               callback.onTypedResponse(req,res,r);
            }
         }
      };
      RequestSender.enqueueTyped(request, TrainingStatResult.class,onResult);
   }

   /**
    * Leaves the plan on the server. On success the program is added to history if absent, history
    * is saved, and the follow-user list is synced. The caller's callback then gets the original
    * quit response, not the sync result, whether or not the sync succeeded. On failure the
    * callback runs at once.
    */
   public void quitTrainPlan(final Context context, final int programId, final RequestSender.TypedCallback<BaseResult> callback) {
      RequestSender.enqueueTyped(new QuitTrainPlanRequest(context,programId), BaseResult.class, new RequestSender.TypedCallback<BaseResult>() {
         public void onTypedResponse(final Request request, final Response response, final BaseResult r) {
            if(BaseResult.isSuccess(r)) {
               TrainPlanManager.this.addProgramHistory(programId);
               TrainPlanManager.this.saveDateChangeUsers(context);
               TrainPlanManager.this.syncFollowUsers(context, new RequestSender.TypedCallback<UserProgramListResult>() {
                  public void onTypedResponse(Request req, Response res, UserProgramListResult result) {
                     if(callback!=null) {
                        callback.onTypedResponse(request,response,r);
                     }
                  }
               });
            }else {
               if(callback!=null) {
                  callback.onTypedResponse(request,response,r);
               }
            }
         }
      });
   }

   /**
    * Skips the network when the stored version equals the non-blank version from ConfigManager and
    * programList is not empty. The callback then gets a success result built here that holds the
    * online programs. Otherwise the full list is fetched.
    */
   public void syncPrograms(final Context context, final RequestSender.TypedCallback<ProgramListResult> callback) {
      String v = SimpleCache.getInstance().getString("KEYSC_S_PROGRAM_VERSION");
      final String version = ConfigManager.getInstance().getProgramVersion();
      if(version!=null && version.trim().length()>0 && version.equals(v) && programList.size()>0) {
         if(callback!=null) {
            ProgramListResult r = new ProgramListResult();
            r.setStatus("1");
            r.setPrograms(this.getOnlinePrograms());
            callback.onTypedResponse(null, new EmptyRequestInfo(), r);
         }
      }else {
         FetchProgramsRequest request = new FetchProgramsRequest(context, true);
         RequestSender.TypedCallback<ProgramListResult> onResult = new RequestSender.TypedCallback<ProgramListResult>() {
            public void onTypedResponse(Request request, Response response, ProgramListResult r) {
               if (response.isSuccess() && r != null && r.isSuccess()) {
                   // New-program detection compares against the previously set list, so it has to
                   // run before setLastSetPrograms replaces that list. It is used only when the
                   // previous list had at least 6 programs; a smaller one clears the tracker
                   // instead. Example: a previous list of 8 and a new list that adds ids 20 and 21
                   // marks both as new and sets programsChanged.
                   List<Program> lastSet = programList.getLastSetPrograms();
                  if(lastSet.size() >= 6) {
                     Set<Integer> ids = TrainPlanManager.findNewProgramIds(lastSet, r.getPrograms());
                     if(ids!=null && ids.size()>0) {
                        newestPrograms.update(ids);
                        programsChanged = true;
                     }
                  }else{
                     newestPrograms.clear();
                  }
                  saveNewestPrograms(context);

                  // The fetched list replaces the catalogue and is saved before the version is
                  // stored. The next call's version check therefore matches the saved list.
                  programList.set(r.getPrograms());
                  programList.setLastSetPrograms(r.getPrograms());
                  saveProgramList(context);
                  SimpleCache.getInstance().putString("KEYSC_S_PROGRAM_VERSION", version);
                  SimpleCache.getInstance().save();

                  // The video index is rebuilt before plans are synced. Plans whose dailies
                  // changed are rebuilt, and the plans are saved only if at least one changed.
                  indexVideoPrograms();

                  try {
                     if(syncPlansWithPrograms(r.getPrograms())) {
                        savePlanItems(context);
                     }
                  }catch(Exception e) {

                  }
                  EventDispatcher.getInstance().dispatch("NOTIFICATION_PROGRAM_UPDATE", null);
               }

               // This is also called for failed fetches, with the raw result.
               if(callback !=null) {
                  callback.onTypedResponse(request,response,r);
               }

            }
         };
         RequestSender.enqueueTyped(request, ProgramListResult.class,onResult);
      }

   }

   /**
    * Fetches only the given programs and merges them into the catalogue with put, leaving other
    * programs in place. Unlike syncPrograms, it stores no version, does not rebuild the video
    * index and sends no event.
    */
   public void syncProgramsByIds(final Context context, Collection<Integer> ids, final RequestSender.TypedCallback<ProgramListResult> callback) {
      SyncProgramsByIdsRequest req = new SyncProgramsByIdsRequest(context, ids);
      RequestSender.TypedCallback<ProgramListResult> onResult = new RequestSender.TypedCallback<ProgramListResult>() {
         public void onTypedResponse(Request request, Response response, ProgramListResult r) {
            if(r !=null && r.isSuccess()) {
               programList.put(r.getPrograms());
               try {
                  if (syncPlansWithPrograms(r.getPrograms())) {
                     savePlanItems(context);
                  }
               } catch (Exception e) {

               }
            }
            if(callback!=null) {
               callback.onTypedResponse(request,response,r);
            }
         }
      };
      RequestSender.enqueueTyped(req,ProgramListResult.class, onResult);
   }

   /**
    * Both events clear per-user state. The error event also queues a save of the plan map, by then
    * cleared, under the current user's key.
    */
   @Override
   public void onEvent(String event, Object param) {
      if("NOTIFICATION_LOGOUT_PRECHECK".equals(event)) {
         this.reset();
         UserManager.getInstance().isLoggedIn();
      } else if("NOTIFICTION_ERROR_TRAIN_PLAN".equals(event)) {
         this.reset();
         this.savePlanItems(App.currentApp().getApplicationContext());
      }

   }

   /**
    * Reschedules every stored plan without per-plan events, then sends one update when dispatch is
    * true. Any exception silently ends the pass.
    */
   public void refreshTrainPlans(boolean dispatch) {
      try {
         for(TrainingPlan plan : trainPlans.values()) {
            scheduleTrainPlan(plan, false);
         }

         if (dispatch) {
            EventDispatcher.getInstance().dispatch("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
         }
      }catch(Exception e) {

      }
   }

   @Override
   protected boolean isInitialized() {
      return this.loaded;
   }

   /**
    * Checks that the plan items and the free items each list the program's dailies, with the same
    * count and the same ids position by position. On any mismatch the plan is replaced by a fresh
    * one built from the program. By daily id, the new plan keeps the finish and schedule times of
    * plan items and the finish time and count of free items. Dailies no longer in the program are
    * dropped. Returns true only when the plan was replaced.
    */
   public boolean syncPlanWithProgram(Program p) {
      boolean flag = false;
      if(p!=null && p.getProgramDailyList()!=null) {
         TrainingPlan plan = getTrainPlan(p.getId());
         if (plan != null) {   // 如果课程发生改变则进行以下处理
            boolean planMatched = false;
            if(plan.getPlanItems()!=null && plan.getPlanItems().size()==p.getProgramDailyList().size()) {
               planMatched = true;
            }
            if(planMatched) {
               for (int i = 0; i < p.getProgramDailyList().size(); ++i) {
                  ProgramDaily curProgramDaily = p.getProgramDailyList().get(i);

                  if (curProgramDaily.getId() != plan.getPlanItems().get(i).getDailyId()) {
                     planMatched = false;
                     break;
                  }

               }
            }

            boolean freeMatched = false;
            if(plan.getFreeItems()!=null && plan.getFreeItems().size() == p.getProgramDailyList().size()) {
               freeMatched = true;
            }
            if(freeMatched) {
               for (int i = 0; i < p.getProgramDailyList().size(); ++i) {
                  ProgramDaily curProgramDaily = p.getProgramDailyList().get(i);

                  if (curProgramDaily.getId() != plan.getFreeItems().get(i).getDailyId()) {
                     freeMatched = false;
                     break;
                  }

               }
            }

            if (!planMatched || !freeMatched) {

               Map<Integer, PlanItem> planMap = new ConcurrentHashMap<Integer, PlanItem>();
               if(plan.getPlanItems()!=null) {
                  for (TrainingPlan.PlanItem pi : plan.getPlanItems()) {
                     try {
                        planMap.put(pi.getDailyId(), pi);
                     } catch (Exception e) {

                     }
                  }
               }

               Map<Integer, FreeItem> freeMap = new ConcurrentHashMap<Integer, FreeItem>();
               if(plan.getFreeItems()!=null) {
                  for (TrainingPlan.FreeItem fi : plan.getFreeItems()) {
                     try {
                        freeMap.put(fi.getDailyId(), fi);
                     } catch (Exception e) {

                     }
                  }
               }

               // Example: program dailies 10, 11 and 12 against plan items 10 and 12 fail on
               // count. The new plan keeps the times of 10 and 12, and 11 starts with none.
               TrainingPlan newTrainingPlan = TrainPlanManager.createTrainPlan(p);

               for (TrainingPlan.PlanItem pi : newTrainingPlan.getPlanItems()) {
                  PlanItem oldPi = planMap.get(pi.getDailyId());
                  if (oldPi != null) {
                     pi.setFinishTime(oldPi.getFinishTime());
                     pi.setScheduleTime(oldPi.getScheduleTime());
                  }
               }

               for (TrainingPlan.FreeItem fi : newTrainingPlan.getFreeItems()) {
                  FreeItem oldFi = freeMap.get(fi.getDailyId());
                  if (oldFi != null) {
                     fi.setFinishTime(oldFi.getFinishTime());
                     fi.setCount(oldFi.getCount());
                  }
               }

               // Plan-level settings are copied from the old plan, but the update time is not. A
               // begin time of 0 or less is replaced by now.
               newTrainingPlan.setBeginTime(plan.getBeginTime() > 0 ? plan.getBeginTime() : System.currentTimeMillis());
               newTrainingPlan.setMode(plan.getMode());
               newTrainingPlan.setRound(plan.getRound());
               newTrainingPlan.setFreeDailyId(plan.getFreeDailyId());

               newTrainingPlan.setRemind(plan.isRemind());
               newTrainingPlan.setRemindTime(plan.getRemindTime());
               newTrainingPlan.setJoin(plan.isJoin());
               newTrainingPlan.setUnlocked(plan.isUnlocked());


               putTrainPlan(newTrainingPlan);
               flag = true;
            }
         }
      }

      return flag;
   }
   /**
    * The non-short-circuit |= makes every program get checked, even after one returns true.
    */
   public boolean syncPlansWithPrograms(List<Program> programs) {
      boolean flag = false;
      if(programs!=null && programs.size()>0) {
         for (Program p : programs) {
            flag |= this.syncPlanWithProgram(p);
         }
      }
      return flag;
   }
   /**
    * Returns null when the program has no plan.
    */
   public TrainingPlan getTrainPlan(int pid) {
      return trainPlans.get(pid);
   }

   /**
    * The program list, program history, categories and video index survive a reset. Per-user data
    * is cleared, and loaded drops to false so isInitialized reports unloaded.
    */
   @Override
   public void reset() {
      loaded = false;
      this.trainPlans.clear();
      this.newestPrograms.clear();
      this.trainHistories.clear();
      this.praisedPrograms.clear();
      this.programStats.clear();
      this.pendingTimes.clear();
      this.finishedTimes.clear();
      this.timeCache.clear();
      this.programTrainers.clear();
      this.videoPlayStats.clear();
      this.dailyPlayStats.clear();
      this.recentIds.clear();
      this.timestampCache.clear();
      this.weekFollowers.clear();
      this.monthFollowers.clear();
      this.weekFollowMap.clear();
      this.monthFollowMap.clear();
      this.dateChangeUserIds.clear();
      this.favVideos.clear();
   }

   /**
    * Loads stored state in an order that later steps depend on. Plans are read under the current
    * user's key; with no current user, the fixed fallback key is read.
    */
   @Override
   protected void onInitialize(Context context) {

      this.loaded = true;

      List<TrainingPlan> plans = FileStore.readList(context, getPlanCacheKey(), TrainingPlan.class);
      if((plans==null || plans.size()==0)) {
         plans = FileStore.readList(context, getPlanCacheKey(), TrainingPlan.class);
      }
      if (plans != null) {
         for(TrainingPlan p : plans) {
            putTrainPlan(p);
         }
      }

      List<TrainHistory> hs = FileStore.readList(context, "KEY_FILE_TRAIN_HISTORIES", TrainHistory.class);
      if(hs!=null) {
         this.trainHistories.addAll(hs);
      }
      // The list stored under KEY_FILE_PROGRAM_LIST is applied first. A stored ProgramList under
      // the second key then replaces it when present, and only that case rebuilds the video index.
      List<Program> programs = (List)FileStore.readList(context,"KEY_FILE_PROGRAM_LIST",Program.class);
      if( programs !=null) {
         programList.set(programs);
      }
      ProgramList programList = FileStore.read(context,"KEY_FILE_PROGRAM_LIST2",ProgramList.class);
      if( programList !=null) {
         this.programList.set(programList);
         indexVideoPrograms();
      }
      RecentProgramList prohis = FileStore.read(context, "KEY_FILE_PROGRAM_HISTORY",RecentProgramList.class);
      if (prohis!=null) {
         programHistory.set(prohis);
      }

      // Plans restored from file are checked against the restored programs and saved back only if
      // one was rebuilt.
      try {
         if(syncPlansWithPrograms(this.programList.getAllPrograms())) {
            savePlanItems(context);
         }
      }catch(Exception e) {

      }

      EventDispatcher.getInstance().dispatch("NOTIFICATION_TRAIN_UPDATE", null);
      // From here on, logout and plan-error events reach onEvent.
      EventDispatcher.getInstance().register(this, "NOTIFICATION_LOGOUT_PRECHECK");
      EventDispatcher.getInstance().register(this, "NOTIFICTION_ERROR_TRAIN_PLAN");

      NewProgramTracker npt = FileStore.read(context,"KEY_FILE_NEWEST_PROGRAMS", NewProgramTracker.class);
      if(npt!=null) {
         // drop entries older than two weeks
         if (npt.trim(System.currentTimeMillis()-14*24*60*60*1000)) {
            saveNewestPrograms(context);
         }
         this.newestPrograms = npt;
      }

      // The remaining reads add to the collections rather than replace them. After reset those
      // collections start empty.
      Set<Integer> pids = FileStore.readSet(context, "KEY_FILE_PRAISE_PROGRAM", Integer.class);
      if(pids!=null) {
         this.praisedPrograms.addAll(pids);
      }

      Map<Integer,ProgramStatistics> ss = FileStore.readMap(context, "KEY_FILE_PROGRAM_STATS", Integer.class, ProgramStatistics.class);
      if (ss!=null) {
         this.programStats.putAll(ss);
      }

      Map<Integer,UserVideoCount> vss = FileStore.readMap(context, "KEY_FILE_VIDEO_PLAY_STAT_HISTORY", Integer.class, UserVideoCount.class);
      if (vss!=null) {
         this.videoPlayStats.putAll(vss);
      }

      Map<Integer,DailyPlayStat> dsss = FileStore.readMap(context, "KEY_FILE_DAILY_PLAY_STAT_HISTORY", Integer.class, DailyPlayStat.class);
      if (dsss!=null) {
         this.dailyPlayStats.putAll(dsss);
      }
      // Runs after programs and daily play stats are loaded, since scheduling needs each plan's
      // program and the free-item counts read the stats.
      this.refreshTrainPlans(false);
      CategoryResult cr = FileStore.read(context, "KEY_FILE_PROGRAM_CATS", CategoryResult.class);
      if(cr!=null) {
         this.programCats = cr;
      }

      List<ProgramCategory> cats = FileStore.readList(context, "KEY_FILE_RECOMMEND_PROGRAM_CATS", ProgramCategory.class);
      if(cats!=null) {
         this.recommendCats.addAll(cats);
      }

      Set<Long> users = FileStore.readSet(context, "KEYST_SET_DATE_CHANGE_USER_IDS", Long.class);
      if(users!=null) {
         this.dateChangeUserIds.addAll(users);
      }

      List<ProgramDailyVideo> favtasks = (List<ProgramDailyVideo>) FileStore.readList(context, "KEY_USER_FAV_VIDEOS", ProgramDailyVideo.class);
      if (favtasks!=null) {
         this.favVideos.addAll(favtasks);
      }

   }

   /**
    * Leaves the program. On success its history entry is removed and saved, and
    * NOTIFICATION_QUITE_PROTRAM is sent. The callback runs either way.
    */
   public void quitProgram(final Context context, final int pid, final RequestSender.TypedCallback<BaseResult> callback) {
      RequestSender.enqueueTyped(new QuitProgram(context, pid), BaseResult.class, new RequestSender.TypedCallback<BaseResult>() {
         public void onTypedResponse(Request request, Response response, BaseResult r) {
            if (BaseResult.isSuccess(r)) {
               TrainPlanManager.this.removeProgramHistory(pid);
               TrainPlanManager.this.saveDateChangeUsers(context);
               EventDispatcher.getInstance().dispatch("NOTIFICATION_QUITE_PROTRAM", null);
            }

            if (callback != null) {
               callback.onTypedResponse(request, response, r);
            }

         }
      });
   }


   /**
    * Fetches the user's training records from the server and applies each one to the local plans.
    * Status "2" is accepted like success, and in both cases a SimpleCache flag records that
    * recovery ran.
    */
   public void recoverTrainPlans(final Context context, final RequestSender.TypedCallback<BaseResult> callback) {
      RequestSender.enqueueTyped(new RecoverPlansRequest(context), PlanRecoverResult.class, new RequestSender.TypedCallback<PlanRecoverResult>() {
         public void onTypedResponse(Request request, Response response, PlanRecoverResult r) {
            if(response.isSuccess() && r!=null && (r.isSuccess() || "2".equals(r.getStatus()))) {
               SimpleCache.getInstance().putBoolean("KEYSC_B_HAS_RECOVER_PROGRAM_PLANS", true);
               SimpleCache.getInstance().save();

               List<TrainingRecord> trainingRecords = JsonUtil.fromJsonToList(r.getProgram(), TrainingRecord.class);

               if(trainingRecords!=null) {
                  // On TV all local plans are dropped first, so only the server records remain.
                  // Elsewhere the records are merged into the local plans.
                  if(App.currentApp().isTV()) {
                     trainPlans.clear();
                  }
                  boolean flag = false;
                  // A record that throws is skipped without stopping the rest. flag becomes true
                  // if any record applied.
                  for(TrainingRecord r1 : trainingRecords) {
                     try {
                        flag |= applyTrainPlanRecord(r1);
                     }catch(Exception e) {

                     }
                  }
                  if(flag) {
                     refreshTrainPlans(true);
                     savePlanItems(context);
                  }
               }

               // Both events go out after any accepted response, even when no record changed a
               // plan.
               EventDispatcher.getInstance().dispatch("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
               EventDispatcher.getInstance().dispatch("NOTIFICATION_TRAIN_RECOVERY", null);
            }

            if(callback !=null) {
               callback.onTypedResponse(request,response,r);
            }
         }
      });
   }

   public void saveProgramList(Context context) {
      FileStore.save(context, "KEY_FILE_PROGRAM_LIST2", programList);
   }


   /**
    * Replaces programHistory with the server's list of the user's programs, then waits for daily
    * and video stats before choosing the next step. If the history is empty and this user is not
    * in dateChangeUserIds, plans are recovered from server records, the joined ones are submitted,
    * and the user's programs are fetched again. Otherwise the caller is notified directly.
    */
   public void syncFollowUsers(final Context context, final RequestSender.TypedCallback<UserProgramListResult> callback) {
      RequestSender.enqueueTyped(new FetchUserProgramsRequest(context), UserProgramListResult.class, new RequestSender.TypedCallback<UserProgramListResult>() {
         public void onTypedResponse(final Request request, final Response response, final UserProgramListResult result) {
            if(BaseResult.isSuccess(result)){

               TrainPlanManager.this.restoreLastDailyIds(result.getUserPrograms());
               programHistory.set(result.getUserPrograms());

               TrainPlanManager.this.saveDateChangeUsers(context);

               // the runnable finishes after the daily and video stats have both been synced
               final AtomicInteger ai = new AtomicInteger();
               // The counter starts at 1 for the direct run() below and gains one per stats
               // request, so the body runs only after all three decrements. The starting 1 stops
               // an early stats reply from reaching zero before the second request is counted.
               // Example: 1, then 2, a daily reply brings it to 1, then 2, a video reply brings it
               // to 1, and the direct run reaches 0.
               ai.incrementAndGet();
               final Runnable r = new Runnable() {
                  public void run() {
                     if(ai.decrementAndGet()<=0) {
                        // When the chain below succeeds, the user is added to dateChangeUserIds,
                        // so later calls take the else branch.
                        if (programHistory.size() == 0 && !dateChangeUserIds.contains(UserManager.getInstance().getCurrentUser().getId())) {
                           recoverTrainPlans(context, new RequestSender.TypedCallback<BaseResult>() {
                              public void onTypedResponse(Request request, Response response, BaseResult r) {
                                 if(BaseResult.isSuccess(result)){
                                    // Joined plans are submitted newest begin time first, from a
                                    // sorted copy of the plan map.
                                    TrainPlanManager.this.submitJoinedPlans(context, TrainPlanManager.this.getSortedTrainPlans(), new RequestSender.TypedCallback<BaseResult>() {
                                       public void onTypedResponse(Request request, Response response, BaseResult r) {
                                          if(BaseResult.isSuccess(r)){
                                             // The user is added in memory at once, but the set is
                                             // written to file only when the follow-up fetch
                                             // succeeds.
                                             dateChangeUserIds.add(UserManager.getInstance().getCurrentUser().getId());
                                             RequestSender.enqueueTyped(new FetchUserProgramsRequest(context), UserProgramListResult.class, new RequestSender.TypedCallback<UserProgramListResult>() {
                                                public void onTypedResponse(Request request, Response response, UserProgramListResult r) {
                                                   if(BaseResult.isSuccess(r)) {
                                                      restoreLastDailyIds(r.getUserPrograms());
                                                      programHistory.set(r.getUserPrograms());
                                                      saveDateChangeUsers(context);
                                                      EventDispatcher.getInstance().dispatch("NOTIFICATION_MY_TRAINS_UPDATE", null);
                                                   }
                                                   if(callback!=null) {
                                                      callback.onTypedResponse(request, response, r);
                                                   }
                                                }
                                             });
                                          }else {
                                             if(callback !=null) {
                                                // A failure is reported by setting status "0" on the
                                                // earlier user-program result and passing that
                                                // result to the callback.
                                                result.setStatus("0");
                                                callback.onTypedResponse(request, response, result);
                                             }
                                          }
                                       }
                                    });
                                 }else {
                                    if(callback !=null) {
                                       result.setStatus("0");
                                       callback.onTypedResponse(request,response,result);
                                    }
                                 }
                              }
                           });
                        } else {
                           EventDispatcher.getInstance().dispatch("NOTIFICATION_MY_TRAINS_UPDATE", null);
                           if(callback!=null) {
                              callback.onTypedResponse(request, response, result);
                           }
                        }
                     }
                  }
               };

               ai.incrementAndGet();
               // Each stats callback counts down whether its request succeeded or failed.
               TrainPlanManager.getInstance().syncDailyStats(context, new RequestSender.TypedCallback<ProgramStatListResult>() {
                  public void onTypedResponse(Request request, Response response, ProgramStatListResult stats) {
                     r.run();
                  }
               });

               ai.incrementAndGet();
               TrainPlanManager.getInstance().syncVideoStats(context, new RequestSender.TypedCallback<TrainingStatListResult>() {
                  public void onTypedResponse(Request request, Response response, TrainingStatListResult stats) {
                     r.run();
                  }
               });

               r.run();

            }
            else{
               if(callback !=null) {
                  callback.onTypedResponse(request,response,result);
               }
            }
         }
      });
   }

   /**
    * Returns true when programHistory has an entry for the id.
    */
   public boolean isProgramInHistory(int pid) {
      return this.programHistory.get(pid)!=null;
   }

   public ProgramProgress getProgramHistory(int pid) {
      return programHistory.get(pid);
   }

   /**
    * VIP users also see pre-online programs; everyone else sees only online ones.
    */
   public List<Program> getOnlinePrograms() {
      return UserManager.getInstance().isVip()? programList.getAllPrograms(Program.STATUS_ONLINE, Program.STATUS_PRE_ONLINE) : programList.getAllPrograms(Program.STATUS_ONLINE);
  }

   public void saveNewestPrograms(Context context) {
      FileStore.save(context, "KEY_FILE_NEWEST_PROGRAMS", newestPrograms);
   }

   /**
    * Merges server play counts into videoPlayStats by video id, saves them and sends an event.
    * Entries missing from the reply are kept. It needs a current user, and the callback runs for
    * failures too.
    */
   public void syncVideoStats(final Context context, final RequestSender.TypedCallback<TrainingStatListResult> callback) {
      RequestSender.enqueueTyped(new FetchVideoStatsRequest(context, UserManager.getInstance().getCurrentUser().getId()), TrainingStatListResult.class, new RequestSender.TypedCallback<TrainingStatListResult>() {
         public void onTypedResponse(Request request, Response response, TrainingStatListResult result) {
            if(result !=null && result.isSuccess() && result.getStats()!=null) {
               for(UserVideoCount uvc : result.getStats()) {
                  videoPlayStats.put(uvc.getVideoId(), uvc);
               }
               saveVideoPlayStats(context);

               EventDispatcher.getInstance().dispatch("NOTIFICATION_USER_VIDEO_STATE_UPDATE", null);
            }

            if(callback!=null) {
               callback.onTypedResponse(request,response,result);
            }
         }
      });
   }

   public DailyPlayStat getDailyPlayStat(int dailyPlayId) {
      return this.dailyPlayStats.get(dailyPlayId);
   }

   /**
    * Keeps the programs for which Program.isOneSong returns false.
    */
   public List<Program> getOneSongPrograms() {
      return (List)getProgramsByFilter(new Predicate<Program>() {
         @Override
         public boolean test(Program o) {
            return !Program.isOneSong(o);
         }
      });
   }

   /**
    * Writes on a pool thread, saving the plans twice under the same key: once with saveObject and
    * once with save. The values are read when the task runs, so changes made in the meantime are
    * included.
    */
   public void savePlanItems(final Context context) {
      BackgroundExecutor.runOnPool(new Runnable() {
         public void run() {
            Collection<TrainingPlan> plans = trainPlans.values();
            FileStore.saveObject(context, getPlanCacheKey(), plans);
            FileStore.save(context, getPlanCacheKey(), plans);
         }
      });

   }

   /**
    * Merges server daily play counts into dailyPlayStats keyed by program daily id, saves them and
    * sends the train-plan update event. The callback runs for failures too.
    */
   public void syncDailyStats(final Context context, final RequestSender.TypedCallback<ProgramStatListResult> callback) {
      RequestSender.enqueueTyped(new FetchDailyStatsRequest(context, UserManager.getInstance().getCurrentUser().getId()), ProgramStatListResult.class, new RequestSender.TypedCallback<ProgramStatListResult>() {
         public void onTypedResponse(Request request, Response response, ProgramStatListResult result) {
            if(result !=null && result.isSuccess() && result.getStats()!=null) {
               for(DailyPlayStat dps : result.getStats()) {
                  dailyPlayStats.put(dps.getProgramDailyId(), dps);
               }
               saveDailyPlayStats(context);
               EventDispatcher.getInstance().dispatch("NOTIFICATION_TRAIN_PLAN_UPDATE", null);
            }

            if(callback!=null) {
               callback.onTypedResponse(request,response,result);
            }
         }
      });
   }

   /**
    * Sums the play counts of the program's dailies; a daily without a stat adds 0. Example: counts
    * 3, missing and 4 give 7, and an unknown program gives 0.
    */
   public int getProgramPlayCount(int programId) {
      Program program = getProgram(programId);
      int count = 0;
      if(program!=null && program.getProgramDailyList()!=null) {
         for(ProgramDaily pd : program.getProgramDailyList()) {
            DailyPlayStat dps = getDailyPlayStat(pd.getId());
            if (dps != null) {
               count += dps.getCount();
            }
         }
      }
      return count;
   }

   /**
    * Keeps the programs for which Program.isOneSong returns true.
    */
   public List<Program> getNonOneSongPrograms() {
      return (List)this.getProgramsByFilter(new Predicate<Program>() {
         @Override
         public boolean test(Program o) {
            return Program.isOneSong(o);
         }
      });
   }

   /**
    * On success the week list is replaced whole under a lock on this object; a null list from the
    * server leaves it empty. The rank event is sent only on success, but the callback always runs.
    */
   public void syncWeekFollowers(final Context context, final RequestSender.TypedCallback<FollowTrainListResult> callback) {
      FetchWeekFollowersRequest request = new FetchWeekFollowersRequest(context);
      RequestSender.enqueueTyped(request, FollowTrainListResult.class, new RequestSender.TypedCallback<FollowTrainListResult>() {
         public void onTypedResponse(Request request, Response response, FollowTrainListResult r1) {
            if(BaseResult.isSuccess(r1)) {
               synchronized(TrainPlanManager.this) {
                  TrainPlanManager.this.weekFollowers.clear();
                  if (r1.getFollowTrains() != null) {
                     TrainPlanManager.this.weekFollowers.addAll(r1.getFollowTrains());
                  }
               }

               EventDispatcher.getInstance().dispatch("NOTIFICATION_RANK_WEAK_UPDATE", null);
            }

            if(callback !=null) {
               callback.onTypedResponse(request,response,r1);
            }
         }
      });
   }
   /**
    * Returns a new list copied from the plan map, so sorting leaves the map alone. The order is
    * newest begin time first. Example: begin times 5, 9 and 7 come out as 9, 7, 5, and equal times
    * keep their relative order because Collections.sort is stable.
    */
   public List<TrainingPlan> getSortedTrainPlans() {
      List<TrainingPlan> trainPlans = new ArrayList<TrainingPlan>(this.trainPlans.values());
      Collections.sort(trainPlans, new Comparator() {
         public int compare(Object o1, Object o2) {
            return compareTrainPlans((TrainingPlan)o1,(TrainingPlan) o2);
         }

         public int compareTrainPlans(TrainingPlan tp1, TrainingPlan tp2){
            if(tp1!=null && tp2!=null){
               if(tp1.getBeginTime()<tp2.getBeginTime()){
                  return 1;
               }

               if(tp1.getBeginTime()>tp2.getBeginTime()){
                  return -1;
               }
            }

            return 0;
         }
      });
      return trainPlans;
   }

   /**
    * Works like syncWeekFollowers, but for the month list and its own event.
    */
   public void syncMonthFollowers(final Context context, final RequestSender.TypedCallback<FollowTrainListResult> callback) {
      FetchMonthFollowersRequest request = new FetchMonthFollowersRequest(context);
      RequestSender.enqueueTyped(request, FollowTrainListResult.class, new RequestSender.TypedCallback<FollowTrainListResult>() {
         public void onTypedResponse(Request request, Response response, FollowTrainListResult r1) {
            if(BaseResult.isSuccess(r1)) {
               synchronized(TrainPlanManager.this) {
                  TrainPlanManager.this.monthFollowers.clear();
                  if (r1.getFollowTrains() != null) {
                     TrainPlanManager.this.monthFollowers.addAll(r1.getFollowTrains());
                  }
               }
               EventDispatcher.getInstance().dispatch("NOTIFICATION_RANK_MONTH_UPDATE", null);
            }

            if(callback !=null) {
               callback.onTypedResponse(request,response,r1);
            }
         }
      });
   }

   public List<ProgramProgress> getProgramHistories() {
      return programHistory.getAll();
   }

   /**
    * Returns true when no item is scheduled today or when the first item scheduled today has a
    * finish time. Returns false when that item is unfinished or the plan has no item list. Unlike
    * getTodayPlanItem, it scans from the start and ignores finish dates.
    */
   @Deprecated
   public boolean isTrainPlanTodayHasFinish(TrainingPlan tp) {
      if(tp!=null && tp.getPlanItems()!=null) {
         TrainingPlan.PlanItem pitem = null;
         for (TrainingPlan.PlanItem pn : tp.getPlanItems()) {
            if (DateUtils.isToday(pn.getScheduleTime())) {
               pitem = pn;
               break;
            }
         }
         return !(pitem!=null && pitem.getFinishTime()==null);
      }
      return false;
   }

   /**
    * One entry of trainHistories, tied to either a program or a disposable train. Each factory
    * sets only its own id and stamps the current time.
    */
   public static class TrainHistory extends BaseModel {
      private Integer programId;
      private Integer disposableTrainId;
      private long time;

      public static TrainPlanManager.TrainHistory historyForProgram(int programId) {
         TrainHistory h = new TrainHistory();
         h.programId = Integer.valueOf(programId);
         h.time = System.currentTimeMillis();
         return h;
      }

      public static TrainPlanManager.TrainHistory historyForDisposableTrain(int id) {
         TrainHistory h = new TrainHistory();
         h.disposableTrainId = Integer.valueOf(id);
         h.time = System.currentTimeMillis();
         return h;
      }

      public Integer getDisposableTrainId() {
         return this.disposableTrainId;
      }

      public Integer getProgramId() {
         return this.programId;
      }

      public long getTime() {
         return this.time;
      }

      public void setDisposableTrainId(Integer disposableTrainId) {
         this.disposableTrainId = disposableTrainId;
      }

      public void setProgramId(Integer programId) {
         this.programId = programId;
      }

      public void setTime(long time) {
         this.time = time;
      }
   }
}

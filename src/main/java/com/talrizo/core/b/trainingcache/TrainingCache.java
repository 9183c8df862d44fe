/*
 * Caches training data for one process: the training records keyed by plan item, the recommended
 * plan configurations, and the sets of recommended ids seen so far. loadTrainingTasks answers from
 * syllabusHistory when it can and fetches the missing records through loadHistoryDetails, which
 * also passes successful results to historyCache. loadRecommends reuses the stored recommendations
 * while the configured version matches the version stored in SimpleCache; otherwise it fetches
 * them and updates the id sets. After the fetched data is merged into memory, it is written to
 * files, and onInitialize reads those same files back.
 */
package com.talrizo.core.b.trainingcache;

import android.content.Context;

import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.api.history.detail.HistoryDetailRequest;
import com.talrizo.core.training.recommend.ListTrainingRecommendsRequest;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.core.schedule.DailyPlan;
import com.talrizo.core.schedule.DayPlan;
import com.talrizo.core.schedule.Task;
import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.RunRecord;
import com.talrizo.core.model.UserPlanConfig;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.PagedDataResult;
import com.talrizo.core.response.RecommendListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.RequestSender.TypedCallback;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.CollectionUtil;
import com.talrizo.core.util.FileStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TrainingCache extends CacheInitializer {

    private static final TrainingCache instance = new TrainingCache();

    public static TrainingCache getInstance() {
        return instance;
    }

    /**
     * Replaced by the stored copy at initialization when one exists, and by a new empty instance
     * on reset.
     */
    RecommendIds recommendIds = new RecommendIds();

    /**
     * Null until onInitialize loads it, and it may stay null when no file exists; loadRecommends
     * treats null or empty as a cache miss.
     */
    List<UserPlanConfig> recommends;

    StatsCache historyCache = new StatsCache();

    /**
     * Keyed by plan item id, which loadTrainingTasks takes from a task's type and sets on each
     * fetched record before storing it.
     */
    Map<Integer, RunRecord> syllabusHistory = new ConcurrentHashMap<Integer, RunRecord>();

    private void saveSyllabusHistory(Context context) {
        FileStore.save(context, "KEY_FILE_SYLLABUS_HISTORY", this.syllabusHistory);
    }

    private void saveRecommends(Context context) {
        FileStore.save(context, "KEY_FILE_TRAIN_RECOMMEND", this.recommends);
        FileStore.save(context, "KEY_FILE_TRAIN_RECOMMEND_NEW_IDS", this.recommendIds);

    }

    /**
     * The record is visible in memory at once, while the file write is handed to
     * BackgroundExecutor.runOnSingleThread instead of running on the calling thread. runRecord
     * must be non-null, because its plan item id is the key.
     */
    public void cacheSyllabus(final Context context, final RunRecord runRecord) {
        syllabusHistory.put(runRecord.getPlanItemId(), runRecord);

        BackgroundExecutor.runOnSingleThread(new Runnable() {
            @Override
            public void run() {
                TrainingCache.this.saveSyllabusHistory(context);
            }
        });
    }

    /**
     * The callback receives cached records first and then any fetched ones, either synchronously
     * or once the fetch completes. Example: tasks id 10 type 3, with a record cached under 3, and
     * id 11 type 4, with none, give result [rec3], ids2 [11] and planItemIds {10→3, 11→4}. A
     * fetched record with id 11 and no plan item id is then stored under 4, and the callback gets
     * [rec3, rec11].
     */
    public void loadTrainingTasks(final Context context, final DailyPlan plan,
            final TypedCallback<PagedDataResult> callback) {
        final List<RunRecord> result = new ArrayList<RunRecord>();
        final Map<Long, Integer> planItemIds = new HashMap<Long, Integer>();
        List<Long> ids2 = new ArrayList<Long>();

        // Tasks without a cached record are fetched from the server
        if (plan != null) {
            for (DayPlan day : plan.getDays()) {
                for (Task task : day.getTasks()) {
                    // Tasks without an id are left out entirely: they are neither fetched nor
                    // looked up in planItemIds.
                    if (task.getId() == null)
                        continue;
                    Integer planItemId = task.getType();
                    RunRecord rr = syllabusHistory.get(planItemId);
                    if (rr != null) {
                        result.add(rr);
                    } else {
                        ids2.add(task.getId());
                    }
                    // Every counted task is mapped, cached or not, so a fetched record that lacks
                    // a plan item id can be matched back through its own id.
                    planItemIds.put(task.getId(), planItemId);
                }
            }
        }

        // A null plan always lands here, which is why the fetch branch can dereference plan
        // without a check.
        if (ids2.size() == 0) {
            if (callback != null) {
                PagedDataResult dataResult = new PagedDataResult();
                // A success result is built locally with status "1" and marked as the last page;
                // the request argument is null because nothing was sent.
                dataResult.setStatus("1");
                dataResult.setData(result);
                dataResult.setLast(true);
                callback.onTypedResponse(null, new EmptyRequestInfo(), dataResult);
            }
        } else {
            loadHistoryDetails(context, ids2, new TypedCallback<PagedDataResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, PagedDataResult dataResult) {
                    if (BaseResult.isSuccess(dataResult)) {
                        if (dataResult.getData() != null) {
                            for (RunRecord record : dataResult.getData()) {
                                Integer planItemId = record.getPlanItemId();
                                // The record's own plan item id wins, and the task mapping is only
                                // the fallback.
                                if(planItemId == null) {
                                    planItemId = planItemIds.get(record.getId());
                                }
                                // Records whose plan item id cannot be resolved are not cached,
                                // but they are still added to the returned list below.
                                if(planItemId!=null) {
                                    record.setPlanId(plan.getCount());
                                    record.setPlanItemId(planItemId);
                                    TrainingCache.this.syllabusHistory.put(planItemId, record);
                                }
                            }
                            // Unlike cacheSyllabus, this write runs on the thread that delivers
                            // the callback.
                            TrainingCache.this.saveSyllabusHistory(context);

                            // The server's data is replaced by the combined list, with the cached
                            // records placed first.
                            result.addAll(dataResult.getData());
                            dataResult.setData(result);
                        }
                    }

                    if (callback != null) {
                        callback.onTypedResponse(request, response, dataResult);
                    }
                }
            });
        }

    }

    /**
     * The cache path needs all of these: a non-blank current version, a stored version equal to
     * it, and a non-empty recommends list. On that path a locally built success result is returned
     * and no request is sent.
     */
    public void loadRecommends(final Context context, final TypedCallback<RecommendListResult> callback) {

        SimpleCache cache = SimpleCache.getInstance();
        String prevVersion = cache.getString("KEYSC_S_TR_VERSION");
        final String currVersion = ConfigManager.getInstance().getTrVersion();

        if (currVersion != null && currVersion.trim().length() > 0 && currVersion.equals(prevVersion)
                && recommends != null && recommends.size() > 0) {
            if (callback != null) {
                RecommendListResult dataResult = new RecommendListResult();
                dataResult.setStatus("1");
                dataResult.setRecommends(recommends);
                callback.onTypedResponse(null, new EmptyRequestInfo(), dataResult);
            }
        } else {
            RequestSender.enqueueTyped(new ListTrainingRecommendsRequest(context), RecommendListResult.class,
                    new TypedCallback<RecommendListResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, RecommendListResult dataResult) {
                    if (BaseResult.isSuccess(dataResult)) {
                        recommends = dataResult.getRecommends();

                        // Ids not seen in earlier recommends are marked as new
                        for (UserPlanConfig upc : dataResult.getRecommends()) {
                            // The difference checks are skipped while the all-sets are still
                            // empty, so nothing is marked new on the first fetch. They also run
                            // before the merge loop below, so each config is compared only with
                            // ids from earlier fetches.
                            if(recommendIds.allSyllabus.size() > 0)
                                recommendIds.newSyllabus.addAll(CollectionUtil.difference(recommendIds.allSyllabus, upc.getTrainingPlanIds()));
                            if(recommendIds.allPrograms.size() > 0) {
                                recommendIds.newProgram.addAll(CollectionUtil.difference(recommendIds.allPrograms, upc.getVipProgramIds()));
                                recommendIds.newProgram.addAll(CollectionUtil.difference(recommendIds.allPrograms, upc.getFreeProgramIds()));
                            }
                        }

                        // Every id from this response is added to the all-sets, and these become
                        // the baseline for the next fetch's comparison.
                        for (UserPlanConfig upc : dataResult.getRecommends()) {
                            TrainingCache.this.recommendIds.allSyllabus.addAll(upc.getTrainingPlanIds());
                            TrainingCache.this.recommendIds.allPrograms.addAll(upc.getVipProgramIds());
                            TrainingCache.this.recommendIds.allPrograms.addAll(upc.getFreeProgramIds());
                        }

                        // The lists and the id sets are persisted before the version is stored, so
                        // a stored version always comes after the recommends it describes have
                        // been saved.
                        TrainingCache.this.saveRecommends(context);

                        SimpleCache cache = SimpleCache.getInstance();
                        // Storing the version that was current when the call began makes the next
                        // call with the same configured version take the cache path.
                        cache.putString("KEYSC_S_TR_VERSION", currVersion);
                        cache.save();
                    }

                    if (callback != null) {
                        callback.onTypedResponse(request, response, dataResult);
                    }
                }
            });
        }

    }

    /**
     * The ids are sent in one request. Successful data is passed to historyCache before the
     * caller's callback runs; the callback also receives failed results.
     */
    public void loadHistoryDetails(final Context context, Collection<Long> ids,
            final TypedCallback<PagedDataResult> callback0) {
        RequestSender.enqueueTyped(new HistoryDetailRequest(context, ids), PagedDataResult.class,
                new TypedCallback<PagedDataResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, PagedDataResult dataResult) {
                if (BaseResult.isSuccess(dataResult)) {
                    historyCache.cacheHistoryDetail(dataResult.getData());
                }

                if (callback0 != null) {
                    callback0.onTypedResponse(request, response, dataResult);
                }
            }

        });
    }

    /**
     * Only the id sets and historyCache are reset; recommends and syllabusHistory keep their
     * contents.
     */
    @Override
    public void reset() {
        recommendIds = new RecommendIds();
        historyCache.clear();
    }

    @Override
    protected void onInitialize(Context context) {

        recommends = FileStore.loadList(context, "KEY_FILE_TRAIN_RECOMMEND", UserPlanConfig.class);

        // When the file is missing the current instance stays, which is the empty one from field
        // initialization or reset.
        RecommendIds rIds = FileStore.load(context, "KEY_FILE_TRAIN_RECOMMEND_NEW_IDS",
                RecommendIds.class);
        if(rIds!=null) {
            this.recommendIds = rIds;
        }

        // The stored entries are merged into the existing map, so records cached before
        // initialization are replaced only where a key matches.
        Map<Integer, RunRecord> sh = FileStore.loadMap(context, "KEY_FILE_SYLLABUS_HISTORY", Integer.class, RunRecord.class);
        if(sh!=null) {
            this.syllabusHistory.putAll(sh);
        }
    }

    /**
     * Persisted as one object next to the recommends. The all-sets grow with every id seen across
     * successful fetches, and the new-sets collect the CollectionUtil.difference results from
     * later fetches; nothing in this class ever removes entries from them.
     */
    static class RecommendIds extends BaseModel {

        Set<Integer> allSyllabus = new HashSet<Integer>();

        Set<Integer> allPrograms = new HashSet<Integer>();

        Set<Integer> newSyllabus = new HashSet<Integer>();

        Set<Integer> newProgram = new HashSet<Integer>();

        public Set<Integer> getAllPrograms() {
            return allPrograms;
        }

        public Set<Integer> getAllSyllabus() {
            return allSyllabus;
        }

        public Set<Integer> getNewProgram() {
            return newProgram;
        }

        public Set<Integer> getNewSyllabus() {
            return newSyllabus;
        }

        public void setAllPrograms(Set<Integer> allPrograms) {
            this.allPrograms = allPrograms;
        }

        public void setAllSyllabus(Set<Integer> allSyllabus) {
            this.allSyllabus = allSyllabus;
        }

        public void setNewProgram(Set<Integer> newProgram) {
            this.newProgram = newProgram;
        }

        public void setNewSyllabus(Set<Integer> newSyllabus) {
            this.newSyllabus = newSyllabus;
        }

    }

}

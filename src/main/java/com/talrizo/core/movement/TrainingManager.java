/*
 * Acts as a process-wide singleton that loads trainings and movements from the server, caches them
 * in memory and persists them through CacheManager and FileStore. onInitialize restores the
 * persisted movement cache, trainings and sound settings. The fetch and load methods then refresh
 * them, filling trainingsById and the MovementCache that duration and search code reads. Requests
 * chain: loading trainings by id also fetches any uncached movements they reference, and loading
 * the user's trainings fetches all movements when the cache is empty, so callbacks fire only once
 * those movements are in place. reset and loadMyTrains synchronize on the myTrains list itself.
 */
package com.talrizo.core.movement;

import android.content.Context;

import com.talrizo.core.app.DeepLinkUtil;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.CacheManager;
import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.http.api.training.QueryMovementsByIdsRequest;
import com.talrizo.core.http.api.training.QueryMovementsRequest;
import com.talrizo.core.http.api.training.QueryTrainingsByIdsRequest;
import com.talrizo.core.http.api.training.QueryUserTrainingsRequest;
import com.talrizo.core.model.Movement;
import com.talrizo.core.training.model.SoundSettings;
import com.talrizo.core.plan.Course;
import com.talrizo.core.plan.CourseSection;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.MovementFilterResult;
import com.talrizo.core.training.Training;
import com.talrizo.core.training.TrainingItem;
import com.talrizo.core.training.list.TrainingList;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.RequestSender.TypedCallback;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.util.FileStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TrainingManager extends CacheInitializer {
    private static final TrainingManager instance = new TrainingManager();
    public static TrainingManager getInstance() {
        return instance;
    }

    private List<Training> myTrains = new ArrayList<Training>();
    private List<Training> recommendTrainings = new ArrayList<Training>();

    /**
     * Shared id index filled from every training source; a later put for the same id replaces the
     * earlier training.
     */
    private Map<Long, Training> trainingsById = new ConcurrentHashMap<>();

    private SoundSettings config = new SoundSettings();

    private MovementCache movementCache = new MovementCache();
    private Map<Long, List<Training>> trainingsByMovId = new ConcurrentHashMap<>();

    /*********
    * 持久化
    *********/
    private void saveMovements(Context context, String version) {
        // A blank version keeps the version already stored under the key, so the stored version
        // changes only when a non-blank one is passed.
        CacheManager.putValue(context, "KEY_FILE_MOVEMENTS", movementCache
                , (version != null && version.trim().length() > 0) ? version : CacheManager.getVersion(context, "KEY_FILE_MOVEMENTS"));
    }

    private void saveMyTrains(Context context) {
        FileStore.writeObject(context
            , "KEY_FILE_MOVEMENTS_MY_TRAINS", myTrains);
    }

    /**
     * Overwrites the whole syllabus file with just the given list.
     */
    private void saveSyllabus(Context context, List<Training> trainings) {
        FileStore.writeObject(context, "KEY_FILE_ST_SYLLABUS", trainings);
    }
    /**********
     * ~持久化
     **********/

    /************
     * 获取动作
     ***********/
    private void fetchMaleMovements(final Context context, final TypedCallback<MovementFilterResult> callback){
        // The argument 1 loads the male group and 2 the female group, the same value
        // MovementCache.search treats as female.
        RequestSender.enqueueTyped(new QueryMovementsRequest(context, 1)
                , MovementFilterResult.class, new TypedCallback<MovementFilterResult>() {
            @Override
            public void onTypedResponse(Request request, Response info, MovementFilterResult result) {
                // The cache and file are updated only on success, but the callback is passed on
                // either way.
                if (BaseResult.isSuccess(result)) {
                    movementCache.setMovMale(result.getMovements(), result.getPartCats(), result.getInstrumentCats());

                    saveMovements(context, ConfigManager.getInstance().getMovementVersion());
                }
                if(callback != null){
                    callback.onTypedResponse(request, info, result);
                }
            }
        });
    }
    private void fetchFemaleMovements(final Context context, final TypedCallback<MovementFilterResult> callback){
        RequestSender.enqueueTyped(new QueryMovementsRequest(context, 2)
                , MovementFilterResult.class, new TypedCallback<MovementFilterResult>() {
            @Override
            public void onTypedResponse(Request request, Response info, MovementFilterResult result) {
                if (BaseResult.isSuccess(result)) {
                    movementCache.setMovFemale(result.getMovements(), result.getPartCats(), result.getInstrumentCats());

                    saveMovements(context, ConfigManager.getInstance().getMovementVersion());
                }
                if(callback != null){
                    callback.onTypedResponse(request, info, result);
                }
            }
        });

    }

    public void fetchAllMovements(final Context context, final TypedCallback<MovementFilterResult> callback){
        String version = ConfigManager.getInstance().getMovementVersion();
        // The cache is reused only when both groups hold ids and the configured version equals the
        // one saved with the cache; a null configured version always forces a fetch.
        if(movementCache.getMale().getMovIds().size() > 0 && movementCache.getFemale().getMovIds().size() > 0
                && version != null && version.equals(CacheManager.getVersion(context, "KEY_FILE_MOVEMENTS"))){
            if(callback != null){
                MovementFilterResult result = new MovementFilterResult();
                result.setStatus("1");
                // The synthesized result carries every cached movement, including hidden ones and
                // those added by id, but only the male group's categories.
                result.setMovements(movementCache.getValues());
                result.setInstrumentCats(movementCache.male.getInstrumentCats());
                result.setPartCats(movementCache.male.getPartCats());

                callback.onTypedResponse(null
                        , new EmptyRequestInfo()
                        , result);
            }

            return;
        }

        // The female request starts only after the male response arrives, whatever its outcome.
        // The caller receives the male request, response and result; the female result only
        // updates the cache.
        fetchMaleMovements(context, new TypedCallback<MovementFilterResult>() {
            @Override
            public void onTypedResponse(final Request request, final Response info, final MovementFilterResult maleResult) {
                fetchFemaleMovements(context, new TypedCallback<MovementFilterResult>() {
                    @Override
                    public void onTypedResponse(Request request1, Response info1, MovementFilterResult femaleResult) {
                        if(callback != null){
                            callback.onTypedResponse(request, info, maleResult);
                        }
                    }
                });
            }
        });
    }

    public void fetchMovementsByIds(final Context context, Collection<Long> ids, final TypedCallback<MovementFilterResult> callback){
        RequestSender.enqueueTyped(new QueryMovementsByIdsRequest(context, ids)
                , MovementFilterResult.class, new TypedCallback<MovementFilterResult>() {
            @Override
            public void onTypedResponse(Request request, Response info, MovementFilterResult result) {
                if (BaseResult.isSuccess(result)){
                    movementCache.putMovs(result.getMovements());
                    // Passing the stored version leaves the saved version unchanged, so this
                    // partial update does not affect the version check in fetchAllMovements.
                    saveMovements(context, CacheManager.getVersion(context, "KEY_FILE_MOVEMENTS"));
                }


                if(callback != null){
                    callback.onTypedResponse(request, info, result);
                }
            }
        });
    }
    /***********
    * ~获取动作
    ************/

    /**
     * Total duration in milliseconds: item durations plus a fixed 9 s per item,
     * optionally the breaks and the repeats (minus the last break).
     */
    public final long getTrainingDuration(Training training, boolean includeRepeat, boolean includeBreaks) {
        // E.g. two items of 30000 and 20000 ms with breaks of 10 s and 15 s and repeat 3: 50000 +
        // 2*9000 = 68000; with breaks 93000; with repeat 93000*3 - 15000 = 264000.
        long duration = 0L;
        if (training != null && training.getContentObj() != null && training.getContentObj().size() != 0) {
            for (Long itemDuration : getItemDurations(training)) {
                duration += itemDuration;
            }
            // The per-item 9 s counts every item, including ones that getItemDurations skipped.
            duration += (long) (training.getContentObj().size() * 9000);
            if (includeBreaks) {
                for (TrainingItem item : training.getContentObj()) {
                    duration += (long) (item.getBreakAfter() * 1000);
                }
            }
            if (includeRepeat) {
                // The last item's break is taken off once after multiplying, and it is subtracted
                // even when includeBreaks is false.
                duration = duration * Math.max(1, training.getRepeat()) - training.getContentObj()
                        .get(training.getContentObj().size() - 1).getBreakAfter() * 1000;
            }
        }
        return duration;
    }

    public Training getTraining(long trainId) {
        return trainingsById.get(trainId);
    }

    /**
     * Duration of each item in milliseconds; items whose movement is unknown are skipped.
     */
    public final List<Long> getItemDurations(Training training) {
        List<Long> durations = new ArrayList<>();
        if (training != null && training.getContentObj() != null) {
            for (int i = 0; i < training.getContentObj().size(); i++) {
                TrainingItem item = training.getContentObj().get(i);
                // getInstance() is this same singleton, so this reads movementCache.
                Movement mov = getInstance().getMovement(item.getmId());
                if (mov != null) {
                    Long duration;
                    // Type 1 uses the item's own time; types 2 and 3 multiply the movement's cost
                    // time by the item's count, e.g. cost time 3 and count 10 give 30000 ms. Any
                    // other type hits continue, which moves on to the next item, so the list can
                    // be shorter than the item list and not index-aligned with it.
                    switch (mov.getType()) {
                        case 1:
                            duration = item.getTime() * 1000L;
                            break;
                        case 2:
                        case 3:
                            duration = mov.getCostTime() * 1000L * item.getCount();
                            break;
                        default:
                            continue;
                    }
                    durations.add(duration);
                }
            }
        }
        return durations;
    }

    public Movement getMovement(long movId) {
        return movementCache.getMovement(movId);
    }

    public void loadTrainingsOrFetch(final Context context
            , Set<Long> ids, boolean retry, final TypedCallback<TrainingList> callback){
        final List<Training> result = new ArrayList<Training>();

        final List<Long> missIds = new ArrayList<Long>();

        // Cached trainings go into result in the set's iteration order, and missing ids are
        // collected for a fetch.
        for(Long id : ids){
            Training t = getTraining(id);
            if(t == null){
                missIds.add(id);
            } else{
                result.add(t);
            }
        }

        // In retry mode every id is requested again, cached or not, and the syllabus file is
        // overwritten with only the fetched trainings.
        if(retry){
            // 如果是刷新模式，就只请求
            loadTrainingsByIds(context, ids, new TypedCallback<TrainingList>() {
                @Override
                public void onTypedResponse(Request request, Response info, TrainingList tResult) {
                    if(BaseResult.isSuccess(tResult)) {
                        saveSyllabus(context, tResult.getTrainings());
                    }

                    if(callback != null){
                        callback.onTypedResponse(request, info, tResult);
                    }
                }
            });
            return ;
        }

        if(missIds.size() > 0){
            loadTrainingsByIds(context, missIds, new TypedCallback<TrainingList>() {
                @Override
                public void onTypedResponse(Request request, Response info, TrainingList tResult) {
                    if(BaseResult.isSuccess(tResult)){
                        if(tResult.getTrainings() != null) {
                            result.addAll(tResult.getTrainings());
                        }
                        // The response is rewritten to hold cached trainings first, then the
                        // fetched ones, and that combined list replaces the syllabus file.
                        tResult.setTrainings(result);

                        saveSyllabus(context, result);
                    }

                    if(callback != null){
                        callback.onTypedResponse(request, info, tResult);
                    }
                }
            });
        } else{
            // Everything was cached, so no request is made and a synthesized result with status
            // "1" is delivered synchronously.
            if(callback != null){
                TrainingList tResult = new TrainingList();
                tResult.setTrainings(result);
                tResult.setStatus("1");
                callback.onTypedResponse(null
                        , new EmptyRequestInfo()
                        , tResult);
            }
        }
    }

    @Override
    public void reset() {
        // Only the user's own list is cleared; trainingsById, the recommendations and the movement
        // cache keep their contents.
        synchronized (myTrains) {
            myTrains.clear();
        }

    }

    @Override
    protected void onInitialize(Context context){
        {
            // Keeps the freshly constructed cache when nothing was stored.
            MovementCache mc = CacheManager.getValue(context, "KEY_FILE_MOVEMENTS", MovementCache.class);
            if (mc != null) {
                movementCache = mc;
            }
        }
        {
            // The blocks run in a fixed order, so for an id present in several files the my-trains
            // copy wins over the recommended one, which wins over the syllabus one.
            List<Training> ct = null;
            ct = FileStore.readList(context
                , "KEY_FILE_ST_SYLLABUS", Training.class);
            if (ct != null) {
                for (Training t : ct) {
                    trainingsById.put(t.getId(), t);
                }
            }
        }


        {
            List<Training> ct = null;
            ct = FileStore.readList(context
                , "KEY_FILE_ST_RECOMMEND", Training.class);
            if (ct != null && ct.size() > 0) {
                recommendTrainings.clear();
                recommendTrainings.addAll(ct);

                for (Training t : ct) {
                    trainingsById.put(t.getId(), t);
                }
            }
        }

        {
            List<Training> ct = null;
            ct = FileStore.readList(context
                , "KEY_FILE_MOVEMENTS_MY_TRAINS", Training.class);
            if (ct != null) {
                myTrains.clear();
                for(Training t:ct){
                    // Only the current user's trainings enter myTrains, but every stored training
                    // is indexed by id below.
                    if(t.getUserId() == UserManager.getInstance().getCurrentUser().getId()){
                        myTrains.add(t);
                    }
                }
                for(Training t:ct){
                    trainingsById.put(t.getId(), t);
                }
            }
        }
        {
            SoundSettings sc = FileStore.read(context
                , "KEY_FILE_ST_CONFIG", SoundSettings.class);
            if (sc != null) {
                config = sc;
            }
        }
    }


    /*********
    * 获取课程（包含子动作）
    *********/
    public void fetchTrainingsByItems(Context context, Course c
        , boolean reFetch, final TypedCallback<TrainingList> callback){
        Set<Long> ids = new HashSet<>();
        for(CourseSection s : c.getItems()){
            String url = s.getUrl();
            // Only sections whose URL matches the /stTraining path contribute an id; ids repeated
            // across sections collapse in the set.
            if(DeepLinkUtil.matchesPath(url, "/stTraining")) {
                ids.add(DeepLinkUtil.getLongIdParam(url));
            }
        }
        // An id of 0 is never requested.
        ids.remove(0L);
        loadTrainingsOrFetch(context, ids, reFetch ,callback);
    }


    /*********
     * 获取已保存课程
     *********/
    public void loadMyTrains(final Context context, final TypedCallback<TrainingList> callback){

        // When logged out, the callback synchronously receives an empty list with status "1" and
        // myTrains is left as is.
        if(!UserManager.getInstance().isLoggedIn()){

            if(callback != null) {
                TrainingList tr = new TrainingList();
                tr.setTrainings(new ArrayList<Training>());
                tr.setStatus("1");
                callback.onTypedResponse(null
                        , new EmptyRequestInfo()
                        , tr);
            }
            return ;
        }

        RequestSender.enqueueTyped(new QueryUserTrainingsRequest(context
                , UserManager.getInstance().getCurrentUser().getId()
                , false)
                , TrainingList.class, new TypedCallback<TrainingList>() {
            @Override
            public void onTypedResponse(final Request request, final Response info, final TrainingList result) {
                if (BaseResult.isSuccess(result) && result.getTrainings() != null) {
                    try {

                        // Records each training's position in the current myTrains so the server
                        // list can be reordered to match it.
                        final Map<Long, Integer> order = new HashMap<>();
                        synchronized (myTrains) {
                            for (int i = 0; i < myTrains.size(); i++) {
                                order.put(myTrains.get(i).getId(), i);
                            }
                        }

                        // Trainings already in myTrains come first in their old order and new ones
                        // follow; Collections.sort is stable, so new ones keep the server's order.
                        // E.g. old [7, 3] and server [5, 3, 7] give [7, 3, 5].
                        Collections.sort(result.getTrainings(), new Comparator<Training>() {
                            @Override
                            public int compare(Training lhs, Training rhs) {
                                Integer li = order.get(lhs.getId());
                                Integer ri = order.get(rhs.getId());
                                if (li != null && ri != null) {
                                    return li.compareTo(ri);
                                }
                                if (li != null && ri == null) {
                                    return -1;
                                }
                                if (li == null && ri != null) {
                                    return 1;
                                }

                                return 0;

                            }
                        });
                    } catch (Exception e) {
                    }

                    synchronized (myTrains) {
                        myTrains.clear();
                        for (Training t : result.getTrainings()) {
                            // A training without a user id is assigned to the current user, then
                            // only the current user's trainings are kept.
                            if(t.getUserId() == 0 && UserManager.getInstance().isLoggedIn()){
                                t.setUserId(UserManager.getInstance().getCurrentUser().getId());
                            }
                            if(t.getUserId() == UserManager.getInstance().getCurrentUser().getId()) {
                                myTrains.add(t);
                            }
                        }
                    }

                    // All returned trainings are indexed, including ones not kept in myTrains.
                    for(Training t : result.getTrainings()){
                        trainingsById.put(t.getId(), t);
                    }

                    saveMyTrains(context);

                    // When there are trainings but no cached movements, the notification and
                    // callback wait for fetchAllMovements so listeners can resolve movements. The
                    // return keeps the callback from firing twice.
                    if(myTrains.size() > 0 && movementCache.size() == 0){
                        fetchAllMovements(context, new TypedCallback<MovementFilterResult>() {
                            @Override
                            public void onTypedResponse(Request rq, Response inf, MovementFilterResult rs) {

                                EventDispatcher.getInstance().dispatch("NOTIFICATION_MY_TRAINS_UPDATE", null);

                                if(callback != null){
                                    callback.onTypedResponse(request, info, result);
                                }
                            }
                        });
                        return ;
                    }

                    EventDispatcher.getInstance().dispatch("NOTIFICATION_MY_TRAINS_UPDATE", null);
                }

                if(callback != null){
                    callback.onTypedResponse(request, info, result);
                }
            }
        });
    }


    /**********
    * 根据id请求课程，直接请求
    **********/
    public void loadTrainingsByIds(final Context context, Collection<Long> ids, final TypedCallback<TrainingList> callback){

        RequestSender.enqueueTyped(new QueryTrainingsByIdsRequest(context, ids)
                , TrainingList.class, new TypedCallback<TrainingList>() {
            @Override
            public void onTypedResponse(Request request, Response info, TrainingList result) {
                // Trainings are indexed first so they can be found by id as soon as the callback
                // chain runs.
                if (BaseResult.isSuccess(result) && result.getTrainings() != null) {
                    for(Training t : result.getTrainings()){
                        trainingsById.put(t.getId(), t);
                    }

                    // Collects each movement id the fetched trainings reference and asks only for
                    // those not yet cached; the request is sent even when none are missing.
                    Set<Long> movIds = new HashSet<>();
                    for (Training nTrain : result.getTrainings()) {
                        for (TrainingItem item : nTrain.getContentObj()) {
                            movIds.add(item.getmId());
                        }
                    }

                    List<Long> lostMovementIds = new ArrayList<>();
                    for (Long movId : movIds) {
                        Movement mov = getMovement(movId);
                        if (mov == null) {
                            lostMovementIds.add(movId);
                        }

                    }

                    fetchMovementsByIds(context, lostMovementIds, new TypedCallback<MovementFilterResult>() {
                        @Override
                        public void onTypedResponse(Request rq, Response inf, MovementFilterResult rs) {
                            // The caller gets the training response after the movement request
                            // completes, whatever that request's outcome.
                            if(callback != null){
                                callback.onTypedResponse(request, info, result);
                            }
                        }
                    });
                    return ;
                }
                // On failure or a null list the response goes straight to the caller without
                // fetching movements.
                if(callback != null){
                    callback.onTypedResponse(request, info, result);
                }
            }
        });
    }
    /*********
    * ~根据id请求课程，直接请求
    **********/

}

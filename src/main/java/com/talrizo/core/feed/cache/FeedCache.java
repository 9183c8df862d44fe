/*
 * Keeps one shared in-memory cache of training feeds. It is filled from files when initialized and
 * from the server on demand. loadFeeds splits the requested ids into feeds already held (in the
 * stored list or the by-id map) and ids still to fetch. fetchFeedsFromServer stores fetched feeds
 * by id, then has loadMissingDetails request any referenced programs and videos their managers do
 * not hold yet; only then does the caller's callback run. reset empties the feed list, id maps and
 * tag caches and clears the initialized flag, and onInitialize reloads feeds, hot keys and both
 * tag caches from files.
 */
package com.talrizo.core.feed.cache;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.model.TrainingFeed;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.FeedListResult;
import com.talrizo.core.response.ProgramListResult;
import com.talrizo.core.response.VideoListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.protocol.request.feed.FeedsByIdsRequest;
import com.talrizo.core.util.FileStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Overrides isInitialized, reset and onInitialize from CacheInitializer; the shared instance is
 * reached through getInstance.
 */
public class FeedCache extends CacheInitializer {

    /**
     * Table of two-string rows: a name, then one or more targets separated by " / ".
     */
    private static final String[][] sportPlans = { { "步行", "20000步" }, { "跳操", "30分钟" }, { "腹肌锻炼", "20分钟" }, { "HIIT", "10分钟" }, { "俯卧撑", "15个5组" }, { "足球", "3小时" }, { "篮球", "2小时" }, { "单车", "10分钟 / 30分钟 / 10公里" }, { "羽毛球", "60分钟 / 2小时 / 3小时" }, { "瑜伽", "10分钟 / 20分钟 / 30分钟" }, { "游泳", "30分钟 / 60分钟 / 1000米" }, { "健身房",
            "有氧30分钟 / 器械30分钟 / 跳操30分钟" }, { "快走", "10分钟 / 30分钟 / 3公里" }, { "跑步", "3公里 / 5公里 / 30分钟" }, };

    /**
     * Created when the class loads; building it only creates empty collections, with no file or
     * network access.
     */
    private static final FeedCache instance = new FeedCache();

    /**
     * Set at the start of onInitialize and cleared by reset; reported through isInitialized.
     */
    private boolean initialized = false;

    public static FeedCache getInstance() {
        return instance;
    }

    /**
     * Feeds restored from the file store; getFeedById scans this list before falling back to
     * feedsById.
     */
    private List<TrainingFeed> feeds = new ArrayList<TrainingFeed>();

    private LinkedHashMap<String, String> contentTitles = new LinkedHashMap<String, String>();

    private Map<Long, List<Object>> cachedLists = new ConcurrentHashMap<Long, List<Object>>();
    private Map<Long, Object> cachedObjects = new ConcurrentHashMap<Long, Object>();
    private Map<Long, Object> cachedMarks = new ConcurrentHashMap<Long, Object>();
    private Map<Long, List<TrainingFeed>> feedListsByTag = new ConcurrentHashMap<Long, List<TrainingFeed>>();
    /**
     * Feeds received from the server, keyed by feed id; filled in fetchFeedsFromServer and read by
     * getFeedById.
     */
    private Map<Long, TrainingFeed> feedsById = new ConcurrentHashMap<Long, TrainingFeed>();
    private Map<Long, TrainingFeed> feedsByVideoId = new ConcurrentHashMap<Long, TrainingFeed>();

    private Map<Long, Object> cachedItems = new ConcurrentHashMap<Long, Object>();

    private Map<Long, List<Long>> programIdsByKey = new ConcurrentHashMap<Long, List<Long>>();
    private Map<Long, List<Long>> videoIdsByKey = new ConcurrentHashMap<Long, List<Long>>();

    /**
     * Insertion-ordered keys restored from the file store in onInitialize and cleared by reset.
     */
    private LinkedHashSet<String> hotKeys = new LinkedHashSet<String>();

    private List<Long> feedIds = new ArrayList<Long>();
    private List<Long> programIds = new ArrayList<Long>();
    private List<Long> videoIds = new ArrayList<Long>();
    private List<Long> tagIds = new ArrayList<Long>();

    /**
     * Never reassigned: onInitialize copies stored contents in with setAll, so other references to
     * this object stay valid.
     */
    private FeedTagCache tagCache = new FeedTagCache();
    private Map<Long, List<Long>> feedIdsByProgram = new ConcurrentHashMap<Long, List<Long>>();
    private Map<Long, List<Long>> feedIdsByVideo = new ConcurrentHashMap<Long, List<Long>>();

    /**
     * Like tagCache, refilled in place by setAll rather than replaced.
     */
    private FeedTagUserCache tagUserCache = new FeedTagUserCache();

    private Map<Integer, List<TrainingFeed>> feedsByType = new ConcurrentHashMap<Integer, List<TrainingFeed>>();
    private List<TrainingFeed> recommendedFeeds = new ArrayList<TrainingFeed>();
    
    private List<TrainingFeed> followedFeeds = new ArrayList<TrainingFeed>();
    private List<TrainingFeed> popularFeeds = new ArrayList<TrainingFeed>();
    private List<TrainingFeed> latestFeeds = new ArrayList<TrainingFeed>();
    private List<TrainingFeed> favoriteFeeds = new ArrayList<TrainingFeed>();
    
    private List<Object> extraItems = new ArrayList<Object>();
    
    private Map<Long, List<TrainingFeed>> feedListsByUser = new ConcurrentHashMap<Long, List<TrainingFeed>>();

    private Map<Long, Object> objectsById = new ConcurrentHashMap<Long, Object>();
    private Map<Long, UniqueList<Object>> responseCache = new ConcurrentHashMap<Long, UniqueList<Object>>();

    private List<TrainingFeed> feedsInProgress = new ArrayList<TrainingFeed>();

    // Loads programs and videos referenced by the feeds that are not cached yet, then runs doAfter once all requests finished.
    private void loadMissingDetails(Collection<TrainingFeed> moreFeeds, final Runnable doAfter) {
        try {
            // A null or empty collection finishes at once, so the caller still gets doAfter when
            // there is nothing to load.
            if (moreFeeds == null || moreFeeds.size() <= 0) {
                if (doAfter != null) {
                    doAfter.run();
                }
                return;
            }
            final List<Integer> moreProgramIds = new ArrayList<Integer>();
            final List<Integer> moreVideoIds = new ArrayList<Integer>();

            // An id of 0 means no reference. An id is requested only when its manager returns null
            // for it, and duplicates are not removed, so two feeds sharing one missing program add
            // its id twice.
            for (TrainingFeed f : moreFeeds) {
                if (f.getProgramId() != 0 && TrainPlanManager.getInstance().getProgram(f.getProgramId()) == null) {
                    moreProgramIds.add(f.getProgramId());
                }
                if (f.getVideoId() != 0 && VideoManager.getInstance().getVideo(f.getVideoId()) == null) {
                    moreVideoIds.add(f.getVideoId());
                }
            }

            // The counter starts with an extra hold (the first increment below), so a fast
            // callback cannot reach zero and fire doAfter before every request is sent. Example:
            // with both lists non-empty the count reaches 3; the two callbacks and the final
            // onCounter.run bring it to 0, and only the last of them runs doAfter.
            final AtomicInteger counter = new AtomicInteger();
            final Runnable onCounter = new Runnable() {
                @Override
                public void run() {
                    if (counter.decrementAndGet() <= 0) {
                        if (doAfter != null) {
                            doAfter.run();
                        }
                    }
                }
            };

            counter.incrementAndGet();

            if (moreProgramIds.size() > 0) {
                counter.incrementAndGet();
                TrainPlanManager.getInstance().syncProgramsByIds(App.currentApp().getApplicationContext(), moreProgramIds, new RequestSender.TypedCallback<ProgramListResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, ProgramListResult typedResult) {
                        // Counts down whatever the sync result was, so a failed request still lets
                        // doAfter run.
                        onCounter.run();
                    }

                });
            }
            if (moreVideoIds.size() > 0) {
                counter.incrementAndGet();
                VideoManager.getInstance().requestVideos(App.currentApp().getApplicationContext(), moreVideoIds, new RequestSender.TypedCallback<VideoListResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, VideoListResult typedResult) {
                        onCounter.run();
                    }

                });
            }
            // Releases the initial hold; with no missing ids the count goes from 1 to 0 here and
            // doAfter runs on the calling thread.
            onCounter.run();
        } catch (Exception e) {
            if (doAfter != null) {
                doAfter.run();
            }
        }
    }

    /**
     * Returns false if any feed has id 0; a null or empty list counts as valid. onInitialize uses
     * it to reject a stored list as a whole when any entry lacks an id.
     */
    private boolean hasValidIds(List<TrainingFeed> feeds) {
        if (feeds != null) {
            for (TrainingFeed f : feeds) {
                if (f.getId() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scans the stored list first, then the concurrent id map, so the stored copy wins when both
     * hold the same id; returns null when neither has it.
     */
    public TrainingFeed getFeedById(long feedId) {
        for (TrainingFeed f : feeds) {
            if (feedId == f.getId()) {
                return f;
            }
        }
        TrainingFeed feed = feedsById.get(feedId);
        if (feed != null) {
            return feed;
        }
        return null;
    }

    /**
     * Each id found locally goes into has, and all the others are fetched in one request. Example:
     * for ids {1,2,3} with only 2 cached, it fetches {1,3}; on success the fetched feeds are
     * appended after feed 2, so cached hits come first rather than the input order.
     */
    public void loadFeeds(Context context, Collection<Long> ids, final RequestSender.TypedCallback<FeedListResult> callback) {
        final List<Long> needed = new ArrayList<Long>();
        final List<TrainingFeed> has = new ArrayList<TrainingFeed>();
        // A null or empty ids collection leaves needed empty, so the callback gets a local result
        // with an empty list.
        if (ids != null && ids.size() > 0) {
            for (Long id : ids) {
                TrainingFeed feed = getFeedById(id);
                if (feed == null) {
                    needed.add(id);
                } else {
                    has.add(feed);
                }
            }
        }

        if (needed.size() == 0) {
            if (callback != null) {
                FeedListResult result = new FeedListResult();
                // Builds the result locally with status "1". The request argument is null because
                // no network call is made, so callbacks must not dereference it.
                result.setStatus("1");
                result.setFeeds(has);
                callback.onTypedResponse(null, new EmptyRequestInfo(), result);
            }
            return;
        }
        FeedCache.this.fetchFeedsFromServer(context, needed, new RequestSender.TypedCallback<FeedListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, FeedListResult typedResult) {
                // On failure the server result is passed on untouched, and the cached feeds in has
                // are not delivered.
                if (BaseResult.isSuccess(typedResult)) {
                    if (typedResult.getFeeds() != null) {
                        has.addAll(typedResult.getFeeds());
                    }
                    // Replaces the reply's list with the merged one, which now holds both cached
                    // and fetched feeds.
                    typedResult.setFeeds(has);
                }
                if (callback != null) {
                    callback.onTypedResponse(request, response, typedResult);
                }
            }
        });
    }

    @Override
    protected boolean isInitialized() {
        return initialized;
    }

    @Override
    public void reset() {
        this.feeds.clear();
        this.contentTitles.clear();

        this.feedIds.clear();

        this.cachedLists.clear();
        this.cachedObjects.clear();
        this.cachedMarks.clear();
        this.feedListsByTag.clear();
        this.feedsById.clear();

        this.cachedItems.clear();

        this.programIdsByKey.clear();
        this.videoIdsByKey.clear();
        this.hotKeys.clear();

        this.feedIds.clear();
        this.programIds.clear();
        this.videoIds.clear();
        this.tagIds.clear();

        this.tagCache.clear();
        this.feedIdsByProgram.clear();
        this.feedIdsByVideo.clear();

        this.tagUserCache.clear();

        initialized = false;
    }

    @Override
    protected void onInitialize(Context context) {
        initialized = true;

        List<TrainingFeed> feeds = FileStore.loadList(context, "KEY_FILE_FEED", TrainingFeed.class);
        // A stored list with any zero id is dropped entirely rather than filtered.
        if (feeds != null && hasValidIds(feeds)) {
            this.feeds.addAll(feeds);
        }

        LinkedHashSet<String> hotKeys = FileStore.loadSet(context, "KEY_FILE_FEED_HOT_KEYS", String.class);
        if (hotKeys != null) {
            this.hotKeys.addAll(hotKeys);
        }

        FeedTagCache tagCache = FileStore.readObject(context, "KEY_FILE_FEED_TAG", FeedTagCache.class);
        if (tagCache != null) {
            this.tagCache.setAll(tagCache);
        }

        FeedTagUserCache tagUserCache = FileStore.readObject(context, "KEY_FILE_FEED_TAG_USER", FeedTagUserCache.class);
        if (tagUserCache != null) {
            this.tagUserCache.setAll(tagUserCache);
        }

        FileStore.loadMap(context, "KEY_FILE_FEED_CONTENT_TITLE", String.class, String.class);
    }

    /**
     * Goes to the network for every id given, even ids already cached; loadFeeds calls it only
     * with the ids it could not find.
     */
    public void fetchFeedsFromServer(Context context, Collection<Long> ids, final RequestSender.TypedCallback<FeedListResult> callback) {
        FeedsByIdsRequest request = new FeedsByIdsRequest(context, ids);

        RequestSender.enqueueTyped(request, FeedListResult.class, new RequestSender.TypedCallback<FeedListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, FeedListResult typedResult) {
                // Caching needs a successful transport response, a successful parsed result and a
                // non-null list; otherwise the callback gets the raw result at once.
                if (response.isSuccess() && typedResult.isSuccess() && typedResult.getFeeds() != null) {
                    for (TrainingFeed n : typedResult.getFeeds()) {
                        // A later fetch overwrites an earlier entry with the same id.
                        feedsById.put(n.getId(), n);
                    }

                    // The callback waits until the requests for missing programs and videos have
                    // answered, so callers can look them up in TrainPlanManager and VideoManager
                    // straight away.
                    FeedCache.this.loadMissingDetails(typedResult.getFeeds(), new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onTypedResponse(request, response, typedResult);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onTypedResponse(request, response, typedResult);
                    }
                }
            }

        });
    }

}

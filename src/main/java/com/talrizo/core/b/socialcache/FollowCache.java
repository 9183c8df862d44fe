/*
 * Keeps the social data for users in memory, singly per process, and restores part of it from
 * local files during initialization. onInitialize sets the loaded flag, copies the stored user
 * cache into userCache, and fills the new-fan ids, recommended users and follow lists from their
 * files. loadNewFans is the only network path here: it merges fetched fan ids into newFanIds,
 * writes them back, and raises a notification event. reset empties every collection and clears the
 * loaded flag; clearLists empties the list data but keeps the flag and the user cache.
 */
package com.talrizo.core.b.socialcache;

import android.content.Context;

import com.talrizo.core.api.social.follow.fans.FollowListRequest;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.Achievement;
import com.talrizo.core.model.User;
import com.talrizo.core.model.UserLevel;
import com.talrizo.core.model.UserRelation;
import com.talrizo.core.model.UserRelation2;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.FollowListResult;
import com.talrizo.core.response.RecommendResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.RequestSender.TypedCallback;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.util.FileStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FollowCache extends CacheInitializer {

    private static final FollowCache instance = new FollowCache();

    public static FollowCache getInstance() {
        return instance;
    }

    private boolean loaded;

    /**
     * Filled at initialization through UserCache.set, which swaps in the stored maps; getUser
     * reads from it for every id except the current user's.
     */
    private UserCache userCache = new UserCache();

    private Map<Long, UserRelation> userInfos = new ConcurrentHashMap<Long, UserRelation>();

    private Map<Long, UserLevel> userStats = new ConcurrentHashMap<Long, UserLevel>();

    private Map<Long, List<UserRelation2>> follows = new ConcurrentHashMap<Long, List<UserRelation2>>();

    private Map<Long, List<UserRelation2>> fans = new ConcurrentHashMap<Long, List<UserRelation2>>();

    private Map<Long, Object> followLocks = new ConcurrentHashMap<Long, Object>();

    private Map<Long, Object> fanLocks = new ConcurrentHashMap<Long, Object>();

    private List<RecommendResult> recommendUsers = new ArrayList<RecommendResult>();

    /**
     * Insertion-ordered and free of duplicates, so the most recently fetched fan ids come first;
     * loadNewFans rebuilds it while holding its own monitor.
     */
    private LinkedHashSet<Long> newFanIds = new LinkedHashSet<Long>();

    private Map<Long, List<Achievement>> fansByUser = new ConcurrentHashMap<Long, List<Achievement>>();

    private Map<Long, List<Achievement>> followersByUser = new ConcurrentHashMap<Long, List<Achievement>>();

    private void saveNewFans(Context context) {
        FileStore.save(context, "KEY_FILE_NEW_FANS", newFanIds);
    }

    /**
     * The current user's id is answered from UserManager and never from userCache, so it does not
     * expire or get evicted; other ids return null when they are missing or expired in userCache.
     */
    public User getUser(long userId) {
        if (userId == UserManager.getInstance().getCurrentUser().getId()) {
            return UserManager.getInstance().getCurrentUser();
        }
        return userCache.get(userId);
    }

    /**
     * On success the fetched follower ids are placed ahead of the stored ones and persisted; the
     * caller's callback, if given, receives the raw result whether or not the request succeeded.
     */
    public void loadNewFans(final Context context, final TypedCallback<FollowListResult> callback) {

        RequestSender.enqueueTyped(new FollowListRequest(context), FollowListResult.class,
                new TypedCallback<FollowListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, FollowListResult dataResult) {

                if (BaseResult.isSuccess(dataResult)) {
                    // Example: stored {5, 7} and fetched follows from users 7 and 9 give the list
                    // [7, 9, 5, 7], which the set below reduces to {7, 9, 5}.
                    List<Long> newids1 = new ArrayList<Long>();
                    if (dataResult.getFollows() != null) {
                        for (UserRelation2 ur : dataResult.getFollows()) {
                            newids1.add(ur.getFromUserId());
                        }
                    }
                    // Clearing and refilling inside one synchronized block keeps other holders of
                    // this monitor from seeing the set half rebuilt.
                    synchronized (newFanIds) {
                        newids1.addAll(newFanIds);
                        newFanIds.clear();
                        newFanIds.addAll(newids1);
                    }
                    // The whole set is written on every successful response, including one with no
                    // follows.
                    saveNewFans(context);

                    // The event is raised only when the response held at least one follow; any
                    // exception from the dispatcher is swallowed so the callback below still runs.
                    if (dataResult.getFollows() != null && dataResult.getFollows().size() > 0) {
                        try {
                            EventDispatcher.getInstance().dispatch("NOTIFICATION_MESSAGE_NEW", null);
                        } catch (Exception ex) {
                        }
                    }
                }

                if (callback != null) {
                    callback.onTypedResponse(request, response, dataResult);
                }
            }
        });
    }

    @Override
    protected boolean isInitialized() {
        return loaded;
    }

    /**
     * Clearing the loaded flag makes isInitialized report false, so the state counts as not loaded
     * again.
     */
    @Override
    public void reset() {
        userCache.clear();

        userInfos.clear();

        userStats.clear();

        follows.clear();

        fans.clear();

        followLocks.clear();
        fanLocks.clear();

        recommendUsers.clear();

        newFanIds.clear();

        loaded = false;
    }

    @Override
    protected void onInitialize(Context context) {

        // The flag is set before the files are read, so isInitialized reports true even if a load
        // below returns null.
        loaded = true;

        // A null or partial stored cache is ignored by set, leaving the current empty maps in
        // place.
        UserCache uc = FileStore.load(context, "KEY_FILE_USERS", UserCache.class);
        userCache.set(uc);

        LinkedHashSet<Long> nfids = FileStore.readLinkedSet(context, "KEY_FILE_NEW_FANS", Long.class);
        if(nfids!=null) {
            this.newFanIds.addAll(nfids);
        }

        List<RecommendResult> aru = FileStore.loadList(context, "KEY_FILE_RECOMMEND_USERS", RecommendResult.class);
        if (aru != null) {
            recommendUsers.addAll(aru);
        }

        Map<Long, List<UserRelation2>> follows = FileStore.readMapOfLists(context, "KEY_FILE_FOLLOWS", Long.class,
                UserRelation2.class);
        if (follows != null) {
            this.follows.putAll(follows);
        }

    }

    /**
     * Reads the in-memory set only, so the count reflects what was loaded at init or merged by the
     * last successful loadNewFans.
     */
    public int getNewFanCount() {
        return newFanIds.size();
    }

    /**
     * Unlike reset, the user cache, the lock maps and the loaded flag are left as they are.
     */
    public void clearLists() {
        fans.clear();

        userInfos.clear();

        userStats.clear();

        follows.clear();

        fans.clear();

        newFanIds.clear();

        recommendUsers.clear();

    }

}

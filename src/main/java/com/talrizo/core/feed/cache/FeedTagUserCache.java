/*
 * Indexes FeedTagUser records two ways, by user id and by tag id. Each index maps to an ordered
 * list of record ids, and the records themselves live in one id-keyed map. setTagUsers and
 * setUserTags each fill one index and register records in that shared map; the two list getters
 * turn an index list back into records and skip ids no longer cached. Mutating methods and the
 * list getters synchronize on the instance. FeedCache clears it on reset and copies a stored
 * instance in with setAll.
 */
package com.talrizo.core.feed.cache;

import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.FeedTagUser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedTagUserCache extends BaseModel {

    /**
     * User id to record ids in the order setTagUsers appended them; a list can repeat an id when
     * it is appended to without clearing.
     */
    private Map<Long, List<Long>> userFeedTagUsers = new ConcurrentHashMap<Long, List<Long>>();
    private Map<Long, List<Long>> tagFeedTagUsers = new ConcurrentHashMap<Long, List<Long>>();

    /**
     * Ids of records added through setTagUsers or setUserTags, in first-seen order.
     */
    private LinkedHashSet<Long> feedTagUserIds = new LinkedHashSet<Long>();

    private Map<Long, FeedTagUser> cache = new ConcurrentHashMap<Long, FeedTagUser>();

    public void clear() {
        this.userFeedTagUsers.clear();
        this.tagFeedTagUsers.clear();
        this.feedTagUserIds.clear();
        this.cache.clear();
    }

    /**
     * Unsynchronized lookup; records added only through put are found here but appear in neither
     * index list.
     */
    public FeedTagUser getFeedTagUserById(long feedTagUserId) {
        return this.cache.get(feedTagUserId);
    }

    public List<FeedTagUser> getFeedTagUsersByTagId(long tagId) {
        List<FeedTagUser> list = new ArrayList<FeedTagUser>();
        synchronized (this) {
            // An unknown tag gives an empty list; index ids whose record is missing from cache are
            // dropped.
            List<Long> l = tagFeedTagUsers.get(tagId);
            if (l != null && l.size() > 0) {
                for (Long ll : l) {
                    FeedTagUser o = cache.get(ll);
                    if (o != null) {
                        list.add(o);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same lookup as getFeedTagUsersByTagId, through the per-user index.
     */
    public List<FeedTagUser> getFeedTagUsersByUserId(long userId) {
        List<FeedTagUser> list = new ArrayList<FeedTagUser>();
        synchronized (this) {
            List<Long> l = userFeedTagUsers.get(userId);
            if (l != null && l.size() > 0) {
                for (Long ll : l) {
                    FeedTagUser o = cache.get(ll);
                    if (o != null) {
                        list.add(o);
                    }
                }
            }
        }
        return list;
    }

    public void put(FeedTagUser e) {
        if (e != null) {
            synchronized (this) {
                this.cache.put(e.getId(), e);
            }
        }
    }

    public void setAll(FeedTagUserCache that) {
        // putAll copies map entries only, so both caches then share the same index list objects,
        // and a change to a list in one shows in the other.
        synchronized (this) {
            this.cache.clear();
            this.userFeedTagUsers.clear();
            this.tagFeedTagUsers.clear();
            if (that != null) {
                this.userFeedTagUsers.putAll(that.userFeedTagUsers);
                this.tagFeedTagUsers.putAll(that.tagFeedTagUsers);
                this.cache.putAll(that.cache);
            }
        }
    }

    /**
     * Records whose userId differs from userId are ignored. With clearBefore false, new ids are
     * appended to the existing list, so an id sent again appears twice. Example: existing [5],
     * incoming ids 5 and 7 give [5,5,7] without clearing and [5,7] with clearing.
     */
    public void setTagUsers(List<FeedTagUser> list, long userId, boolean clearBefore) {
        if (list != null) {
            synchronized (this) {
                List<Long> l = userFeedTagUsers.get(userId);
                if (l != null) {
                    if (clearBefore) {
                        l.clear();
                    }
                } else {
                    l = new ArrayList<Long>();
                }

                for (FeedTagUser e : list) {
                    if (e.getUserId() == userId) {
                        l.add(e.getId());
                        cache.put(e.getId(), e);
                        if (!feedTagUserIds.contains(e.getId())) {
                            this.feedTagUserIds.add(e.getId());
                        }
                    }
                }
                // Stored back even when the list already existed; for a new user this creates the
                // entry, which is empty if no record matched.
                userFeedTagUsers.put(userId, l);
            }
        }
    }

    /**
     * Mirrors setTagUsers for the per-tag index: only records whose tagId equals tagId are kept,
     * appended or cleared first according to clearBefore.
     */
    public void setUserTags(List<FeedTagUser> list, long tagId, boolean clearBefore) {
        if (list != null) {
            synchronized (this) {
                List<Long> l = tagFeedTagUsers.get(tagId);
                if (l != null) {
                    if (clearBefore) {
                        l.clear();
                    }
                } else {
                    l = new ArrayList<Long>();
                }
                for (FeedTagUser e : list) {
                    if (e.getTagId() == tagId) {
                        l.add(e.getId());
                        cache.put(e.getId(), e);
                        if (!feedTagUserIds.contains(e.getId())) {
                            this.feedTagUserIds.add(e.getId());
                        }
                    }
                }
                tagFeedTagUsers.put(tagId, l);
            }
        }
    }

}

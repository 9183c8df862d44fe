/*
 * Holds fetched User objects for a limited time and a limited count, using least-recently-used
 * order for eviction. users maps each id to an entry that stores its expiry time, and ids keeps
 * those ids ordered from least to most recently touched. Both get and put move an id to the tail
 * of ids, and put drops the head once ids passes MAX, so the two collections move together under
 * one mutex. The getters and setters for ids and users let the whole cache be stored and restored,
 * and set adopts a restored instance's collections.
 */
package com.talrizo.core.b.socialcache;

import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class UserCache extends BaseModel {

    /**
     * When the 2001st distinct id is put, the oldest id at the head of ids is evicted along with
     * its entry.
     */
    private static final int MAX = 2000;

    /**
     * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms added to the put time.
     */
    private static final long effectiveDuration = 2L * 24 * 60 * 60 * 1000; // 2d

    /**
     * Ordered from least to most recently used; each get hit or put re-appends the id at the tail.
     */
    private LinkedList<Long> ids = new LinkedList<Long>();

    private Map<Long, UserEntry> users = new ConcurrentHashMap<Long, UserEntry>();

    public LinkedList<Long> getIds() {
        return ids;
    }

    public Map<Long, UserEntry> getUsers() {
        return users;
    }

    public void setIds(LinkedList<Long> ids) {
        this.ids = ids;
    }

    public void setUsers(Map<Long, UserEntry> users) {
        this.users = users;
    }

    private static class UserEntry extends BaseModel {

        private User user;

        private long expireTime;

        public long getExpireTime() {
            return expireTime;
        }

        public User getUser() {
            return user;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

        public void setUser(User user) {
            this.user = user;
        }

    }

    /**
     * Guards the compound updates to users and ids so the two stay in step; it is an instance
     * field, so set keeps using the same lock after swapping the collections.
     */
    private Object mutex = new Object();

    @JsonIgnore
    public void clear() {
        synchronized (mutex) {
            users.clear();
            ids.clear();
        }
    }

    /**
     * The id is first removed from ids and is only re-appended on a live hit, so a miss or an
     * expired entry leaves the id out of the order list. An expired entry is also dropped from
     * users, and null is returned.
     */
    @JsonIgnore
    public User get(long userId) {
        synchronized (mutex) {
            ids.remove(userId);
            UserEntry userEntry = users.get(userId);
            if (userEntry != null) {
                boolean expired = userEntry.getExpireTime() < System.currentTimeMillis();
                if (expired) {
                    users.remove(userId);
                } else {
                    User user = userEntry.getUser();
                    ids.add(userId);
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Users that are null or have id 0 are ignored; any other user replaces an earlier entry for
     * the same id and gets a fresh two-day expiry.
     */
    @JsonIgnore
    public void put(User user) {
        if(user == null || user.getId() == 0) return ;
        UserEntry userEntry = new UserEntry();
        userEntry.setUser(user);
        userEntry.setExpireTime(System.currentTimeMillis() + effectiveDuration);

        synchronized (mutex) {
            users.put(user.getId(), userEntry);
            // Removing before adding moves an existing id to the tail rather than listing it
            // twice, which keeps ids.size() equal to the number of entries for the MAX check.
            ids.remove(user.getId());
            ids.add(user.getId());

            if (ids.size() > MAX) {
                Long id = ids.removeFirst();
                users.remove(id);
            }
        }
    }

    /**
     * Results list hinted users first, in the order the hint lists give them, then every other
     * cached user that matches. found keeps each id from appearing twice across both passes.
     */
    public List<User> searchAll(String searchKey, List<Long>... usersIds) {
        List<User> result = new LinkedList<User>();
        Set<Long> found = new HashSet<Long>();

        if (usersIds != null) {
            for (List<Long> ids : usersIds) {
                if (ids != null && ids.size() > 0) {
                    for (Long uid : ids) {
                        if (uid == null || found.contains(uid))
                            continue;
                        // Going through get means each hinted lookup also refreshes recency or
                        // drops an expired entry.
                        User user = this.get(uid);
                        if (User.isMatchKeywords(user, searchKey)) {
                            result.add(user);
                            found.add(uid);
                        }
                    }
                }
            }
        }

        // The values are copied under the mutex so the matching loop can run without holding the
        // lock; this pass reads entries directly and does not check expiry or touch the LRU order.
        Collection<UserEntry> ccc;
        synchronized (mutex) {
            ccc = new ArrayList<UserCache.UserEntry>(users.values());
        }

        for (UserEntry cached : ccc) {
            User user = cached.getUser();
            if (found.contains(user.getId()))continue;
            if (User.isMatchKeywords(user, searchKey)) {
                result.add(user);
                found.add(user.getId());
            }
        }

        return new ArrayList<User>(result);
    }

    /**
     * Same matching as the first pass of searchAll, without the scan of the whole cache.
     */
    public List<User> searchFromHints(String searchKey, List<Long>... usersIds) {
        List<User> result = new LinkedList<User>();
        Set<Long> found = new HashSet<Long>();

        if (usersIds != null) {
            for (List<Long> ids : usersIds) {
                if (ids != null && ids.size() > 0) {
                    for (Long uid : ids) {
                        if (uid == null || found.contains(uid))
                            continue;
                        User user = this.get(uid);
                        if (User.isMatchKeywords(user, searchKey)) {
                            result.add(user);
                            found.add(uid);
                        }
                    }
                }
            }
        }

        return new ArrayList<User>(result);
    }

    /**
     * The restored collections are adopted by reference, not copied; input with a null map or null
     * id list is ignored.
     */
    @JsonIgnore
    public void set(UserCache userCache) {
        if(userCache == null || userCache.getUsers() == null || userCache.getIds() == null) return ;
        synchronized (mutex) {
            this.users = userCache.getUsers();
            this.ids = userCache.getIds();
        }
    }
}

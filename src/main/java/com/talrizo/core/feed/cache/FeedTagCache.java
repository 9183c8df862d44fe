/*
 * Holds ContentBanner objects by id, with an insertion-ordered id set for listing and a tag-to-id
 * map for lookup by tag string. Writes and list building synchronize on the instance, while single
 * lookups read the maps directly. The bean getters and setters expose the three collections to
 * Jackson, and the @JsonIgnore methods are kept out of the JSON form. FeedCache reads one from a
 * file and copies it in with setAll.
 */
package com.talrizo.core.feed.cache;

import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.ContentBanner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.annotate.JsonIgnore;

public class FeedTagCache extends BaseModel {

    private LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
    private Map<String, Long> tagKeyMap = new ConcurrentHashMap<String, Long>();
    private Map<Long, ContentBanner> allCache = new ConcurrentHashMap<Long, ContentBanner>();

    @JsonIgnore
    public void clear() {
        this.ids.clear();
        this.tagKeyMap.clear();
        this.allCache.clear();
    }

    @JsonIgnore
    public ContentBanner get(long userTagId) {
        return this.allCache.get(userTagId);
    }

    @JsonIgnore
    public ContentBanner get(String tag) {
        if (tag != null) {
            Long l = this.tagKeyMap.get(tag);
            if (l != null) {
                return this.allCache.get(l);
            }
        }
        return null;
    }

    @JsonIgnore
    public List<ContentBanner> getAll() {
        List<ContentBanner> list = new ArrayList<ContentBanner>();
        synchronized (this) {
            // Walks ids so the result follows first-insertion order; ids with no banner in
            // allCache are skipped.
            for (Long l : ids) {
                ContentBanner o = allCache.get(l);
                if (o != null) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    public Map<Long, ContentBanner> getAllCache() {
        return allCache;
    }

    public LinkedHashSet<Long> getIds() {
        return ids;
    }

    public Map<String, Long> getTagKeyMap() {
        return this.tagKeyMap;
    }

    @JsonIgnore
    public void put(ContentBanner e) {
        if (e != null) {
            synchronized (this) {
                this.ids.add(e.getId());
                this.allCache.put(e.getId(), e);
                // A banner whose tag is already mapped takes that tag over; the older id stays in
                // ids and allCache.
                this.tagKeyMap.put(e.getTag(), e.getId());
            }
        }
    }

    @JsonIgnore
    public void putAll(List<ContentBanner> l) {
        if (l != null) {
            synchronized (this) {
                // Re-adding an id already in the set keeps its original position in ids, while its
                // banner and tag mapping are replaced.
                for (ContentBanner e : l) {
                    this.ids.add(e.getId());
                    this.allCache.put(e.getId(), e);
                    this.tagKeyMap.put(e.getTag(), e.getId());
                }
            }
        }
    }

    @JsonIgnore
    public void setAll(FeedTagCache that) {
        synchronized (this) {
            this.ids.clear();
            this.allCache.clear();
            this.tagKeyMap.clear();

            if (that != null) {
                this.ids.addAll(that.ids);
                this.allCache.putAll(that.allCache);
                this.tagKeyMap.putAll(that.tagKeyMap);
            }
        }
    }

    @JsonIgnore
    public void setAll(List<ContentBanner> l) {
        synchronized (this) {
            this.allCache.clear();
            this.ids.clear();
            this.tagKeyMap.clear();
            this.putAll(l);
        }
    }

    /**
     * These setters install the given collection object itself instead of copying it, so the
     * caller's collection is shared from then on.
     */
    public void setAllCache(Map<Long, ContentBanner> allCache) {
        this.allCache = allCache;
    }

    public void setIds(LinkedHashSet<Long> ids) {
        this.ids = ids;
    }

    public void setTagKeyMap(Map<String, Long> tagKeyMap) {
        this.tagKeyMap = tagKeyMap;
    }

}

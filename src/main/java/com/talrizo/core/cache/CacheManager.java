/*
 * Keeps single values in per-key files. putValue wraps a value's JSON text in a CacheEntry with a
 * caller-given version string and the save time in milliseconds, and hands it to FileStore under
 * the key. getEntry reads that entry back, and getValue and getVersion each read it and return one
 * part, so each call costs a file read.
 */
package com.talrizo.core.cache;

import android.content.Context;

import com.talrizo.core.model.BaseModel;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.JsonUtil;

public class CacheManager {
    static public CacheEntry getEntry(Context context, String key) {
        return FileStore.readObject(context, key, CacheEntry.class);
    }
    
    /**
     * Returns null when no entry comes back for the key; otherwise decodes the stored JSON text
     * into clazz.
     */
    static public <T> T getValue(Context context, String key, Class<T> clazz) {
        CacheEntry entry = getEntry(context, key);
        return entry != null ? JsonUtil.fromJson(entry.getValue(), clazz) : null;
    }
    
    static public String getVersion(Context context, String key) {
        CacheEntry entry = getEntry(context, key);
        return entry != null ? entry.getVersion() : null;
    }
    
    static public void putValue(Context context, String key, Object value, String version) {

        // A null value removes the key's file rather than storing an empty entry, so later reads
        // for that key find no entry.
        if(value == null) {
            FileStore.deleteFiles(context, new String[]{key});
        } else {
            CacheEntry entry = new CacheEntry();
            entry.setValue(JsonUtil.toJson(value));
            entry.setTime(System.currentTimeMillis());
            entry.setVersion(version);
            
            FileStore.saveObject(context, key, entry);
        }
    }
    
    public static class CacheEntry extends BaseModel {
        private String value;
        private String version;
        private long time;
        
        public long getTime() {
            return time;
        }
        public String getValue() {
            return value;
        }
        public String getVersion() {
            return version;
        }
        public void setTime(long time) {
            this.time = time;
        }
        public void setValue(String value) {
            this.value = value;
        }
        public void setVersion(String version) {
            this.version = version;
        }
        
    }
}

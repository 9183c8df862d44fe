/*
 * Process-wide string map of small typed settings, loaded from the "SimpleCache" file when the
 * class is first used and written back only by save or saveAsync. Each put stores the value as
 * text under a key prefixed with its type, and the typed getters parse it back or fall back to a
 * default. Changes made by put or clear stay in memory until a save method runs.
 */
package com.talrizo.core.cache;

import com.talrizo.core.app.App;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class SimpleCache {

    public static final SimpleCache INSTANCE = new SimpleCache();
    
    static Map<String, String> cacheMap = new HashMap<String, String>();
     
    static {
        // Runs at class load, so App.currentApp() must already return an application; a null parse
        // result leaves the map empty.
        Map<String, String> m = JsonUtil.fromJsonMap(FileStore.readText(App.currentApp().getApplicationContext(), "SimpleCache"), String.class, String.class);
        if(m!=null) {
            cacheMap.putAll(m);
        }
    }
    
    private SimpleCache() {
        
    }
    
    public static final SimpleCache getInstance() {
        return INSTANCE;
    }
    
    /**
     * Type prefixes keep each type's names apart: putInt("size", 5) stores "value_int_size" mapped
     * to "5", which getString("size") does not see.
     */
    public SimpleCache putInt(String name, int value) {
        cacheMap.put("value_int_" + name, value + "");
        return this;
    }
    
    public SimpleCache putLong(String name, long value) {
        cacheMap.put("value_long_" + name, value + "");
        return this;
    }
    
    public SimpleCache putString(String name, String value) {
        cacheMap.put("value_string_" + name, value);
        return this;
    }
    
    public SimpleCache putBoolean(String name, boolean value) {
        cacheMap.put("value_boolean_" + name, Boolean.toString(value));
        return this;
    }
    
    public String getString(String name) {
        return cacheMap.get("value_string_" + name);
    }
    
    /**
     * Returns defValue when the key is missing or its text does not parse; a stored "12x" throws
     * NumberFormatException, which is caught, and defValue comes back.
     */
    public int getInt(String name, int defValue) {
        try {
            String v = cacheMap.get("value_int_" + name);
            if(v!=null) return Integer.parseInt(v);
        } catch (Exception e) {
            // ignore
        }
        return defValue;
    }
    
    public long getLong(String name, long defValue) {
        try {
            String v = cacheMap.get("value_long_" + name);
            if(v!=null) return Long.parseLong(v);
        } catch (Exception e) {
            // ignore
        }
        return defValue;
    }
    
    /**
     * Writes the live map on the calling thread, unlike saveAsync.
     */
    public void save() {
        FileStore.saveObject(App.currentApp().getApplicationContext(), "SimpleCache", cacheMap);        
    }
    
    /**
     * Boolean.parseBoolean does not throw: any stored text other than "true" in any letter case
     * reads as false, and only a missing key gives defValue.
     */
    public boolean getBoolean(String name, boolean defValue) {
        try {
            String v = cacheMap.get("value_boolean_" + name);
            if(v!=null) return Boolean.parseBoolean(v);
        } catch (Exception e) {
            // ignore
        }
        return defValue;
    }
    
    /**
     * Runs save on the background thread, writing a copy of the map taken on the calling thread.
     * The one thread keeps the copies in call order, so an older copy never overwrites a newer one.
     */
    public void saveAsync() {
        final Map<String, String> snapshot = new HashMap<String, String>(cacheMap);
        BackgroundExecutor.runOnSingleThread(new Runnable(){

            @Override
            public void run() {
                FileStore.saveObject(App.currentApp().getApplicationContext(), "SimpleCache", snapshot);
            }});
    }

    /**
     * Empties only the in-memory map; the file keeps its old contents until a save method runs.
     */
    public void clear() {
        try {
            cacheMap.clear();            
        } catch (Exception e) {
            // ignore
        }
    }
}

/*
 * Process-wide string map that follows SimpleCache's load-at-class-init and explicit-save pattern,
 * but uses its own "StoneCache" file and holds only strings. putString and getString work on the
 * in-memory map under a "value_string_" prefix, and nothing reaches the file until save runs.
 */
package com.talrizo.core.cache;

import com.talrizo.core.app.App;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class StoneCache {

    public static final StoneCache INSTANCE = new StoneCache();
    
    static Map<String, String> cacheMap = new HashMap<String, String>();
     
    static {
        // Needs App.currentApp() at class load; a null parse result adds nothing.
        Map<String, String> m = JsonUtil.fromJsonMap(FileStore.readText(App.currentApp().getApplicationContext(), "StoneCache"), String.class, String.class);
        if(m!=null) {
            cacheMap.putAll(m);
        }
        Map<String, String> m2 = JsonUtil.fromJsonMap(FileStore.readText(App.currentApp().getApplicationContext(), "StoneCache"), String.class, String.class);
        if(m2!=null) {
            cacheMap.putAll(m2);
        }
    }
    
    private StoneCache() {
        
    }
    
    public static final StoneCache getInstance() {
        return INSTANCE;
    }
    
    public StoneCache putString(String name, String value) {
        cacheMap.put("value_string_" + name, value);
        return this;
    }
    
    public String getString(String name) {
        return cacheMap.get("value_string_" + name);
    }
    
    public void save() {
        FileStore.saveObject(App.currentApp().getApplicationContext(), "StoneCache", cacheMap);
        FileStore.saveObject(App.currentApp().getApplicationContext(), "StoneCache", cacheMap);        
    }
}

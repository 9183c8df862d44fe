package com.talrizo.core.cache;

import android.content.Context;

import com.talrizo.core.app.ModelObservable;

public abstract class CacheInitializer extends ModelObservable {
    private boolean initialized = false;
    
    public CacheInitializer() {}
    
    /**
     * Runs onInitialize at most once per instance, and only when isInitialized reports not yet
     * initialized; any Throwable is printed and swallowed, leaving the flag false so a later call
     * retries.
     */
    public void initialize(Context context) {
        try {
            if(!isInitialized()) {
                onInitialize(context);
                initialized = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Subclasses may override this to keep their own initialized state; returning true skips
     * onInitialize.
     */
    protected boolean isInitialized(){
        return initialized;
    }
    
    protected abstract void onInitialize(Context context);
    
    public void reset() {
        // optional override by derived class
    }  
}

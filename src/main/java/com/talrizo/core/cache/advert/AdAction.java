/*
 * One tracking URL waiting to be sent, with its creation time and lifetime in milliseconds.
 * AdManager saves these in a queue file and drops any that are no longer available when it reloads
 * them.
 */
package com.talrizo.core.cache.advert;

import com.talrizo.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class AdAction extends BaseModel {

    private String action;
    private long createTime;
    private long expireDuration;
    
    public AdAction() {}
    
    /**
     * Stamps the creation time as now, so the lifetime counts from construction.
     */
    public AdAction(String action, long expireDuration) {
        this.action = action;
        this.expireDuration= expireDuration;
        
        this.createTime = System.currentTimeMillis();
    }

    public AdAction(String action, long createTime, long expireDuration) {
        this.action = action;
        this.createTime = createTime;
        this.expireDuration = expireDuration;
    }

    /**
     * Returns an empty list, never null, for a null or empty input; each entry gets its own
     * current creation time and the shared duration.
     */
    public static final List<AdAction> newAdctions(List<String> actions, long expireDuration) {
        List<AdAction> list = new ArrayList<AdAction>();
        if(actions!=null && actions.size()>0) for(String a : actions) {
            list.add(new AdAction(a, expireDuration));
        }
        return list;
    }
    
    public String getAction() {
        return action;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireDuration() {
        return expireDuration;
    }

    @JsonIgnore
    public boolean isAvailable() {
        return System.currentTimeMillis() - this.createTime < this.expireDuration;
    }
    
    public void setAction(String action) {
        this.action = action;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExpireDuration(long expireDuration) {
        this.expireDuration = expireDuration;
    }
    
}

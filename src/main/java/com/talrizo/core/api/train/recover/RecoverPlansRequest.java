/*
 * Builds a call to the recoverPlans path with no parameters of its own: the constructor only
 * passes the context on, and fillParams adds nothing.
 */
package com.talrizo.core.api.train.recover;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the training plans saved on the server, to restore them on this device.
 */
public class RecoverPlansRequest extends BaseRequest {

    public RecoverPlansRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/recoverPlans";
    }

    /**
     * Adds no entries; the set is left as the base request passed it.
     */
    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

}

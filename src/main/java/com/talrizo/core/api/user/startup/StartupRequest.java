/*
 * Builds a call to the startup path with a single force flag. The flag starts out false, and
 * setForce returns the request itself so the call can be chained after the constructor.
 */
package com.talrizo.core.api.user.startup;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the home configuration (billboard, banner, syllabus plan ids, last coupon) at start-up.
 */
public class StartupRequest extends BaseRequest {

    /**
     * Not final, so setForce can change it after construction; fillParams reads whatever value it
     * holds when it runs.
     */
    private boolean force;

    public StartupRequest(Context context) {
        super(context);
    }

    public StartupRequest setForce(boolean force) {
        this.force = force;
        return this;
    }

    @Override
    public String getPath() {
        return "/startup";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "force", force);
    }

}

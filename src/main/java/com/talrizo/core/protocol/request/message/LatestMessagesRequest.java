/*
 * Request for the newest messages; the three constructor values are stored unchanged and sent as
 * limit, types and min_id.
 */
package com.talrizo.core.protocol.request.message;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads the newest messages, at most limit, of the given types (all when null) and above minId (when given).
 */
public class LatestMessagesRequest extends BaseRequest {

    private final int limit;
    private final int[] types;
    /**
     * Boxed so that a caller can pass null to leave the lower bound unset.
     */
    private final Long minId;

    public LatestMessagesRequest(Context context, int limit, int[] types, Long minId) {
        super(context);
        this.limit = limit;
        this.types = types;
        this.minId = minId;
    }

    @Override
    public String getPath() {
        return "/latestMessages";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "limit", limit);
        addParam(params, "types", types);
        // Sent as min_id, which is the only parameter name here that differs from its field.
        addParam(params, "min_id", minId);
    }

}

/*
 * Builds a call to the getVideos path and sends the stored list of video ids under the ids key
 * when fillParams runs.
 */
package com.talrizo.core.api.request.video;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.List;
import java.util.Set;

/**
 * Loads the videos with the given ids.
 */
public class GetVideosRequest extends BaseRequest {

    /**
     * Held by reference, not copied, with no null or empty check.
     */
    private final List<Integer> ids;

    public GetVideosRequest(Context context, List<Integer> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/getVideos";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "ids", ids);
    }

}

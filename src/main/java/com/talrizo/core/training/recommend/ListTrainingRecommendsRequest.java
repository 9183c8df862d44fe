/*
 * Request for the /listTrainingRecommends path that adds no parameters of its own.
 */
package com.talrizo.core.training.recommend;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

public class ListTrainingRecommendsRequest extends BaseRequest {

    public ListTrainingRecommendsRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/listTrainingRecommends";
    }

    /**
     * Adds nothing to the set.
     */
    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> set) {
    }

}

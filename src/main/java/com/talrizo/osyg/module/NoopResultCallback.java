/*
 * Callback that ignores training-stat responses. Its single shared INSTANCE is passed where a
 * submit's result is not needed, for example by VideoPlayerActivity.
 */
package com.talrizo.osyg.module;

import com.talrizo.core.response.TrainingStatResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;

final class NoopResultCallback<T> implements RequestSender.TypedCallback<TrainingStatResult> {
    public static final NoopResultCallback INSTANCE = new NoopResultCallback();

    @Override
    public final void onTypedResponse(Request request, Response response, TrainingStatResult trainingStatResult) {
    }
}

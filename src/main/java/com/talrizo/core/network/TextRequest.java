/*
 * Fetches a fixed absolute URL. buildBaseUrl returns it as given, no params are filled, and common
 * params are off. As a result, RequestSender adds none and RequestWorker appends nothing to it.
 */
package com.talrizo.core.network;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;

import java.util.Set;

public class TextRequest extends BaseRequest {

    String url;

    @Override
    public String getPath() {
        return null;
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
    }

    @Override
    protected String buildBaseUrl() {
        return url;
    }

    @Override
    public boolean isCommonParams() {
        return false;
    }

    public TextRequest(Context context, String url) {
        super(context);
        this.url = url;
        setCommonParams(false);
    }
}

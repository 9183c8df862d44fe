/*
 * Request for one older page of messages; each value is stored as given and sent under its field's
 * name.
 */
package com.talrizo.core.protocol.request.message;

import android.content.Context;

import com.talrizo.core.model.KeyValueEntry;
import com.talrizo.core.network.BaseRequest;

import java.util.Set;

/**
 * Loads one page of at most size messages of the given types, older than the cursor message id
 * (the oldest one shown), newest first.
 */
public class MessagesPageRequest extends BaseRequest {

    private final int[] types;
    /**
     * To page further, pass the id of the oldest message shown so far; the reply then holds only
     * older messages, newest first.
     */
    private final long cursor;
    private final int size;

    public MessagesPageRequest(Context context, int[] types, long cursor, int size) {
        super(context);
        this.types = types;
        this.cursor = cursor;
        this.size = size;
    }

    @Override
    public String getPath() {
        return "/messagesPage";
    }

    @Override
    protected void fillParams(Set<KeyValueEntry<String, String>> params) {
        addParam(params, "types", types);
        addParam(params, "cursor", cursor);
        addParam(params, "size", size);
    }

}

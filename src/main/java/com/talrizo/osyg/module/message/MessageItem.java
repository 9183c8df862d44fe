/*
 * Base for one displayable message: it wraps a Notice and leaves choosing a sub-holder, rendering
 * and the tap action to subclasses.
 */
package com.talrizo.osyg.module.message;

import com.talrizo.core.app.PageHost;
import com.talrizo.core.model.message.Notice;
import com.talrizo.core.thread.MainThread;

public abstract class MessageItem<T extends MessageViewHolder.MessageItemHolder> {
    protected Notice message;

    public MessageItem(Notice msg) {
        this.message = msg;
    }

    public Notice getMessage() {
        return this.message;
    }

    protected abstract T createHolder(MessageViewHolder holder);

    protected abstract void fillHolder(PageHost host);

    /**
     * Final, so rendering always goes through MainThread.runOnUiThread and touches views on the UI
     * thread.
     */
    public final void bindHolder(final T holder) {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderHolder(holder);
            }
        });
    }

    protected abstract void renderHolder(T holder);
}

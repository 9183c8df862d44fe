/*
 * A FrameLayout whose child layout pass can be vetoed: when a listener is set and its allowLayout
 * returns false, onLayout returns before positioning children, so they keep their previous bounds
 * while measuring still runs as usual.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FakeLayout extends FrameLayout {
    public FakeLayout(@NonNull Context context) {
        super(context);
    }

    public FakeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static interface OnLayoutListener {
        boolean allowLayout();
    }

    public OnLayoutListener getListener() {
        return listener;
    }

    OnLayoutListener listener;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A null listener lets layout proceed, and the listener is asked again on every layout
        // pass.
        if(listener != null && !listener.allowLayout()) return;

        super.onLayout(changed, left, top, right, bottom);
    }

    public void setListener(OnLayoutListener listener) {
        this.listener = listener;
    }
}

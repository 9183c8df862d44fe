/*
 * Extends the support-library sliding pane so that the swipe which opens the pane can be switched
 * off, while the drag that closes an already open pane keeps working. The open state is sampled at
 * the start of each gesture and reused until the next one.
 */
package com.talrizo.core.ui.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlidingPaneLayout extends android.support.v4.widget.SlidingPaneLayout {

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    boolean wasOpen;
    boolean disableOpenGesture;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        // The open state is sampled only on the down event, so a pane that opens partway through a
        // gesture does not change how the rest of that gesture is handled.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            wasOpen = isOpen();
        if (!wasOpen && disableOpenGesture) {
            result = false;
        } else {
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }

    public void setDisableOpenGesture(boolean disableOpenGesture) {
        this.disableOpenGesture = disableOpenGesture;
    }
}

/*
 * Extends the platform web view so that a registered listener can take over drag gestures before
 * the page sees them. Every touch goes through dispatchTouchEvent, which tracks movement since the
 * last down event. On each move it asks the listener whether to claim the gesture, passing the
 * step, the running totals and whether the page is scrolled to its top or bottom. Once a gesture
 * is claimed, the parent may not intercept, long presses are swallowed by the wrapped long-click
 * listener, and the final up or cancel reaches the page as a cancel.
 */
package com.talrizo.core.ui.webview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class WebView extends android.webkit.WebView {
    /**
     * Supplies the scaled touch slop for the horizontal-swipe test; initView fills it in from
     * every constructor.
     */
    ViewConfiguration viewConfiguration;

    /**
     * Sums of absolute movement on each axis since the last down, so back-and-forth motion still
     * adds up.
     */
    private float totalDeltaX;
    private float totalDeltaY;
    /**
     * Raw screen position of the previous event in the gesture: reset on down and moved forward on
     * every move, so dx and dy are per-step deltas.
     */
    private float startY;
    private float startX;

    /**
     * Set when the listener claims a move and cleared only by the next down; it drives long-click
     * suppression and the cancel rewrite.
     */
    private boolean gestureConsumed;

    public WebView(Context context) {
        super(context);
        initView(context, null);

    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initView(context, attrs);
    }

    /**
     * Goes through the overridden setter, so even with no caller-supplied listener, long presses
     * are swallowed while a gesture is claimed.
     */
    private void initView(final Context context, AttributeSet attrs) {
        viewConfiguration = ViewConfiguration.get(context);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return gestureConsumed;
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        switch(action) {

            // When a claimed gesture ends, the listener gets dispatchCancel, then the action is
            // rewritten to cancel so the page does not finish it as a tap; unclaimed gestures pass
            // through unchanged.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP: {
                if(gestureConsumed && preHandleListener != null) preHandleListener.dispatchCancel(event);
                if(gestureConsumed) event.setAction(MotionEvent.ACTION_CANCEL);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Down clears totals and flags and lets the parent intercept again, undoing an
                // earlier requestDisallowInterceptTouchEvent(true).
                swipeDetected = false;
                startX = event.getRawX();
                startY = event.getRawY();
                totalDeltaX = 0;
                totalDeltaY = 0;
                gestureConsumed = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return super.dispatchTouchEvent(event);
            }
            case MotionEvent.ACTION_MOVE: {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float dx = rawX - startX;
                float dy = rawY - startY;

                totalDeltaX += Math.abs(dx);
                totalDeltaY += Math.abs(dy);

                startX = rawX;
                startY = rawY;

                // A mostly horizontal swipe stays with the web page and is not offered to the listener
                if(totalDeltaX >= viewConfiguration.getScaledTouchSlop() && totalDeltaY < viewConfiguration.getScaledTouchSlop() / 3) swipeDetected = true;

                // Every move is offered until a swipe is detected, even after a claim; atTop means
                // scrollY is 0, atBottom that the visible bottom reaches the vertical scroll
                // range.
                if(!swipeDetected && preHandleListener != null && preHandleListener.onInterceptMove(event, dx, dy, totalDeltaX, totalDeltaY, getScrollY() == 0, getScrollY() + getHeight() >= computeVerticalScrollRange())) {
                    gestureConsumed = true;
                    // A claimed move returns true without reaching the page, and pending long
                    // press and input events are dropped.
                    cancelLongPress();
                    if(Build.VERSION.SDK_INT >= 19) cancelPendingInputEvents();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
            }
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean swipeDetected = false;

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        OnLongClickListener l = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(gestureConsumed) return true;
                return listener != null && listener.onLongClick(v);
            };
        };
        super.setOnLongClickListener(l);
    }

    PreHandleEventListener preHandleListener;
    public void setPreHandleEventListener(PreHandleEventListener listener) {
        this.preHandleListener = listener;
    }

    /**
     * onInterceptMove returns true to claim the current move; dispatchCancel follows when a
     * claimed gesture ends with up, cancel or outside.
     */
    public interface PreHandleEventListener {
        boolean onInterceptMove(MotionEvent event, float dx, float dy, float totalDeltaX, float totalDeltaY, boolean atTop, boolean atBottom);
        void dispatchCancel(MotionEvent event);
    }


}

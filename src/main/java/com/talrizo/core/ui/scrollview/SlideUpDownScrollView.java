/*
 * Vertical panel that positions its one content child at offsetY, from 0 (top shown) down to the
 * negative overflow (bottom shown). Touches are intercepted once movement passes the touch slop,
 * after which a GestureDetector drives onScroll, which moves offsetY and relayouts. Release or
 * fling snaps to one end through an OverScroller that computeScroll advances each frame. One
 * listener can veto interception on each ACTION_DOWN, and another hears snap targets, offset
 * changes and idle.
 */
package com.talrizo.core.ui.scrollview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * Lays out its first child at a vertical offset that the user drags between
 * the min offset (content bottom aligned) and the max offset (content top aligned).
 */
public class SlideUpDownScrollView extends ViewGroup implements GestureDetector.OnGestureListener {

    public void setOnScrollDetectListener(OnScrollDetectListener scrollDetectListener) {
        this.scrollDetectListener = scrollDetectListener;
    }

    /**
     * Asked on every ACTION_DOWN; returning true leaves the whole gesture to children and plain
     * ViewGroup handling.
     */
    public interface OnScrollDetectListener {
        boolean onInterceptTouch(SlideUpDownScrollView slideView, MotionEvent event);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    /**
     * The two snap callbacks fire when the animation starts, not when it ends, and onScrollIdle
     * comes from computeScroll once no animation is running.
     */
    public interface OnScrollChangeListener {
        void onScrollToMaxOffset();

        void onScrollToMinOffset();

        void onScrollOffsetChanged(int offsetY);

        void onScrollIdle();
    }

    GestureDetector gestureDetector;
    float lastTouchY;
    int touchSlop;
    boolean dragging;
    /**
     * Sums absolute moves since ACTION_DOWN, so back-and-forth jitter also counts toward the slop.
     */
    float totalMoveDistance;


    View contentView;

    OverScroller scroller;

    boolean touchDown;

    int offsetY;

    /**
     * Recomputed on each ACTION_DOWN and also set true by any child's
     * requestDisallowInterceptTouchEvent call until the next down.
     */
    boolean interceptDisallowed;
    OnScrollDetectListener scrollDetectListener;
    OnScrollChangeListener scrollChangeListener;

    public SlideUpDownScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideUpDownScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(getContext(), this);
        scroller = new OverScroller(context);
    }

    public void scrollToMaxOffset() {
        scroller.abortAnimation();
        // Animates from the current offset to 0; offsetY -150 gives dy +150. The offset reported
        // below is the pre-animation value.
        scroller.startScroll(0, offsetY, 0, getMaxOffset() - offsetY);
        ViewCompat.postInvalidateOnAnimation(this);
        if (scrollChangeListener != null) scrollChangeListener.onScrollToMaxOffset();
        if (scrollChangeListener != null) scrollChangeListener.onScrollOffsetChanged(offsetY);
    }

    public void onTouchRelease(MotionEvent event) {
        // Snaps to the nearer end: content 1000 and view 600 give a range of 400, so offsetY -250
        // goes to -400 and -150 back to 0.
        if (-offsetY > (getMaxOffset() - getMinOffset()) >> 1) {
            scrollToMinOffset();
        } else {
            scrollToMaxOffset();
        }
        touchDown = false;
    }


    public void scrollToMinOffset() {
        scroller.abortAnimation();
        scroller.startScroll(0, offsetY, 0, getMinOffset() - offsetY);
        ViewCompat.postInvalidateOnAnimation(this);
        if (scrollChangeListener != null) scrollChangeListener.onScrollToMinOffset();
        if (scrollChangeListener != null) scrollChangeListener.onScrollOffsetChanged(offsetY);
    }

    @Override
    public void computeScroll() {
        // Each frame copies the scroller position into offsetY and relayouts, because onLayout
        // places the child at offsetY instead of using scrollY.
        if (scroller.computeScrollOffset()) {
            offsetY = scroller.getCurrY();
            requestLayout();
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Because computeScroll runs on draw, idle callbacks can repeat on every redraw while
            // untouched.
            if (laidOut && !touchDown ) {
                if(scrollChangeListener!=null)scrollChangeListener.onScrollOffsetChanged(offsetY);
                if(scrollChangeListener!=null)scrollChangeListener.onScrollIdle();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            interceptDisallowed = scrollDetectListener != null && scrollDetectListener.onInterceptTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    int getMaxOffset() {
        return 0;
    }

    int getMinOffset() {
        if (contentView == null) return 0;
        // Content 1000 in a 600-high view gives -400; content shorter than the view yields a
        // positive value.
        return -(contentView.getHeight() - getHeight());
    }

    public int getOffsetY() {
        return offsetY;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        touchDown = true;
        scroller.abortAnimation();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Beyond either end a fling snaps back to the crossed end; inside the range a downward
        // fling (positive velocity) goes to 0 and an upward one to the bottom.
        if (offsetY < getMinOffset()) {
            scrollToMinOffset();
        } else if (offsetY > getMaxOffset()) {
            scrollToMaxOffset();
        } else {
            if (velocityY > 0) {
                scrollToMaxOffset();
            } else {
                scrollToMinOffset();
            }
            touchDown = false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptDisallowed) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastTouchY = ev.getY();
                totalMoveDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float offsetY = y - lastTouchY;
                totalMoveDistance += Math.abs(offsetY);
                // A copied event turned into ACTION_DOWN primes the detector, which never saw the
                // real down, so scrolling measures from here.
                if (!dragging && totalMoveDistance >= touchSlop) {
                    dragging = true;
                    MotionEvent obtain = MotionEvent.obtain(ev);
                    obtain.setAction(MotionEvent.ACTION_DOWN);
                    gestureDetector.onTouchEvent(obtain);
                }
                lastTouchY = y;
                break;
        }
        // Returning true diverts the rest of the gesture to onTouchEvent.
        if (dragging) {
            gestureDetector.onTouchEvent(ev);
        }
        return dragging;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (contentView == null) return;
        // Height is the child's unbounded measured height, so content may be taller than this
        // view.
        contentView.layout(0, offsetY, r - l, offsetY + contentView.getMeasuredHeight());
        laidOut = true;
        if (scrollChangeListener != null) scrollChangeListener.onScrollOffsetChanged(offsetY);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) return;
        contentView = getChildAt(0);
        // UNSPECIFIED height lets the child report its full height.
        measureChild(contentView, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        int minOffset = getMinOffset();
        int maxOffset = getMaxOffset();
        // Dragging further outward past an end is halved: at offsetY 0, distanceY -20 moves only
        // to 10.
        if (offsetY <= minOffset && distanceY > 0) {
            distanceY /= 2.0f;
        }
        if (offsetY >= maxOffset && distanceY < 0) {
            distanceY /= 2.0f;
        }
        // The int cast truncates, dropping sub-pixel movement on each event.
        int y = (int) (offsetY - distanceY);
        if (y != offsetY) {
            offsetY = y;
            requestLayout();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        touchDown = false;
        return false;
    }

    /**
     * Keeps computeScroll silent until the child has first been placed.
     */
    boolean laidOut = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptDisallowed || getChildCount() == 0) return super.onTouchEvent(event);
        if (contentView == null) contentView = getChildAt(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release snaps before the detector sees ACTION_UP, so a following onFling aborts
                // and restarts the snap toward the fling direction.
                onTouchRelease(event);
                break;
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.interceptDisallowed = true;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}

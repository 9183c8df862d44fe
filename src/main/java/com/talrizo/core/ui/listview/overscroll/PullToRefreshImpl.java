/*
 * Extends ListView with touch-driven pull-to-refresh, an elastic footer, drag-to-sort with an
 * overlay bitmap, and a hook that lets an outside listener take over vertical gestures. initialize
 * installs two fixed header rows (a container for static views, then the stretchable refresh
 * header) and two fixed footer rows (a content container, then the stretchable spacer).
 * dispatchTouchEvent reads each gesture: a move either shifts a dragged item, goes to the
 * PreHandleEventListener, or grows the header or footer through setHeaderHeight and
 * setFooterHeight. On release, startReturnIfNeeded decides whether refreshing starts, and
 * animateBack springs both stretches to their resting heights. The state field, also changed by
 * setLoading and endDrag, selects among these paths.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.talrizo.core.AppResources;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.SpringHolder;
import com.talrizo.core.ui.adapter.ItemDecorView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers itself as the platform scroll listener (see setOnScrollListener) and forwards each
 * callback to the single listener the caller supplied.
 */
public class PullToRefreshImpl extends android.widget.ListView implements AbsListView.OnScrollListener {

    /**
     * Holds footer views added through addFooterViewAboveRefreshFooter; it is added before
     * footerView, so it sits directly above the stretch spacer.
     */
    protected LinearLayout footerContainer;
    protected OverscrollFooterView footerView;
    /**
     * First list header; its height is subtracted from headerView's bottom to get how far the
     * refresh header has been pulled into view.
     */
    protected LinearLayout headerContainer;
    /**
     * Refresh header whose overscroll height grows while the user pulls down and is held at the
     * listener's height while refreshing.
     */
    protected OverscrollHeaderLayout headerView;
    /**
     * Spring currently animating the stretches back; each new animation, ACTION_DOWN and detaching
     * destroy it first.
     */
    Spring animSpring;
    /**
     * Top of the dragged item's overlay in list coordinates, clamped during ACTION_MOVE between
     * the last header row and the footer container.
     */
    int dragOffset;
    int dragItemHeight;
    /**
     * Adapter position of the dragged item including header rows; header count is subtracted
     * before it reaches OnDragSortListener.
     */
    int dragPosition;
    int dragStartY;
    /**
     * Distances from the top and bottom edges within which computeScroll auto-scrolls; the speeds
     * are the limits it interpolates between.
     */
    float dragTopLimit;
    float dragBottomLimit;
    float maxScrollSpeed;
    float minScrollSpeed;
    /**
     * Image of the dragged item, drawn over the rows at dragOffset by dispatchDraw and cleared by
     * endDrag.
     */
    Bitmap overlayBitmap;
    private OverscrollListener refreshListener;
    private OnDragSortListener dragSortListener;
    /**
     * Divisor applied to finger movement: with 4, a 40px move stretches the header by 10px.
     */
    private float overscrollHeaderScale = 4.0F;
    private float overscrollFooterScale = 4.0F;
    private boolean boundsEnabled = true;
    private boolean pullToRefreshEnabled = true;
    /**
     * Children that may be showing a pressed state during the current touch; emptied on
     * ACTION_DOWN and un-pressed on release or cancel.
     */
    private Set<View> pressedViews = new HashSet();
    /**
     * Holds at most one listener, because setOnScrollListener clears it before adding.
     */
    private List<android.widget.AbsListView.OnScrollListener> scrollListeners = new ArrayList();
    private boolean hasHorizontalEvent = true;
    private PreHandleEventListener preHandleListener;
    private float touchSlop;
    /**
     * True from ACTION_DOWN until the last pointer lifts; the long-click wrapper forwards only
     * while it is set.
     */
    private boolean touchTracking;
    /**
     * Set when the touch starts above headerView's bottom or the gesture turns horizontal; later
     * moves then skip all overscroll handling.
     */
    private boolean touchedHeader;
    /**
     * Set once the pre-handle listener consumes a move; from then on onInterceptTouchEvent takes
     * every event away from the children.
     */
    private boolean preHandled;
    private float lastRawX;
    private float lastRawY;
    /**
     * Totals add absolute deltas, so they measure path length rather than displacement: 10px down
     * then 10px up gives 20.
     */
    private float totalRawDx;
    private float totalRawDy;
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;
    PullState state = PullState.STATE_NONE;
    /**
     * Forces shouldDelayChildPressedState to delay, and makes onLayout clear pressed views once
     * the list is back at rest.
     */
    boolean childPressDelayed = false;
    /**
     * -1 means no pointer is being tracked; move and pointer-up handling ignore events until
     * ACTION_DOWN sets it.
     */
    private int activePointerId = -1;

    public PullToRefreshImpl(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public PullToRefreshImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize(context, attrs);
    }

    /**
     * Returns the first child in index order whose bottom is at or below y, or whose top is at or
     * above y when stacked from bottom; null when no child qualifies.
     */
    private View findChildAtY(float y) {
        if (!isStackFromBottom()) {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = this.getChildAt(i);
                if (y <= child.getBottom()) {
                    return child;
                }
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = this.getChildAt(i);
                if (y >= child.getTop()) {
                    return child;
                }
            }
        }
        return null;
    }

    private void initialize(final Context context, AttributeSet attrs) {
        // Movement below this scaled slop is treated as jitter by the move, click-cancel and
        // auto-scroll checks.
        this.touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();

        headerView = new OverscrollHeaderLayout(context);
        footerView = new OverscrollFooterView(context);
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);

        // Order matters: static container first, then refresh header, then footer container, then
        // spacer. Headers added later through addHeaderView land below the refresh header, and
        // these four rows are counted in getHeaderViewsCount and the adapter count.
        super.addHeaderView(headerContainer);
        super.addHeaderView(headerView);
        super.addFooterView(footerContainer);
        super.addFooterView(footerView);

        // The platform edge effect is turned off because the header and footer stretches provide
        // the overscroll feedback.
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        if (attrs != null) {
            // Each attribute is read inside its own try, so one malformed value does not stop the
            // remaining ones from being applied.
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app);
            try {
                int h = (int) a.getDimension(com.talrizo.core.AppResources.Styleable.app_staticTopHeight, 0);
                if (h > 0) {
                    addHeaderSpacerAboveRefreshHeader(h);
                }
            } catch (Exception ex) {
            }
            try {
                int h = (int) a.getDimension(com.talrizo.core.AppResources.Styleable.app_followUpTopHeight, 0);
                if (h > 0) {
                    addHeaderSpacer(h);
                }
            } catch (Exception ex) {
            }

            int rid = 0;

            rid = a.getResourceId(com.talrizo.core.AppResources.Styleable.app_headerViewAboveRefreshHeader, 0);
            if (rid != 0) {
                try {
                    addHeaderViewAboveRefreshHeader(LayoutInflater.from(context).inflate(rid, null));
                } catch (Exception ex) {
                }
            }

            rid = a.getResourceId(com.talrizo.core.AppResources.Styleable.app_headerView, 0);
            if (rid != 0) {
                try {
                    addHeaderView(LayoutInflater.from(context).inflate(rid, null));
                } catch (Exception ex) {
                }
            }

            rid = a.getResourceId(com.talrizo.core.AppResources.Styleable.app_footerView, 0);
            if (rid != 0) {
                try {
                    addFooterViewAboveRefreshFooter(LayoutInflater.from(context).inflate(rid, null));
                } catch (Exception ex) {
                }
            }

            try {
                int h = (int) a.getDimension(com.talrizo.core.AppResources.Styleable.app_followUpBottomHeight, 0);
                if (h > 0) {
                    addFooterSpacerAboveRefreshFooter(h);
                }
            } catch (Exception ex) {
            }

            // Recycled only after every attribute has been read.
            a.recycle();
        }

        if (isInEditMode()) {
            // Gives the layout editor an adapter with no rows so the list can render there.
            this.setAdapter(new UselessPlaceHolderViewAdapter());
        }
    }

    /**
     * Runs only while the list itself is pressed. It adds the child under the finger to
     * pressedViews, sends each tracked child a copy of the event turned into ACTION_CANCEL along
     * with a long-press cancel, and then clears pressed state through the whole subtree. On API 19
     * and later, pending input events queued on the list are also cancelled.
     */
    private void cancelPressedChildren(final MotionEvent ev) {
        if (this.isPressed()) {
            this.trackPressedViewAt(ev.getY());
            try {
                // 如果有需要处理pressed的view，就把TouchCancel的event发给他们
                if (this.pressedViews.size() > 0) {
                    for (View child : this.pressedViews) {
                        if (child != null) {
                            final MotionEvent cancelEvent = MotionEvent.obtain(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            ev.offsetLocation(0, this.getScrollY() - child.getTop());
                            child.cancelLongPress();
                            child.dispatchTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                    }
                }
                this.resetPressedViews();
            } catch (Exception ex) {
            }
        }
        if (Build.VERSION.SDK_INT >= 19) {
            this.cancelPendingInputEvents();
        }
    }

    /**
     * True when either stretch is attached and non-zero; the long-click wrapper uses it to
     * suppress long clicks while stretched.
     */
    private final boolean isOverscrolled() {
        final boolean headerOver = (headerView.getParent() != null && headerView.getOverscrollHeight() > 0);
        final boolean footerOver = (footerView.getParent() != null && footerView.getSpacerHeight() > 0);
        return headerOver || footerOver;
    }

    /**
     * Same search as findChildAtY but yields an adapter position: with first visible position 5
     * and y inside child 2, it returns 7. If no child matches, it returns 0.
     */
    private int positionAtY(float y) {
        if (!this.isStackFromBottom()) {
            for (int i = 0; i < this.getChildCount(); i++) {
                final View child = this.getChildAt(i);
                if (y <= child.getBottom()) {
                    return i + this.getFirstVisiblePosition();
                }
            }
        } else {
            for (int i = 0; i < this.getChildCount(); i++) {
                final View child = this.getChildAt(i);
                if (y >= child.getTop()) {
                    return i + this.getFirstVisiblePosition();
                }
            }
        }
        return 0;
    }

    private void clearPressedViews() {
        pressedViews.clear();
    }

    /**
     * Adds the child under y to pressedViews; a y below every child adds nothing.
     */
    private void trackPressedViewAt(float y) {
        final View child = this.findChildAtY(y);
        if (child != null && !this.pressedViews.contains(child)) {
            this.pressedViews.add(child);
        }
    }

    /**
     * Un-presses every tracked view and its descendants but keeps them in the set; only
     * clearPressedViews empties it.
     */
    private void resetPressedViews() {
        try {
            // 就要将原来的setPressed(false)
            for (View child : this.pressedViews) {
                this.setViewAndAllSubViewPressedFalse(child);
            }
        } catch (Exception ex) {
        }
    }

    // Springs the header back to the refresh height (or 0) and the footer back to 0
    private boolean animateBack(int bounciness) {
        // Captures the current heights as start values; the listener then moves linearly from
        // start to end as the spring goes from 0 to 1, e.g. start 120, end 60, value 0.5 gives 90.
        // The argument is the friction passed with tension 40, so 7 bounces more than 15.
        // Overshoot past 1 briefly goes beyond the target, and negatives are clamped to 0. Returns
        // false without animating when both heights are already at their targets.
        if (this.animSpring != null) {
            // 把前一个animate生成的spring停掉，不然多个加速对象叠加在一起可能达到反弹的效果
            this.animSpring.destroy();
        }

        final int startHeader = headerView.getOverscrollHeight();
        // The header rests at the listener's refresh height only while refreshing; otherwise it
        // collapses to 0.
        final int endHeader = this.state == PullState.STATE_HEADER_REFRESH && this.refreshListener != null ? this.refreshListener.getOverscrollHeight() : 0;
        final int startFooter = footerView.getSpacerHeight();
        final int endFooter = 0;
        if (startHeader != endHeader || startFooter != endFooter) {
            this.animSpring = SpringHolder.obtainSpring();
            this.animSpring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    final double value = spring.getCurrentValue();
                    PullToRefreshImpl.this.setHeaderHeight((int) (startHeader + (endHeader - startHeader) * value));
                    PullToRefreshImpl.this.setFooterHeight((int) (startFooter + (endFooter - startFooter) * value));
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                }

                @Override
                public void onSpringEndStateChange(Spring spring) {
                }
            });
            // Starting from the default value and aiming at 1.0 begins the animation; nothing
            // further drives it from here.
            this.animSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(40, bounciness));
            this.animSpring.setEndValue(1.0f);
            return true;
        } else {
            return false;
        }
    }

    /**
     * While sorting, hides the ItemDecorView child at position's on-screen index so the overlay
     * bitmap stands in for it. Any other state, or a position off screen such as -1, makes every
     * decor child visible.
     */
    private void updateItemDecorVisibility(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ItemDecorView) {
                boolean invisible = state == PullState.STATE_DROP_SORT && position - getFirstVisiblePosition() == i;
                child.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    private boolean startReturnIfNeeded() {
        // Refresh triggers when idle and the pulled distance reaches the listener's height: header
        // bottom 400 minus container 200 gives 200, which is at least a refresh height of 150.
        boolean trigger = this.state == PullState.STATE_NONE
                && refreshListener != null && refreshListener.getOverscrollHeight() <= headerView.getBottom() - headerContainer.getHeight();

        if (pullToRefreshEnabled && trigger) {
            this.state = PullState.STATE_HEADER_REFRESH;
            // onOverscrollEnd is scheduled with a delay of 250 rather than called at once, so the
            // spring-back has started before the listener reacts.
            MainThread.postDelayed2(new Runnable() {
                public void run() {
                    if (refreshListener != null) {
                        refreshListener.onOverscrollEnd();
                    }
                }
            }, 250);
        }

        // Runs whether or not refresh was triggered, so every release returns the stretches to
        // rest; its result tells dispatchTouchEvent that the gesture moved something.
        return this.animateBack(15);
    }

    private void updateDragPosition() {
        // Probes the vertical middle of the dragged item: dragOffset 300 with height 80 checks y
        // 340.
        int newPosition = positionAtY(dragOffset + (dragItemHeight >> 1));
        if (newPosition != dragPosition) {
            if (dragSortListener != null) {
                int from = dragPosition - getHeaderViewsCount();
                int to = newPosition - getHeaderViewsCount();
                // The callback gets data positions and is skipped when either end falls in the
                // header rows or beyond the adapter count minus the headers; dragPosition still
                // advances.
                if (from >= 0 && to >= 0 && to < getAdapter().getCount() - getHeaderViewsCount()) {
                    dragSortListener.onItemMoved(from, to);
                }
            }
            dragPosition = newPosition;
            updateItemDecorVisibility(newPosition);
        }

        // Redraws so the overlay follows dragOffset even when the position did not change.
        this.postInvalidate();
    }

    private void setFooterHeight(final int height) {
        int h = height < 0 ? 0 : height;
        // Negatives become 0, and an unchanged height skips setSpacerHeight and its layout
        // request.
        if (h >= 0 && h != footerView.getSpacerHeight()) {
            footerView.setSpacerHeight(h);
        }
    }

    private void setHeaderHeight(final int height) {
        int h = height < 0 ? 0 : height;
        if (h >= 0 && h != headerView.getOverscrollHeight()) {
            headerView.setOverscrollHeight(h);
        }
        // The listener hears about every call, even when the height did not change, with the
        // pulled distance, whether refreshing, and whether a spring animation exists.
        if (pullToRefreshEnabled && refreshListener != null) {
            refreshListener.onOverscroll(headerView, headerView.getBottom() - headerContainer.getHeight(), this.state == PullState.STATE_HEADER_REFRESH, this.animSpring != null);
        }
    }

    /**
     * Recursion reaches every descendant so no nested view keeps a pressed highlight.
     */
    private void setViewAndAllSubViewPressedFalse(final View view) {
        view.setPressed(false);
        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            for (int i = 0, n = vg.getChildCount(); i < n; ++i) {
                setViewAndAllSubViewPressedFalse(vg.getChildAt(i));
            }
        }
    }

    public View addHeaderSpacerAboveRefreshHeader(final int height) {
        final FrameLayout container = new FrameLayout(this.getContext());
        // A zero-width view with a fixed height makes a blank gap; the returned container lets the
        // caller remove or resize it later.
        container.addView(new View(this.getContext()), new FrameLayout.LayoutParams(0, height));
        addHeaderViewAboveRefreshHeader(container);
        return container;
    }

    public void addFooterViewAboveRefreshFooter(final View view) {
        // Views stack in call order below any earlier ones and above the footer spacer.
        footerContainer.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addHeaderViewAboveRefreshHeader(final View view) {
        headerContainer.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View addHeaderSpacer(int height) {
        final FrameLayout container = new FrameLayout(this.getContext());
        container.addView(new View(this.getContext()), new FrameLayout.LayoutParams(0, height));
        // Goes through ListView's own header list, so the gap sits below the refresh header and
        // moves with the pull.
        this.addHeaderView(container);
        return container;
    }

    /**
     * Runs on every release or cancel. The sort listener is told only if sorting was active, the
     * state returns to idle only from sorting, and passing -1 restores every decor view.
     */
    public void endDrag() {
        if (state == PullState.STATE_DROP_SORT && dragSortListener != null) {
            dragSortListener.onDragEnd();
        }

        overlayBitmap = null;

        if (this.state == PullState.STATE_DROP_SORT) {
            this.state = PullState.STATE_NONE;
        }
        postInvalidate();

        updateItemDecorVisibility(-1);

    }

    public View addFooterSpacerAboveRefreshFooter(int height) {
        final FrameLayout container = new FrameLayout(this.getContext());
        container.addView(new View(this.getContext()), new FrameLayout.LayoutParams(0, height));
        addFooterViewAboveRefreshFooter(container);
        return container;
    }

    /**
     * Only after the finger has travelled past the touch slop, so a fresh long-press drag does not
     * start scrolling immediately.
     */
    @Override
    public void computeScroll() {
        // auto-scroll the list while a dragged item is near the top or bottom edge
        if (state == PullState.STATE_DROP_SORT && totalDy >= touchSlop) {
            // Speed grows toward the edge: s = max - (offset / limit) * (max - min); with max 20,
            // min 4, limit 100 and offset 50, that is 20 - 0.5 * 16 = 12.
            final boolean moveUp = dragOffset < dragTopLimit;
            final boolean moveDown = dragOffset + dragItemHeight > getHeight() - dragBottomLimit;

            // Scrolling toward the top runs only once all header rows have scrolled off screen.
            // Moving the dragged row's top down by s scrolls the content.
            if (moveUp && dragPosition > 0 && getFirstVisiblePosition() >= getHeaderViewsCount()) {
                final int s = (int) (maxScrollSpeed - (dragOffset / dragTopLimit) * (maxScrollSpeed - minScrollSpeed));
                View child = getChildAt(dragPosition - getFirstVisiblePosition());
                setSelectionFromTop(dragPosition, child.getTop() + s);
                updateDragPosition();
                postInvalidate();
                return;
            }
            // Scrolling toward the bottom runs only while the footer container is detached, not
            // yet positioned, or below the visible area.
            if (moveDown
                    && dragPosition < getAdapter().getCount() - 1
                    && (this.footerContainer.getParent() == null || this.footerContainer.getTop() == 0 || this.footerContainer.getTop() > getHeight())) {
                final int s = (int) (maxScrollSpeed - ((getHeight() - (dragOffset + dragItemHeight)) / dragBottomLimit)
                        * (maxScrollSpeed - minScrollSpeed));
                View child = getChildAt(dragPosition - getFirstVisiblePosition());
                setSelectionFromTop(dragPosition, child.getTop() - s);
                updateDragPosition();
                // Each pass invalidates and returns without super.computeScroll, so the next frame
                // calls this again and scrolling continues while the item stays in an edge zone.
                postInvalidate();
                return;
            }
        }

        super.computeScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after the children so it floats above every row.
        super.dispatchDraw(canvas);

        if (overlayBitmap != null) {
            canvas.save();
            canvas.translate(0, dragOffset);
            canvas.drawBitmap(overlayBitmap, 0, 0, null);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // swallow exceptions thrown while dispatching to children
        try {

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // 停止之前可能正在进行的动画
                    if (animSpring != null) {
                        animSpring.destroy();
                        animSpring = null;
                    }
                    // A touch that starts above the refresh header's bottom edge is left to the
                    // list and its children for the whole gesture.
                    this.touchedHeader = ev.getY() < this.headerView.getBottom();

                    this.activePointerId = ev.getPointerId(0);

                    this.touchTracking = true;
                    this.lastRawX = ev.getRawX();
                    this.lastRawY = ev.getRawY();
                    this.lastX = ev.getX();
                    this.lastY = ev.getY();
                    this.totalDx = 0;
                    this.totalDy = 0;
                    this.totalRawDx = 0;
                    this.totalRawDy = 0;
                    this.childPressDelayed = false;

                    this.preHandled = false;
                    // Ancestors may intercept again until the pre-handle listener claims this
                    // gesture.
                    this.getParent().requestDisallowInterceptTouchEvent(false);

                    this.clearPressedViews();
                    this.trackPressedViewAt(ev.getY());
                    break;

                // Lifting a secondary finger, or any finger when the touch started on the header,
                // changes nothing. Lifting the active pointer falls through to finish the gesture
                // like ACTION_UP.
                case MotionEvent.ACTION_POINTER_UP:
                    if (this.activePointerId == -1) {
                        break;
                    }
                    // Extracts the pointer index from the action bits to find which finger went
                    // up.
                    final int abpid = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int apid = ev.getPointerId(abpid);
                    final int bpc = ev.getPointerCount();
                    // 多指的情况，如果抬起的是辅点指，什么也不做
                    if (bpc > 1 && apid != this.activePointerId || this.touchedHeader) {
                        break;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Drag-sort ends before anything else, even when no pointer is being tracked.
                    this.endDrag();
                    if (this.activePointerId != -1) {
                        // startReturnIfNeeded is evaluated first, so the spring-back and refresh
                        // check run even for pre-handled gestures.
                        if (this.startReturnIfNeeded() || this.preHandled) {
                            // cancel the click when the finger moved beyond the touch slop
                            if (this.totalDy > this.touchSlop) {
                                // The changed action reaches super.dispatchTouchEvent below, so
                                // children get a cancel instead of an up and no click fires after
                                // a real drag.
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                            }
                        }
                        final int bpc2 = ev.getPointerCount();
                        // With other fingers still down, touch tracking continues.
                        if (bpc2 <= 1) {
                            this.touchTracking = false;
                        }
                        this.resetPressedViews();
                        this.activePointerId = -1;
                        if (this.preHandled && this.preHandleListener != null) {
                            this.preHandleListener.onTouchFinished(ev);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.activePointerId == -1) {
                        break;
                    }
                    // Local coordinates drive the drag, header and footer; raw screen deltas go to
                    // the pre-handle listener because they are not affected by the list's own
                    // movement.
                    final int ai = ev.findPointerIndex(this.activePointerId);
                    final float cx = ev.getX(ai);
                    final float cy = ev.getY(ai);
                    final float dx = cx - lastX;
                    final float dy = cy - lastY;
                    this.totalDx += Math.abs(dx);
                    this.totalDy += Math.abs(dy);
                    this.lastX = cx;
                    this.lastY = cy;

                    final float rcx = ev.getRawX();
                    final float rcy = ev.getRawY();
                    final float rdx = rcx - lastRawX;
                    final float rdy = rcy - lastRawY;
                    this.totalRawDx += Math.abs(rdx);
                    this.totalRawDy += Math.abs(rdy);
                    this.lastRawX = rcx;
                    this.lastRawY = rcy;

                    if (state == PullState.STATE_DROP_SORT) {
                        // The overlay follows the finger minus the offset recorded when dragging
                        // began.
                        dragOffset = (int) (lastY - dragStartY);
                        int topPinX = 0;
                        int bottomPinX = 0;

                        // When both a header row and a data row are on screen, picks the last
                        // header row so the dragged item cannot rise above it.
                        final View headerFirstItem = getFirstVisiblePosition() < getHeaderViewsCount()
                                && getLastVisiblePosition() >= getHeaderViewsCount() ? getChildAt(getHeaderViewsCount() - 1 - getFirstVisiblePosition()) : null;

                        if (headerFirstItem != null) {
                            topPinX = headerFirstItem.getBottom();
                        }

                        // Pin dragging above the footer container
                        bottomPinX = (this.footerContainer.getParent() == null || this.footerContainer.getTop() <= 0 ? getHeight() : this.footerContainer.getTop())
                                - dragItemHeight;

                        // Clamped between the pins: with the footer container top at 900 and an
                        // item height of 100, the overlay top stops at 800.
                        if (dragOffset < topPinX) dragOffset = topPinX;
                        if (dragOffset > bottomPinX) dragOffset = bottomPinX;

                        updateDragPosition();
                        // Consumed without calling super so the list does not scroll itself; edge
                        // scrolling comes only from computeScroll.
                        return true;
                    } else {
                        // A gesture that has travelled the slop sideways but less than it
                        // vertically is marked as touchedHeader and passed to super unchanged from
                        // now on.
                        if (this.hasHorizontalEvent && this.totalDx >= this.touchSlop && this.totalDy < this.touchSlop) {
                            this.touchedHeader = true;
                            break;
                        } else if (this.touchedHeader) {
                            break;
                        }
                        // The pre-handle listener is consulted once it already owns the gesture,
                        // when nothing is stretched, or while refreshing.
                        if ((this.preHandled || this.headerView.getOverscrollHeight() == 0 && this.footerView.getSpacerHeight() == 0 || this.state == PullState.STATE_HEADER_REFRESH)
                                && this.preHandleListener != null) {
                            // Header side is available when the static container is at or below
                            // the top, or the list is near its start with the first child flush at
                            // the top.
                            final boolean canHandleHeader = this.totalDy > 0
                                    && (this.headerContainer.getParent() != null && this.headerView.getParent() != null && this.headerContainer.getTop() >= 0 || getFirstVisiblePosition() <= 2
                                    && getChildAt(0).getTop() == 0);
                            // Footer side is available when the spacer's bottom is within the
                            // list, meaning the list has reached its end.
                            final boolean canHandleFooter = this.totalDy > 0 && this.footerView.getParent() != null && this.footerView.getBottom() <= getHeight();
                            if (this.preHandleListener.handleTouchMove(ev, rdx, rdy, this.totalRawDx, this.totalRawDy, canHandleHeader, canHandleFooter)) {
                                this.preHandled = true;
                                this.cancelPressedChildren(ev);
                                // Ancestors are barred from stealing the gesture, and pressed
                                // children are cancelled so no click fires underneath.
                                getParent().requestDisallowInterceptTouchEvent(true);
                                return true;
                            }
                        }

                    /*
                     * Handle pull overscroll of header
					 */
                        if (this.state != PullState.STATE_HEADER_REFRESH
                                && (this.boundsEnabled && this.headerContainer.getParent() != null && this.headerView.getParent() != null && headerContainer.getTop() == 0 && dy >= this.touchSlop || this.headerView
                                .getOverscrollHeight() > 0)) {
                            // pulling down
                            if (dy > 0) {
                                // The header starts stretching only at the very top of the list
                                // with a single move of at least the slop, or keeps stretching
                                // once already open. Pulling down adds dy divided by the scale: 40
                                // gives +10.
                                setHeaderHeight((int) (this.headerView.getOverscrollHeight() + (dy / this.overscrollHeaderScale)));
                            } else {
                                // pushing back up shrinks the header faster
                                setHeaderHeight((int) (this.headerView.getOverscrollHeight() + dy / this.overscrollHeaderScale * 1.5f));
                            }
                            cancelPressedChildren(ev);
                            // Consumed so the list does not scroll while the header is stretched.
                            return true;
                        }

                    /*
                     * Handle pull overscroll of footer
					 */
                        if (this.boundsEnabled && this.footerView.getParent() != null && footerView.getBottom() == getHeight() && dy < -touchSlop
                                || this.footerView.getSpacerHeight() > 0) {
                            // At the list's end an upward move beyond the slop grows the spacer by
                            // -dy / scale (dy -40 gives +10). The event still reaches super below,
                            // so the list scrolls along.
                            setFooterHeight((int) (this.footerView.getSpacerHeight() - dy / overscrollFooterScale));
                        }

                        if (preHandled) {
                            return true;
                        }
                    }
                    break;
            }
            boolean ret = super.dispatchTouchEvent(ev);
            return ret;
        } catch (Exception ex) {
            // Any exception makes the event count as unhandled.
            return false;
        }
    }

    @Override
    protected void layoutChildren() {
        // skip laying out children while the pre-handle listener forbids it
        if (preHandleListener != null && !preHandleListener.canLayoutChildren()) {
            return;
        }
        try {
            // Exceptions thrown by the platform layout pass are ignored.
            super.layoutChildren();
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.animSpring != null) {
            // Stops a running spring so it no longer resizes rows after the list leaves the
            // window.
            this.animSpring.destroy();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // once pre-handled, keep intercepting so children receive no further touch events
        if (this.preHandled) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // skip layout while the pre-handle listener forbids it
        if (preHandleListener != null && !preHandleListener.canLayoutChildren()) {
            // When layout is blocked, pressed state is cleared and childPressDelayed is set so the
            // next unblocked layout clears it again.
            this.setPressed(false);
            this.resetPressedViews();
            // 如果有滚动过，就不要Pressed子View了
            this.childPressDelayed = true;
            return;
        } else {
            super.onLayout(changed, l, t, r, b);
            if (this.isInEditMode()) {
                return;
            }

            if (!this.boundsEnabled) return;

            // While stretched or pre-handled, the list stays unpressed, rows are un-pressed after
            // a real move, and child presses are delayed; the first layout back at rest does one
            // final clear.
            if (preHandled || headerView.getParent() != null && headerView.getOverscrollHeight() > 0 || footerView.getParent() != null && footerView.getSpacerHeight() > 0) {
                if (this.isPressed()) {
                    this.setPressed(false);
                }
                if (this.totalDy >= touchSlop) {
                    this.resetPressedViews();
                }
                this.childPressDelayed = true;
            } else {
                if (childPressDelayed) {
                    this.childPressDelayed = false;
                    this.setPressed(false);
                    this.resetPressedViews();
                }
            }
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Forwards to the stored listener but skips this list itself, since forwarding to itself
        // would recurse.
        final List<android.widget.AbsListView.OnScrollListener> listeners = this.scrollListeners;
        if (listeners.size() > 0) {
            for (android.widget.AbsListView.OnScrollListener listener : listeners) {
                if (listener == this) {
                    continue;
                }
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        final List<android.widget.AbsListView.OnScrollListener> listeners = this.scrollListeners;

        if (listeners.size() > 0) {
            for (android.widget.AbsListView.OnScrollListener listener : listeners) {
                if (listener == this) {
                    continue;
                }
                listener.onScrollStateChanged(view, scrollState);
            }
        }
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);

        // An adapter that implements the sort callbacks becomes the sort listener; any other
        // adapter keeps the previous one.
        if (adapter instanceof OnDragSortListener) {
            setOnDragSortListener((OnDragSortListener) adapter);
        }
    }

    /**
     * When false, a new header pull cannot start and onLayout skips pressed-state upkeep, but a
     * stretch that is already open still follows the finger.
     */
    public void setBoundsEnable(final boolean enable) {
        this.boundsEnabled = enable;
    }

    public void setHasHorizontalEvent(final boolean v) {
        this.hasHorizontalEvent = v;
    }

    /**
     * Starting a load moves into refreshing and springs with the lower friction to the refresh
     * height; stopping from any other state returns to idle and collapses to 0. onOverscrollEnd is
     * called on every call with loading set, even if already refreshing. The work is deferred when
     * the list has no size or is mid-layout on API 18 and later.
     */
    public void setLoading(final boolean loading) {
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                if (loading & PullToRefreshImpl.this.state != PullState.STATE_HEADER_REFRESH) {
                    PullToRefreshImpl.this.state = PullState.STATE_HEADER_REFRESH;
                    PullToRefreshImpl.this.animateBack(7);

                } else if (!loading & PullToRefreshImpl.this.state != PullState.STATE_NONE) {
                    PullToRefreshImpl.this.state = PullState.STATE_NONE;
                    PullToRefreshImpl.this.animateBack(15);
                }

                if (loading && PullToRefreshImpl.this.refreshListener != null) {
                    PullToRefreshImpl.this.refreshListener.onOverscrollEnd();
                }

            }
        };
        final boolean looped = this.getWidth() == 0 || this.getHeight() == 0
                || Build.VERSION.SDK_INT >= 18 && this.isInLayout();
        // 还没有尺寸或仍在layout中时，延迟执行
        if (looped) {
            MainThread.postDelayed2(run, 200);
        } else {
            MainThread.post2(run);
        }
    }

    public void setOnDragSortListener(OnDragSortListener l) {
        dragSortListener = l;
    }

    /**
     * The wrapper refuses long clicks unless a finger is down and nothing is stretched; a null
     * listener also makes it return false. A repeat within 200 ms of the previous forwarded long
     * click counts as handled without calling the listener.
     */
    @Override
    public void setOnItemLongClickListener(final android.widget.AdapterView.OnItemLongClickListener clickListener) {

        super.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            long lastLongClickTime;

            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (clickListener != null && (!PullToRefreshImpl.this.touchTracking || !PullToRefreshImpl.this.isOverscrolled())) {
                    if (!PullToRefreshImpl.this.touchTracking) {
                        return false;
                    }
                    // 200ms内的重复长按直接视为已处理
                    final boolean handled = System.currentTimeMillis() - lastLongClickTime <= 200 || clickListener.onItemLongClick(parent, view, position, id);

                    // The timestamp updates only for long clicks that pass the checks above.
                    lastLongClickTime = System.currentTimeMillis();
                    return handled;
                }
                return false;
            }
        });
    }

    @Override
    public void setOnScrollListener(final android.widget.AbsListView.OnScrollListener l) {
        // Replaces rather than adds: only the latest listener receives callbacks, and null leaves
        // none.
        this.scrollListeners.clear();
        if (l != null) {
            this.scrollListeners.add(l);
        }
        // The list always registers itself so forwarding keeps working.
        super.setOnScrollListener(this);
    }

    /**
     * A larger scale gives less stretch per pixel of finger movement.
     */
    public void setOverscrollFooterTouchScale(final float scale) {
        this.overscrollFooterScale = scale;
    }

    public void setOverscrollHeaderTouchScale(final float scale) {
        this.overscrollHeaderScale = scale;
    }

    public void setPreHandleEventListener(final PreHandleEventListener l) {
        this.preHandleListener = l;
    }

    public void setPullToRefreshEnable(final boolean enable) {
        this.pullToRefreshEnabled = enable;
    }

    public void setPullToRefreshListener(final OverscrollListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Row presses are delayed during header touches, pre-handled gestures, and after a
        // stretch, so rows do not flash pressed while the list moves.
        return this.touchedHeader || this.preHandled || this.childPressDelayed ? true
                : super.shouldDelayChildPressedState();
    }

    /**
     * NONE is idle, HEADER_REFRESH holds the header at the refresh height, and DROP_SORT means an
     * item is being dragged.
     */
    enum PullState {
        STATE_NONE,
        STATE_HEADER_REFRESH, STATE_DROP_SORT
    }

    /**
     * Positions exclude header rows. onItemMoved fires on each step as the probe crosses a row, so
     * dragging two rows down yields 2 to 3, then 3 to 4.
     */
    public interface OnDragSortListener {
        public void onItemMoved(int from, int to);

        public void onDragEnd();
    }

    /**
     * Returning true from handleTouchMove takes over the gesture, onTouchFinished follows on
     * release only then, and canLayoutChildren returning false suspends layout.
     */
    public interface PreHandleEventListener {
        boolean handleTouchMove(final MotionEvent ev, final float rdx, final float rdy, final float totalDx, final float totalDy, final boolean canHandleHeader, final boolean canHandleFooter);

        void onTouchFinished(final MotionEvent ev);

        boolean canLayoutChildren();
    }

    /**
     * Reports no rows, so getView is never asked for a view.
     */
    public static final class UselessPlaceHolderViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(final int arg0) {
            return null;
        }

        @Override
        public long getItemId(final int arg0) {
            return 0;
        }

        @Override
        public View getView(final int pos, final View old, final ViewGroup parent) {
            return null;
        }
    }
}

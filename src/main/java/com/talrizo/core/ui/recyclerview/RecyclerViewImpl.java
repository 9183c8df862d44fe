/*
 * A RecyclerView subclass that wraps the caller's adapter in a HeaderFooterAdapter, which receives
 * a header container and a footer container, and lays everything out with its own
 * LinearLayoutManager. Each container holds above and below slots for extra views around a middle
 * view whose fixed size can be stretched. dispatchTouchEvent tracks the active pointer and grows
 * or shrinks those middle views, giving an overscroll bounce and pull-to-refresh. On release,
 * startHeaderRefresh and animateBack start scrollers, and computeScroll plays them back through
 * setHeaderLength and setFooterLength. The shared state field also enables a drag-to-reorder mode,
 * in which a bitmap follows the finger and the list scrolls near its edges. Adapters must be set
 * through setVerticalAdapter or setHorizontalAdapter, because setLayoutManager is a no-op.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ScrollerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrizo.core.thread.MainThread;

import java.lang.ref.WeakReference;

public class RecyclerViewImpl extends RecyclerView {
    /**
     * The slot views and containers below are built in init: headerContainer holds aboveHeader,
     * header and belowHeader in that order, and footerContainer holds aboveFooter, footer and
     * belowFooter.
     */
    LinearLayout aboveFooter;
    LinearLayout aboveHeader;
    ContentSpacerLayout footer;
    FooterLayout header;
    LinearLayout headerContainer;
    LinearLayout belowHeader;
    LinearLayout footerContainer;
    LinearLayout belowFooter;
    private boolean boundHorizontalEnabled = false;
    private boolean boundVerticalEnabled = true;
    private boolean boundsEnabled = true;
    /**
     * Stays true from ACTION_DOWN until the first move that has motion on both axes, when the
     * gesture is assigned to this view or to its parent.
     */
    private boolean directionUndecided = true;
    /**
     * Along with scrollZone, maxScrollSpeed and minScrollSpeed, this sets where and how fast
     * computeScroll auto-scrolls during a drag sort.
     */
    float edgeThreshold;
    protected boolean horizontal = true;
    /**
     * Id of the pointer whose motion drives the gesture, or -1 when no touch is in progress.
     */
    private int activePointerId = -1;
    private float lastX;
    private float lastY;
    /**
     * Screen coordinates of the active pointer, used for the deltas passed to
     * PreHandleEventListener.
     */
    private float lastRawX;
    private float lastRawY;
    /**
     * Path lengths in screen coordinates: the sum of the absolute per-move steps, so a
     * back-and-forth motion keeps adding to them.
     */
    private float totalRawDx;
    private float totalRawDy;
    private float moveDistance;

    /**
     * Set once the header or footer has been stretched in the current gesture; a later move that
     * no longer stretches clears it and restarts the super gesture.
     */
    private boolean offsetDragged;
    private boolean offsetPending;
    private PreHandleEventListener preHandleEventListener;
    private PullToRefreshListener refreshListener;
    /**
     * STATE_HEADER_REFRESH keeps the header open at the listener's refresh height; STATE_DROP_SORT
     * means an item is being dragged to a new position.
     */
    enum RefreshState {
        STATE_NONE,
        STATE_HEADER_REFRESH,
        STATE_DROP_SORT
    }

    /**
     * Path lengths in view coordinates, built the same way as the raw totals; they decide the
     * gesture direction and gate drag-sort auto-scroll against touchSlop.
     */
    private float totalDx;
    private float totalDy;

    /**
     * Ensures that only one ACTION_CANCEL reaches the children in each gesture.
     */
    private boolean cancelSent;
    /**
     * Both scrollers animate a length rather than a scroll offset: their Y value is applied as the
     * fixed size of the footer or header.
     */
    private ScrollerCompat footerScroller;
    private ScrollerCompat headerScroller;
    /**
     * True once PreHandleEventListener has claimed a move; the listener then keeps getting moves
     * and later receives dispatchCancel on release.
     */
    private boolean preHandled;
    private float touchSlop;
    private boolean pullToRefreshEnabled = true;
    RefreshState state = RefreshState.STATE_NONE;
    /**
     * When true, moves in this gesture never stretch the header or footer and never start a drag;
     * it is set for touches that start within aboveHeader, for cross-axis swipes, and for child
     * disallow requests.
     */
    private boolean touchInEdge = false;

    /**
     * While true, computeScroll does not advance the scrollers, so the finger alone controls the
     * header and footer sizes.
     */
    private boolean touching;
    Adapter wrappedAdapter;
    float maxScrollSpeed;
    float minScrollSpeed;
    float scrollZone;
    private DropSortListener dropSortListener;
    /**
     * Wrapper-adapter position of the slot currently under the dragged item; that child is hidden
     * while dragging.
     */
    int dropPosition;
    int itemWidth, itemHeight;
    /**
     * Top-left corner of the dragged bitmap in view coordinates, clamped by updateDragPosition.
     */
    int dragX, dragY;
    /**
     * Distance from the item's corner to the finger, subtracted on each move so the bitmap keeps
     * the point where it was grabbed.
     */
    int grabOffsetX, grabOffsetY;
    Bitmap dragBitmap;
    /**
     * Holds only weak references, so an inner adapter that outlives the view does not keep this
     * view or the wrapping adapter alive. Each change is forwarded to the wrapping adapter, with
     * positions shifted past the header row.
     */
    private static class WeakAdapterObserver extends RecyclerView.AdapterDataObserver {
        WeakReference<RecyclerViewImpl> implRef;
        WeakReference<Adapter> adapterRef;

        public WeakAdapterObserver(RecyclerViewImpl impl, Adapter adapter) {
            implRef = new WeakReference<RecyclerViewImpl>(impl);
            adapterRef = new WeakReference<Adapter>(adapter);
        }
        /**
         * Full changes first reach the view hook, then detach an inner ViewHolderAdapter, and only
         * then refresh the wrapper, so the hook runs before any rebinding.
         */
        public void onChanged() {
            RecyclerViewImpl impl = implRef == null ? null : implRef.get();
            if(impl!=null) impl.onDataSetChanged();
            Adapter adapter = adapterRef == null ? null : adapterRef.get();
            if(adapter instanceof HeaderFooterAdapter) {
                HeaderFooterAdapter ha = (HeaderFooterAdapter)adapter;
                if(ha.innerAdapter instanceof ViewHolderAdapter) ((ViewHolderAdapter)ha.innerAdapter).onDetach();
            }
            if(adapter!=null) adapter.notifyDataSetChanged();
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            Adapter adapter = adapterRef == null ? null : adapterRef.get();
            // The wrapper puts the header row at position 0, so every inner position moves up by
            // one: inner items 3 to 5 changing become wrapper items 4 to 6.
            if(adapter!=null) adapter.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            Adapter adapter = adapterRef == null ? null : adapterRef.get();
            if(adapter!=null) adapter.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            Adapter adapter = adapterRef == null ? null : adapterRef.get();
            if(adapter!=null) adapter.notifyItemRangeInserted(positionStart + 1, itemCount);
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            Adapter adapter = adapterRef == null ? null : adapterRef.get();
            if(adapter!=null) adapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            Adapter adapter = adapterRef == null ? null : adapterRef.get();
            if(adapter!=null) adapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
        }
    }

    /**
     * Walks the attached children in order and returns the first visible position plus the index
     * of the first child whose span contains the coordinate on the scroll axis (x when horizontal,
     * y when vertical). For example, with first visible position 5, a point inside the third child
     * gives 7. It returns 0 when no child contains the point.
     */
    private int pointToPosition(float f, float f2) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (horizontal) {
                if (f >= (float) childAt.getLeft() && f < ((float) childAt.getRight())) {
                    return getFirstVisiblePosition() + i;
                }
            } else if (f2 >= (float) childAt.getTop() && f2 <= ((float) childAt.getBottom())) {
                return getFirstVisiblePosition() + i;
            }
        }
        return 0;
    }

    private void updateItemVisibility(int pos) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the child showing pos is hidden, and only during a drag sort, so the floating
            // bitmap stands in for it. For example, pos 7 with first visible 5 hides child index
            // 2; once the state is no longer STATE_DROP_SORT, every child is shown again.
            getChildAt(i).setVisibility(state == RefreshState.STATE_DROP_SORT && pos - getFirstVisiblePosition() == i ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * The header counts as shown only while it is attached and neither of its edges on the scroll
     * axis is negative, so a header that has partly scrolled off is treated as hidden and cannot
     * be stretched.
     */
    private boolean isHeaderShown() {
        View root = getHeaderRoot();
        if (root == null || root.getParent() == null) {
            return false;
        }
        if (this.horizontal) {
            if (root.getLeft() < 0 || root.getRight() < 0) {
                return false;
            }
            return true;
        } else if (root.getTop() < 0 || root.getBottom() < 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sets the six linear layouts and the two middle views to match the axis. Horizontally, the
     * four slots share one params object that wraps the width and fills the height. Vertically,
     * they fill the width and take the header container's current height, or wrap content when it
     * has no params. The container's own params are replaced with RelativeLayout params only when
     * it sits inside a DecorView.
     */
    private void applyOrientation(boolean horizontal) {
        if (horizontal) {
            this.aboveHeader.setOrientation(LinearLayout.HORIZONTAL);
            this.header.setHorizontal(true);
            this.belowHeader.setOrientation(LinearLayout.HORIZONTAL);
            this.aboveFooter.setOrientation(LinearLayout.HORIZONTAL);
            this.footer.setHorizontal(true);
            this.belowFooter.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            aboveHeader.setLayoutParams(params);
            belowHeader.setLayoutParams(params);
            aboveFooter.setLayoutParams(params);
            belowFooter.setLayoutParams(params);
            this.headerContainer.setOrientation(LinearLayout.HORIZONTAL);
            this.footerContainer.setOrientation(LinearLayout.HORIZONTAL);
            if (!(this.headerContainer.getParent() instanceof DecorView)) {
                return;
            }
            if (this.headerContainer.getLayoutParams() != null) {
                this.headerContainer.setLayoutParams(new RelativeLayout.LayoutParams(this.headerContainer.getLayoutParams().width, LinearLayout.LayoutParams.MATCH_PARENT));
                return;
            } else {
                this.headerContainer.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                return;
            }
        }
        this.aboveHeader.setOrientation(LinearLayout.VERTICAL);
        this.header.setHorizontal(false);
        this.belowHeader.setOrientation(LinearLayout.VERTICAL);
        this.aboveFooter.setOrientation(LinearLayout.VERTICAL);
        this.footer.setHorizontal(false);
        this.belowFooter.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.headerContainer.getLayoutParams() != null ? this.headerContainer.getLayoutParams().height : LinearLayout.LayoutParams.WRAP_CONTENT);
        aboveHeader.setLayoutParams(params);
        belowHeader.setLayoutParams(params);
        aboveFooter.setLayoutParams(params);
        belowFooter.setLayoutParams(params);
        this.headerContainer.setOrientation(LinearLayout.VERTICAL);
        this.footerContainer.setOrientation(LinearLayout.VERTICAL);
        if (!(this.headerContainer.getParent() instanceof DecorView)) {
            return;
        }
        this.headerContainer.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The footer counts as shown once its far edge on the axis lies within the visible extent. For
     * example, with height 1000 and scrollY 0, a footer bottom of 1000 is shown and one of 1001 is
     * not.
     */
    private boolean isFooterShown() {
        View root = getFooterRoot();
        if (root == null || root.getParent() == null) {
            return false;
        }
        if (this.horizontal) {
            if (root.getRight() > getScrollX() + getWidth()) {
                return false;
            }
            return true;
        } else if (root.getBottom() > getScrollY() + getHeight()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Targets the refresh height while refreshing with a listener, and 0 otherwise. The header is
     * animated first if it is off target; if the header is already on target, a stretched footer
     * is pulled back to 0. Duration is the distance as a share of the view height times 1000 ms,
     * with a minimum of 500 ms. For example, height 1000 and a distance of 800 gives 800 ms, while
     * a distance of 300 gives 300 ms, raised to 500. It returns false when nothing needs to move.
     */
    private boolean animateBack() {
        this.headerScroller.abortAnimation();
        int headerLen = this.header.getFixedSize();
        int refreshBottom = 0;
        if (this.state != RefreshState.STATE_HEADER_REFRESH || this.refreshListener == null) {
            refreshBottom = 0;
        } else {
            refreshBottom = this.refreshListener.getRefreshHeight();
        }
        int footerLen = this.footer.getFixedSize();
        int time;
        if (headerLen != refreshBottom) {
            float diff = (float) (refreshBottom - headerLen);
            time = (int) Math.max((Math.abs(diff) / ((float) getHeight())) * 1000.0f, 500.0f);
            this.headerScroller.startScroll(0, headerLen, 0, (int) diff, time);
        } else if (footerLen == 0) {
            return false;
        } else {
            float diff = (float) (0 - footerLen);
            time = (int) Math.max((Math.abs(diff) / ((float) getHeight())) * 1000.0f, 500.0f);
            this.footerScroller.startScroll(0, footerLen, 0, (int) diff, time);
        }
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /**
     * Refresh starts only when the view is idle, a listener exists, pull-to-refresh is enabled,
     * and the header's visible extent (header bottom minus aboveHeader height) is at least the
     * refresh height. For example, refresh height 150, header bottom 260 and aboveHeader 100 give
     * 160, which starts a refresh. onRefresh is posted 250 ms later, and animateBack then settles
     * the header at the refresh height or closes it.
     */
    private boolean startHeaderRefresh() {
        boolean isEnabled = false;
        if (this.state != RefreshState.STATE_NONE || this.refreshListener == null || this.refreshListener.getRefreshHeight() > this.header.getBottom() - this.aboveHeader.getHeight()) {
            isEnabled = false;
        } else {
            isEnabled = true;
        }
        if (pullToRefreshEnabled && isEnabled) {
            this.state = RefreshState.STATE_HEADER_REFRESH;
            postDelayed(new Runnable() {
                public void run() {
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }, 250L);
        }
        return animateBack();
    }

    /**
     * Positions are read from the DecorView parent when the container sits inside one, otherwise
     * from the container itself; getHeaderRoot works the same way.
     */
    private View getFooterRoot() {
        if (this.footerContainer.getParent() instanceof DecorView) {
            return (View) this.footerContainer.getParent();
        }
        return this.footerContainer;
    }

    private View getHeaderRoot() {
        if (this.headerContainer.getParent() instanceof DecorView) {
            return (View) this.headerContainer.getParent();
        }
        return this.headerContainer;
    }
    /**
     * Clamps the bitmap between the end of the header root and the start of the footer root minus
     * the item size. The view size is used instead when the footer is not attached or starts at or
     * before 0. The probe point is the centre of the dragged item on the scroll axis and the
     * finger's coordinate on the cross axis.
     */
    private void updateDragPosition() {
        View headerRoot = getHeaderRoot();
        View footerRoot = getFooterRoot();

        int minDragX = (headerRoot.getParent() != null ? headerRoot.getRight() : 0);
        int maxDragX = (footerRoot.getParent() != null && footerRoot.getLeft() > 0 ? footerRoot.getLeft() : getWidth()) - itemWidth;

        int minDragY = (headerRoot.getParent() != null ? headerRoot.getBottom() : 0);
        int maxDragY = (footerRoot.getParent() != null && footerRoot.getTop() > 0 ? footerRoot.getTop() : getHeight()) - itemHeight;
        dragX = Math.max(minDragX, Math.min(dragX, maxDragX));
        dragY = Math.max(minDragY, Math.min(dragY, maxDragY));

        float pointX = horizontal ? (float) (dragX + (itemWidth >> 1)): lastX;
        float pointY = horizontal ? lastY: (float) (dragY + (itemHeight >> 1));

        int dragPosition = pointToPosition(pointX, pointY);

        // A change of slot is reported in inner positions, by subtracting the one header row. For
        // example, dropPosition 3 moving to 4 reports onItemMoved(2, 3). It is reported only when
        // both values are non-negative and the new one is below the wrapper count minus
        // getFooterViewsCount(). dropPosition is updated even when nothing is reported.
        if (dragPosition != dropPosition) {
            DropSortListener listener = dropSortListener;
            if(listener != null) {
                int actualPos = dropPosition - getHeaderViewsCount();
                int actualNew = dragPosition - getHeaderViewsCount();
                if(actualPos >= 0 && actualNew >= 0 && actualNew < getAdapter().getItemCount() - getFooterViewsCount()) {
                    listener.onItemMoved(actualPos, actualNew);
                }
            }
            dropPosition = dragPosition;
            updateItemVisibility(dropPosition);
        }

        invalidate();
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        this.headerContainer = new LinearLayout(context);
        this.footerContainer = new LinearLayout(context);
        this.aboveHeader = new LinearLayout(context);
        this.belowHeader = new LinearLayout(context);
        this.aboveFooter = new LinearLayout(context);
        this.belowFooter = new LinearLayout(context);
        this.header = new FooterLayout(context);
        this.footer = new ContentSpacerLayout(context);
        this.headerContainer.addView(this.aboveHeader);
        this.headerContainer.addView(this.header);
        this.headerContainer.addView(this.belowHeader);
        this.footerContainer.addView(this.aboveFooter);
        this.footerContainer.addView(this.footer);
        this.footerContainer.addView(this.belowFooter);
        // ScrollerCompat can drive these animations because their Y value is only read back as a
        // length in computeScroll.
        this.headerScroller = ScrollerCompat.create(getContext());
        this.footerScroller = ScrollerCompat.create(getContext());
        this.touchSlop = (float) ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The platform overscroll effect is turned off; feedback at the ends comes from stretching
        // the header and footer.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setFocusable(false);
    }

    /**
     * Negative lengths become 0 and unchanged lengths are not reapplied; unlike the header, the
     * footer has no upper limit.
     */
    private void setFooterLength(int diff) {
        if (diff < 0) {
            diff = 0;
        }
        if (diff >= 0) {
            if (diff != this.footer.getFixedSize()) {
                this.footer.setFixedSize(diff);
            } else {
                return;
            }
        }
    }

    /**
     * The length is clamped to the view's size on the axis: with height 1000, a value of 1200
     * becomes 1000 and -20 becomes 0. The listener is then told on every call, even when the size
     * did not change. It gets the visible extent, whether a refresh is active, and whether the
     * header scroller is still running.
     */
    private void setHeaderLength(int diff) {
        boolean z = true;
        diff = Math.max(0, Math.min(diff, this.horizontal ? getWidth() : getHeight()));
        if (diff >= 0) {
            if (diff != this.header.getFixedSize()) {
                this.header.setFixedSize(diff);
            }
        }
        if (this.pullToRefreshEnabled && this.refreshListener != null) {
            PullToRefreshListener pullToRefreshListener = this.refreshListener;
            FooterLayout footerLayout = this.header;
            int bottom = this.header.getBottom() - this.aboveHeader.getHeight();
            if (this.state != RefreshState.STATE_HEADER_REFRESH) {
                z = false;
            }
            pullToRefreshListener.onHeaderScroll(footerLayout, bottom, z, this.headerScroller.isFinished() ? false : true);
        }
    }

    /**
     * Does nothing unless the layout manager is a LinearLayoutManager; auto-scroll relies on this
     * to re-anchor a position at a pixel offset from the start edge.
     */
    public void scrollToPositionWithOffset2(int position, int offset) {
        LayoutManager lm = this.getLayoutManager();
        if(lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager)lm).scrollToPositionWithOffset(position, offset);
        }
    }

    /**
     * Subclass hook, called with the inner adapter after it has been wrapped and observed.
     */
    protected void onAdapterSet(Adapter adapter) {
    }

    /**
     * Passing false ends the refresh and closes the header.
     */
    public void setRefreshing(boolean refreshing) {
        setLoading(refreshing);
    }

    public void addAboveFooterView(View view) {
        this.aboveFooter.addView(view);
    }

    /**
     * Views are appended to a slot; because the slots sit before and after the stretchable view
     * inside the container, above-header content stays ahead of the stretch on the axis.
     */
    public void addAboveHeaderView(View view) {
        this.aboveHeader.addView(view);
    }

    public void addBelowFooterView(View view) {
        this.belowFooter.addView(view);
    }

    public void addBelowHeaderView(View view) {
        this.belowHeader.addView(view);
    }

    /**
     * Needs both the master switch and the flag for the current axis; by default only vertical
     * bounds are on.
     */
    public boolean isBoundEnabled() {
        return this.boundsEnabled && (this.horizontal ? this.boundHorizontalEnabled : this.boundVerticalEnabled);
    }

    /**
     * The listener hears onDropFinished only if a drag was active. The bitmap and state are then
     * cleared, a redraw is queued from any thread, and all children are made visible again.
     */
    public void endDrop() {
        if(state == RefreshState.STATE_DROP_SORT && dropSortListener != null) {
            dropSortListener.onDropFinished();
        }
        dragBitmap = null;
        state = RefreshState.STATE_NONE;
        postInvalidate();
        updateItemVisibility(-1);
    }

    @Override
    public void computeScroll() {
        // Scrollers advance only after the finger is lifted; each frame applies the current Y as a
        // length and asks for another frame until the animation finishes.
        if (!this.touching && this.headerScroller.computeScrollOffset()) {
            setHeaderLength(this.headerScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
        if (!this.touching && this.footerScroller.computeScrollOffset()) {
            setFooterLength(this.footerScroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // Auto-scroll starts only after the finger has moved at least touchSlop along the axis in
        // this gesture.
        if(state == RefreshState.STATE_DROP_SORT) {
            if(this.horizontal) {
                if(totalDx >= touchSlop) {
                    boolean left = dragX <= edgeThreshold;
                    boolean right = dragX + itemWidth >= getWidth() - scrollZone;

                    // Leading-edge scroll needs a slot above the first one and the header row
                    // scrolled past. Speed falls off linearly from the edge. For example, max 40,
                    // min 10, edgeThreshold 100 and dragX 25 give 40 - 0.25 * 30 = 32.5, truncated
                    // to 32. The slot is re-anchored 32 px further from the start, which moves the
                    // content toward the end.
                    if (left && dropPosition > 0 && getFirstVisiblePosition() >= getHeaderViewsCount()) {
                        int speed = (int)(maxScrollSpeed - (dragX / edgeThreshold) * (maxScrollSpeed - minScrollSpeed));
                        View firstVisibleView = getChildAt(dropPosition - getFirstVisiblePosition());

                        if (firstVisibleView != null) {
                            scrollToPositionWithOffset2(dropPosition, firstVisibleView.getLeft() + speed);
                            updateDragPosition();
                        }
                        updateDragPosition();
                        return;
                    } else if (right && dropPosition < getAdapter().getItemCount() - getFooterViewsCount()) {
                        int speed = (int)(maxScrollSpeed - ((getWidth() - (dragX + itemWidth)) / scrollZone) * (maxScrollSpeed - minScrollSpeed));
                        View lastVisibleView = getChildAt(dropPosition - getFirstVisiblePosition());

                        if (lastVisibleView != null) {
                            scrollToPositionWithOffset2(dropPosition, lastVisibleView.getLeft() - speed);
                            updateDragPosition();
                        }
                        updateDragPosition();
                        return;
                    }
                }
            } else {
                if(totalDy >= touchSlop) {
                    boolean top = dragY <= edgeThreshold;
                    boolean bottom = dragY + itemHeight >= getHeight() - scrollZone;

                    // Same as the horizontal leading case, but with top offsets;
                    // updateDragPosition invalidates, so computeScroll runs again next frame and
                    // scrolling continues while the item stays in the zone.
                    if (top && dropPosition > 0 && getFirstVisiblePosition() >= getHeaderViewsCount()) {
                        int speed = (int)(maxScrollSpeed - (dragY / edgeThreshold) * (maxScrollSpeed - minScrollSpeed));
                        View lastVisibleView = getChildAt(dropPosition - getFirstVisiblePosition());

                        if (lastVisibleView != null) {
                            scrollToPositionWithOffset2(dropPosition, lastVisibleView.getTop() + speed);
                            updateDragPosition();
                        }
                        // Returning here skips super.computeScroll for this frame.
                        return;
                    } else if (bottom && dropPosition < getAdapter().getItemCount() - getFooterViewsCount()) {
                        int speed = (int)(maxScrollSpeed - ((getHeight() - (dragY + itemHeight)) / scrollZone) * (maxScrollSpeed - minScrollSpeed));
                        View lastVisibleView = getChildAt(dropPosition - getFirstVisiblePosition());

                        if (lastVisibleView != null) {
                            scrollToPositionWithOffset2(dropPosition, lastVisibleView.getTop() - speed);
                            updateDragPosition();
                        }
                        return;
                    }
                }
            }
        }
        // Reached when no auto-scroll step was taken, so the normal RecyclerView scroll continues.
        super.computeScroll();
    }

    protected void onDataSetChanged() {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            if (horizontal) {
                canvas.save();
                canvas.translate((float) dragX, 0.0F);
            } else {
                canvas.save();
                canvas.translate(0.0F, (float) dragY);
            }

            canvas.drawBitmap(dragBitmap, 0.0F, 0.0F, null);
            canvas.restore();
        }
    }

    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        float y;
        int pids;
        switch (motionEvent.getActionMasked()) {
            // A touch that starts within aboveHeader's span on the axis is flagged as an edge
            // touch and never stretches anything. Aborting both scrollers lets the finger take
            // over a release animation that is still running.
            case MotionEvent.ACTION_DOWN:
                touching = true;

                if(horizontal) {
                    touchInEdge = motionEvent.getX() <= aboveHeader.getRight();
                } else {
                    touchInEdge = motionEvent.getY() <= aboveHeader.getBottom();
                }

                directionUndecided = true;
                activePointerId = motionEvent.getPointerId(0);
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                totalDx = 0;
                totalDy = 0;

                lastRawX = motionEvent.getRawX();
                lastRawY = motionEvent.getRawY();
                totalRawDx = 0;
                totalRawDy = 0;

                offsetDragged = false;
                offsetPending = false;
                cancelSent = false;
                preHandled = false;
                headerScroller.abortAnimation();
                footerScroller.abortAnimation();
                break;
            // The framework's getRawX and getRawY report the first pointer only, so the new
            // pointer's screen position is its local position plus that pointer's raw-to-local
            // offset.
            case MotionEvent.ACTION_POINTER_DOWN:
                int index = motionEvent.getActionIndex();
                lastX = motionEvent.getX(index);
                lastY = motionEvent.getY(index);

                lastRawX = lastX + (motionEvent.getRawX() - motionEvent.getX());
                lastRawY = lastY + (motionEvent.getRawY() - motionEvent.getY());

                pids = motionEvent.getPointerId(index);
                activePointerId = pids;
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    break;
                }
                // Steps are measured against the last position of the active pointer, so a pointer
                // switch does not cause a jump.
                int pointerIndex = motionEvent.findPointerIndex(activePointerId);
                float x = motionEvent.getX(pointerIndex);
                y = motionEvent.getY(pointerIndex);

                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;

                totalDx += Math.abs(dx);
                totalDy += Math.abs(dy);
                moveDistance =(float)Math.sqrt(dx * dx + dy * dy);

                float rawX = x + (motionEvent.getRawX() - motionEvent.getX());
                float rawY = y + (motionEvent.getRawY() - motionEvent.getY());

                float rawDx = rawX - lastRawX;
                float rawDy = rawY - lastRawY;

                lastRawX = rawX;
                lastRawY = rawY;

                totalRawDx += Math.abs(rawDx);
                totalRawDy += Math.abs(rawDy);

                // Edge touches still update the trackers above, so totals stay correct, but skip
                // everything below.
                if(touchInEdge) {
                    break;
                }

                // From here on, dx holds the step along the scroll axis, while dy keeps the
                // vertical step.
                if (!this.horizontal) {
                    dx = dy;
                }

                // During a drag the bitmap follows the finger, and the move is consumed here
                // without reaching the children or the super scroll.
                if(state == RefreshState.STATE_DROP_SORT) {
                    dragX = (int)(x - grabOffsetX);
                    dragY = (int)(y - grabOffsetY);
                    updateDragPosition();
                    return true;
                }

                // The outside listener is asked only when it already owns the gesture, when
                // nothing is stretched, or during a refresh. Header and footer visibility are
                // reported only after some vertical motion. Returning true claims the move and
                // stops the parent from intercepting.
                if((preHandled || header.getFixedSize() == 0 && footer.getFixedSize() == 0 || state == RefreshState.STATE_HEADER_REFRESH) && preHandleEventListener != null) {
                    boolean movedVertically = totalDy > 0;
                    boolean headerShown = movedVertically && isHeaderShown();
                    boolean footerShown = movedVertically && isFooterShown();
                    if(preHandleEventListener.onInterceptMove(motionEvent, rawDx, rawDy, totalRawDx, totalRawDy, headerShown, footerShown)) {
                        preHandled = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }

                // The direction is fixed at the first move with motion on both axes. For example,
                // in a vertical list totalDx 6 and totalDy 2 give 2 < 6, so the gesture goes to
                // the parent as an edge touch. Otherwise the parent is told not to intercept for
                // the rest of the gesture.
                if (totalDx != 0 && totalDy != 0 && directionUndecided) {
                    directionUndecided = false;
                    if (this.horizontal ? this.totalDx < this.totalDy : this.totalDy < this.totalDx) {
                        touchInEdge = true;
                    }
                    if (touchInEdge) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (dx == 0.0f) {
                    break;
                }
                // Pulling toward the header grows it by a quarter of the step, which feels like
                // resistance (a 40 px pull gives 10 px). Moving back shrinks it by the full dy.
                // This path is taken only while the header is shown and either the move points
                // toward it or it is already stretched.
                if ((this.isBoundEnabled() || this.pullToRefreshEnabled) && isHeaderShown() && (dy > 0.0f || this.header.getFixedSize() > 0)) {
                    int fixedSize = this.header.getFixedSize();
                    float f = dy;
                    if (dy > 0.0f) {
                        f = dx / 4.0f;
                    }
                    setHeaderLength(fixedSize + (int) f);
                    offsetDragged = true;
                    offsetPending = true;
                    // Cancel the children's gesture once the header starts stretching
                    if (offsetPending && !cancelSent) {
                        cancelSent = true;
                        offsetPending = false;
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancelEvent);
                    }
                    return true;
                } else if (!this.isBoundEnabled() || !isFooterShown() || (dx >= 0.0f && this.footer.getFixedSize() <= 0)) {
                    if (offsetDragged) {
                        offsetDragged = false;
                        motionEvent.setAction(MotionEvent.ACTION_DOWN);
                    }
                } else {
                    // Moving toward the footer adds a quarter of the step: dy -40 gives -10, so
                    // the footer grows by 10 and the children shift up by 10. Moving away shrinks
                    // it by the raw dy.
                    this.setFooterLength(this.footer.getFixedSize() - (int) (dy < 0.0f ? dx / 4.0f : dy));
                    if (this.horizontal) {
                        this.offsetChildrenHorizontal((int) (dy < 0.0f ? dx / 4.0f : dy));
                    } else {
                        this.offsetChildrenVertical((int) (dy < 0.0f ? dx / 4.0f : dy));
                    }
                    this.onScrollChanged(0, 0, 0, 0);
                    this.offsetDragged = true;
                    this.offsetPending = true;
                    // Cancel the children's gesture once the footer starts stretching
                    if (offsetPending && !cancelSent) {
                        cancelSent = true;
                        offsetPending = false;
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancelEvent);
                    }
                    return true;
                }
                break;
            // When there is no active pointer, this release is treated as the end of a pull.
            // Otherwise, if the active pointer lifts, tracking moves to the other of the first two
            // pointers, with coordinates truncated to whole pixels.
            case MotionEvent.ACTION_POINTER_UP:
                if (activePointerId == -1) {
                    startHeaderRefresh();
                    break;
                }
                pids = motionEvent.getActionIndex();
                if (motionEvent.getPointerId(pids) == activePointerId) {
                    int n = pids == 0 ? 1 : 0;
                    lastX = (float)(int)motionEvent.getX(n);
                    lastY = (float)(int)motionEvent.getY(n);
                    lastRawX = lastX + (motionEvent.getRawX() - motionEvent.getX());
                    lastRawY = lastY + (motionEvent.getRawY() - motionEvent.getY());
                    activePointerId = motionEvent.getPointerId(n);
                    break;
                }
                break;
            // A drag or a release that starts an animation is passed down as a cancel, so no child
            // sees a click. endDrop also returns the state to STATE_NONE before startHeaderRefresh
            // checks it. The parent may intercept again afterwards.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                touching = false;
                touchInEdge = false;
                activePointerId = -1;

                if(state == RefreshState.STATE_DROP_SORT) {
                    motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                }

                endDrop();

                if (startHeaderRefresh()) {
                    motionEvent.setAction(MotionEvent.ACTION_CANCEL);
                }
                if(preHandled && preHandleEventListener != null) {
                    preHandleEventListener.dispatchCancel(motionEvent);
                }
                ViewCompat.postInvalidateOnAnimation(this);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The super handler gets the event after any rewrite above.
        return super.dispatchTouchEvent(motionEvent);
    }

    public void addAboveHeaderLayout(int layoutId) {
        this.addAboveHeaderView(LayoutInflater.from(this.getContext()).inflate(layoutId, this.getAboveHeader(), false));
    }

    public void addBelowHeaderLayout(int layoutId) {
        this.addBelowHeaderView(LayoutInflater.from(this.getContext()).inflate(layoutId, this.getBelowHeader(), false));
    }

    /**
     * Searches the current children first, then the header and footer containers if they are not
     * among those children, so views in the slots can be found by id while their row is scrolled
     * out.
     */
    @Keep
    protected View findViewTraversal(int id) {
        View v;
        if (id == getId()) {
            return this;
        }
        boolean findh = false;
        boolean findf = false;
        for (int i = 0; i < getChildCount(); i++) {
            v = getChildAt(i);
            View found = v.findViewById(id);
            if (found != null) {
                return found;
            }
            findh |= v == headerContainer;
            findf |= v == footerContainer;
        }
        View header;
        View footer;
        if (!findh && (header = headerContainer.findViewById(id)) != null) {
            return header;
        }

        if (!findf && (footer = footerContainer.findViewById(id)) != null) {
            return footer;
        }
        return null;
    }

    public void addAboveFooterLayout(int layoutId) {
        this.addAboveFooterView(LayoutInflater.from(getContext()).inflate(layoutId, this.getBelowHeader(), false));
    }

    public LinearLayout getAboveFooter() {
        return this.aboveFooter;
    }

    public LinearLayout getAboveHeader() {
        return this.aboveHeader;
    }

    public Adapter getAdapterWrapped() {
        return this.wrappedAdapter;
    }

    public LinearLayout getBelowFooter() {
        return this.belowFooter;
    }

    public LinearLayout getBelowHeader() {
        return this.belowHeader;
    }

    public int getFirstCompletelyVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        return -1;
    }

    /**
     * Positions below are wrapper positions, in which the header row is 0; each returns -1 when
     * the layout manager is not a LinearLayoutManager.
     */
    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return -1;
    }

    public LinearLayout getFooter() {
        return this.aboveFooter;
    }

    public int getFooterViewsCount() {
        return 1;
    }

    /**
     * The header and the footer each take exactly one row in the wrapper; drag sort subtracts
     * these counts to get inner positions.
     */
    public int getHeaderViewsCount() {
        return 1;
    }

    public int getLastCompletelyVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        return -1;
    }

    public int getLastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }

    /**
     * In layout-preview edit mode, attach, detach and draw skip the RecyclerView work.
     */
    protected void onAttachedToWindow() {
        if (!isInEditMode()) {
            super.onAttachedToWindow();
        }
    }

    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            super.onDetachedFromWindow();
        }
    }

    public void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            super.onDraw(canvas);
        }
    }

    /**
     * Layout is skipped while an installed PreHandleEventListener reports that it cannot
     * intercept.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.preHandleEventListener == null || this.preHandleEventListener.canIntercept()) {
            super.onLayout(changed, l, t, r, b);
        }
    }

    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        boolean z = false;
        // A child that blocks interception while nothing is stretched turns the gesture into an
        // edge touch, so this view stops stretching and leaves the moves to the child.
        if (this.header.getFixedSize() == 0 && this.footer.getFixedSize() == 0 && disallowIntercept) {
            z = true;
        }
        this.touchInEdge |= z;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Plain setAdapter always gives a vertical list.
     */
    public void setAdapter(Adapter newAdapter) {
        setVerticalAdapter(newAdapter);
    }

    public void setBoundHorizontalEnable(boolean enabled) {
        this.boundHorizontalEnabled = enabled;
    }

    public void setBoundVerticalEnable(boolean enabled) {
        this.boundVerticalEnabled = enabled;
    }

    public void setBoundsEnable(boolean enabled) {
        this.boundsEnabled = enabled;
    }

    public void setHorizontalAdapter(Adapter adapter) {
        this.horizontal = true;
        this.applyOrientation(true);
        // The layout manager is set through super because this class's own setLayoutManager
        // ignores calls; new rows fill the height by default.
        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {

            @Override
            public LayoutParams generateDefaultLayoutParams() {
                return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
        });
        super.setAdapter(new HeaderFooterAdapter(adapter, this.headerContainer, this.footerContainer, true));
        if(adapter!=null)
            adapter.registerAdapterDataObserver(new WeakAdapterObserver(this, getAdapter()));
        this.wrappedAdapter = adapter;
        this.onAdapterSet(adapter);
    }

    /**
     * Intentionally empty, so only the managers installed by the two adapter setters are used.
     */
    public void setLayoutManager(LayoutManager layout) {
    }

    /**
     * Runs on the main thread. While the view has no size yet, or is in layout on API 18 and
     * later, the change is delayed by 200 ms. A change of state animates the header toward the
     * refresh height or toward 0. onRefresh fires on every call with true, even when a refresh is
     * already active.
     */
    public void setLoading(final boolean loading) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (loading && state != RefreshState.STATE_HEADER_REFRESH) {
                    state = RefreshState.STATE_HEADER_REFRESH;
                    animateBack();
                } else if (!loading & state != RefreshState.STATE_NONE) {
                    state = RefreshState.STATE_NONE;
                    animateBack();
                }
                if (loading && refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        };
        boolean runDelayed = getWidth() == 0 || getHeight() == 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            runDelayed |= this.isInLayout();
        }
        if(runDelayed) {
            MainThread.postDelayed2(r, 200);
        } else {
            MainThread.post2(r);
        }
    }

    public void setPreHandleEventListener(PreHandleEventListener l) {
        preHandleEventListener = l;
    }

    public void setPullToRefreshEnable(boolean enabled) {
        this.pullToRefreshEnabled = enabled;
    }

    public void setPullToRefreshListener(PullToRefreshListener l) {
        refreshListener = l;
    }

    public void setSelection(int position) {
        getLayoutManager().scrollToPosition(position);
    }

    public void setVerticalAdapter(Adapter adapter) {
        this.horizontal = false;
        this.applyOrientation(false);
        super.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public LayoutParams generateDefaultLayoutParams() {
                return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        });
        super.setAdapter(new HeaderFooterAdapter(adapter, this.headerContainer, this.footerContainer, false));
        if(adapter!=null)
            adapter.registerAdapterDataObserver(new WeakAdapterObserver(this, getAdapter()));
        this.wrappedAdapter = adapter;
        this.onAdapterSet(adapter);
    }

    public interface PullToRefreshListener {
        /**
         * Length the header settles at while refreshing, and the minimum visible extent a pull
         * needs to start a refresh.
         */
        int getRefreshHeight();

        /**
         * Called on every setHeaderLength while pull-to-refresh is on, with the visible extent and
         * whether a refresh or an animation is running.
         */
        void onHeaderScroll(FooterLayout footer, int bottom, boolean loading, boolean offsetRunning);

        void onRefresh();
    }

    public interface PreHandleEventListener {
        boolean canIntercept();
        /**
         * Gets screen-space steps and path totals; returning true claims the gesture from this
         * view.
         */
        boolean onInterceptMove(MotionEvent ev, float dx, float dy, float totalDx, float totalDy, boolean headerShown, boolean footerShown);
        void dispatchCancel(MotionEvent ev);
    }

    public interface DropSortListener {
        /**
         * Positions are inner adapter positions, without the header row.
         */
        void onItemMoved(int fromPosition, int toPosition);
        void onDropFinished();
    }


    /**
     * Every constructor runs init after super, so the containers, scrollers and touch slop exist
     * before any adapter is set.
     */
    public RecyclerViewImpl(Context context) {
        super(context);
        this.init(context, null);
    }

    public RecyclerViewImpl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public RecyclerViewImpl(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }
}

/*
 * Adds a pinned section header to the list. When the adapter is a ViewHolderSectionAdapter and
 * pinning is enabled, the header for the section of the first visible item is drawn over the
 * list's leading edge. Scrolling and data changes call isHeaderShown, which picks the section and
 * builds, binds, measures and lays out the header holder. They then call isFooterShown, which
 * shifts the header back when the next section or the footer container reaches it. dispatchDraw
 * paints the header clipped and translated by that shift, and dispatchTouchEvent routes touches on
 * the header to its clickable or long-clickable children while other touches go to the normal list
 * handling.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 此 View 为 RecyclerViewImpl 相关组件的一个补充，提供了处理分组头的功能。
 */

public class RecyclerViewPinnerHeader extends RecyclerViewImpl {

    /**
     * Scaled touch slop in pixels. A press is dropped once the finger moves farther than this from
     * the down point.
     */
    private int touchSlop2;
    private int longPressTimeout;

    /**
     * Set only by setAdapter, and only when the adapter itself is a ViewHolderSectionAdapter.
     * While it is null, no header is pinned and touches bypass the header logic.
     */
    ViewHolderSectionAdapter sectionAdapter; // 用于分组头的 adapter
    private boolean pinEnabled = false; // 是否启用分组头

    /**
     * 构造函数
     *
     * @param context context
     */
    public RecyclerViewPinnerHeader(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 构造函数
     *
     * @param context  context
     * @param attrs    attrs
     */
    public RecyclerViewPinnerHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 构造函数
     *
     * @param context     context
     * @param attrs       attrs
     * @param defStyle    defStyle
     */
    public RecyclerViewPinnerHeader(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Rebuilt by isHeaderShown when the top section changes. While it is null, no header is drawn
     * or touched.
     */
    PinnedHolderInfo pinnedHolder; // 被钉住的分组头的信息
    /**
     * Offset along the scroll axis where the pinned header's drawing and touch area begins.
     */
    private float pinOffset;
    /**
     * Zero or negative shift along the scroll axis, computed by isFooterShown, that pushes the
     * header out.
     */
    private float pinTranslation;


    /**
     * 计算最前端 View 所在的分组，并为其生成、测量被钉住的分组头。
     */
    private void isHeaderShown() {
        // With pinning off or no section adapter, the header is cleared and a redraw erases it.
        if (sectionAdapter == null || !pinEnabled) {
            pinnedHolder = null;
            invalidate();
            return;
        }
        int currentFirst = getFirstVisiblePosition();
        // While a list header view is still the first visible row, no section header is pinned.
        if (currentFirst < getHeaderViewsCount()) {
            pinnedHolder = null;
            return;
        }

        // The first visible position is clamped to the last inner item and converted to a
        // section-adapter position. For example, first visible 5 with 1 header view, 20 items and
        // 1 footer view gives min(5, 18) - 1 = 4.
        int position = Math.min(currentFirst, getAdapter().getItemCount() - getFooterViewsCount() - 1)
                - getHeaderViewsCount();
        int section = sectionAdapter.getSectionOf(position);
        // The value from getHeaderSpan is used as the header's view type.
        int viewType = sectionAdapter.getHeaderSpan(section);

        // Nothing is rebuilt while the same section stays on top, so scrolling within a section
        // reuses the measured header.
        if (pinnedHolder == null || pinnedHolder.viewHolder == null || pinnedHolder.position != section) {
            int widthMeasureSpec;
            int heightMeasureSpec;

            PinnedHolderInfo holder = new PinnedHolderInfo();
            holder.position = section;
            holder.viewType = viewType;
            // A new holder is created only when there was none or the view type changed. Otherwise
            // the previous holder is rebound for the new section.
            holder.viewHolder = pinnedHolder == null || holder.viewType != pinnedHolder.viewType
                    ? sectionAdapter.createHeaderViewHolder(this, holder.viewType) :
                    pinnedHolder.viewHolder;
            // Bound with pinned set to true, which marks this as the floating copy rather than an
            // in-list header.
            sectionAdapter.bindHeader(holder.viewHolder, holder.position, true);

            // The header fills the list's cross-axis size exactly. Along the scroll axis it uses
            // its own positive layout size, or otherwise measures unconstrained to fit its
            // content.
            if (horizontal) {
                ViewGroup.LayoutParams layoutParams
                        = holder.viewHolder.itemView.getLayoutParams();
                if (layoutParams != null && layoutParams.width > 0) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                            layoutParams.width, MeasureSpec.EXACTLY);
                } else {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
                        MeasureSpec.EXACTLY);
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                        MeasureSpec.EXACTLY);
                ViewGroup.LayoutParams layoutParams
                        = holder.viewHolder.itemView.getLayoutParams();
                if (layoutParams != null && layoutParams.height > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            layoutParams.height, MeasureSpec.EXACTLY);
                } else {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                }
            }

            // The header is not attached as a child here, so it must be measured and laid out by
            // hand before dispatchDraw can paint it.
            holder.viewHolder.itemView.measure(widthMeasureSpec, heightMeasureSpec);
            holder.viewHolder.itemView.layout(0, 0, holder.viewHolder.itemView.getMeasuredWidth(),
                    holder.viewHolder.itemView.getMeasuredHeight());

            pinnedHolder = holder;
        }
    }


    /**
     * 如果下一个分组或 footer 到达被钉住的分组头处，则计算偏移量，做到把分组头推出视线的效果。
     */
    private void isFooterShown() {
        if (pinnedHolder == null || pinnedHolder.viewHolder == null || !pinEnabled) {
            return;
        }
        // Reset first so the header sits unshifted when nothing is pushing it.
        this.pinTranslation = 0;
        int pinnedHolderSpan = horizontal ?
                pinnedHolder.viewHolder.itemView.getMeasuredWidth() :
                pinnedHolder.viewHolder.itemView.getMeasuredHeight();

        int firstVisible = getFirstVisiblePosition();
        int lastVisible = getLastVisiblePosition();
        // Footer positions are excluded so they are never looked up as sections.
        lastVisible = Math.min(lastVisible, sectionAdapter.getItemCount()
                - getFooterViewsCount() - 1);

        View nextSectionView = null;
        // Scans the visible rows for the first one in a different section. getChildAt(i -
        // firstVisible) relies on the children being ordered from the first visible position.
        for (int i = firstVisible; i <= lastVisible; i++) {
            if (sectionAdapter.getSectionOf(i - getHeaderViewsCount()) != pinnedHolder.position) {
                nextSectionView = getChildAt(i - firstVisible);
                break;
            }
        }

        // When no next section is visible, the footer container does the pushing once it is
        // attached and its top lies above the list's bottom edge.
        if (nextSectionView == null && footerContainer.getParent() != null && footerContainer.getTop() < getHeight()) {
            nextSectionView = footerContainer;
        }

        if (nextSectionView != null) {
            int spanUsed = horizontal ? nextSectionView.getLeft() : nextSectionView.getTop();
            // The header moves up by however much the next view overlaps it, capped at zero. A
            // 60-pixel header with the next section at top 40 gives min(0, -(60 - 40)) = -20,
            // while a top of 80 gives min(0, 20) = 0.
            pinTranslation = Math.min(0, -(pinnedHolderSpan - spanUsed));
        }

        invalidate();
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        touchSlop2 = ViewConfiguration.get(context).getScaledTouchSlop();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    /**
     * Prefers a view with a click listener. Only when no such view contains the point does it look
     * for a long-clickable one.
     */
    View findTouchedView(View root, float x, float y) {
        View result = findClickableView(root, x, y, false);
        if (result != null) {
            return result;
        }
        return findClickableView(root, x, y, true);
    }

    /**
     * Searches depth-first, checking children before the root, so the deepest matching view wins.
     * Each child receives coordinates converted to its own frame by subtracting its left and top.
     */
    View findClickableView(View root, float x, float y, boolean isCheckLongClickable) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                View result = findClickableView(child, x - child.getLeft(), y - child.getTop(), isCheckLongClickable);
                if (result != null) {
                    return result;
                }
            }
        }

        if (isCheckLongClickable) {
            if (!root.isLongClickable()) {
                return null;
            }
            // Both edges are checked, so x and y count as inside only when they lie between zero
            // and the width and height.
            if (!(x >= 0 && y >= 0 && root.getWidth() >= x && root.getHeight() >= y)) {
                return null;
            }
        } else {
            if (!root.hasOnClickListeners()) {
                return null;
            }
            if (!(x >= 0 && y >= 0 && root.getWidth() >= x && root.getHeight() >= y)) {
                return null;
            }
        }

        return root;
    }

    /**
     * Non-null only while a press on the pinned header is active. Clearing it makes any pending
     * long-press task do nothing.
     */
    View pressedView; // 被触摸的 View
    /**
     * Set on ACTION_DOWN and kept for the rest of the gesture; it decides whether later events are
     * consumed here.
     */
    boolean touchingPinned; // 是否触摸到分组头
    float downX, downY; // 最初触摸点的位置
    Runnable longPressRunnable; // 延时检查是否长按的任务

    @Override
    protected void onDataSetChanged() {
        super.onDataSetChanged();
        // Order matters here, because isFooterShown reads the pinnedHolder that isHeaderShown has
        // just chosen.
        isHeaderShown();
        isFooterShown();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the children so it covers the list rows.
        super.dispatchDraw(canvas);
        if (isInEditMode()) {
            return;
        }
        if (pinnedHolder != null && pinnedHolder.viewHolder != null && pinEnabled) {
            int s;
            if (horizontal) {
                s = canvas.save();
                // The canvas is clipped to the header's unshifted box before translating, so the
                // part pushed past the leading edge is cut off instead of overlapping the rows.
                canvas.clipRect(pinOffset, 0, pinOffset + pinnedHolder.viewHolder.itemView.getMeasuredWidth(), getHeight());
                canvas.translate(pinTranslation, 0);
            } else {
                s = canvas.save();
                canvas.clipRect(0, pinOffset, getWidth(), pinOffset + pinnedHolder.viewHolder.itemView.getMeasuredHeight());
                canvas.translate(0, pinTranslation);
            }
            pinnedHolder.viewHolder.itemView.draw(canvas);
            canvas.restoreToCount(s);
        }
    }

    /**
     * override 以检查是否触摸到分组头。
     * 如果触摸到了，则在此处理分组头上的点击和长按。
     * 如果没触摸到，则调用父类 dispatchTouchEvent .
     * @param event {@inheritDoc}
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isInEditMode()) {
            return false;
        }
        // Without a pinned header, touches go straight to normal list handling.
        if (sectionAdapter == null || pinnedHolder == null || pinnedHolder.viewHolder == null) {
            return super.dispatchTouchEvent(event);
        }
        float px = event.getX(), py = event.getY();
        int act = event.getActionMasked();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                downX = px;
                downY = py;
                // The hit test covers the header's extent minus the push. For example, a 60-pixel
                // header with pinTranslation -20 catches touches from pinOffset to pinOffset + 40.
                touchingPinned = horizontal ? px >= pinOffset && px <= pinnedHolder.viewHolder.itemView.getWidth() + pinTranslation + pinOffset :
                        py >= pinOffset && py <= pinnedHolder.viewHolder.itemView.getHeight() + pinTranslation + pinOffset;
                if (touchingPinned) {
                    View topChild = horizontal ? pinnedHolder.viewHolder.itemView : pinnedHolder.viewHolder.itemView;
                    // Touch coordinates are converted into the header's own frame by removing the
                    // shift and the offset along the scroll axis.
                    pressedView = horizontal ?
                            findTouchedView(topChild, px - pinTranslation - pinOffset, py) :
                            findTouchedView(topChild, px, py - pinTranslation - pinOffset);
                }
                if (pressedView != null) {
                    pressedView.setPressed(true);
                    if (pressedView.isLongClickable()) {
                        longPressRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The identity check ignores a task left over from an older press.
                                // A null pressedView means the press ended before the timeout.
                                if (longPressRunnable == this && pressedView != null && pressedView.isLongClickable()) {
                                    pressedView.setPressed(false);
                                    try {
                                        pressedView.performLongClick();
                                    } catch (Exception e) {
                                    }
                                    pressedView = null;
                                }
                            }
                        };
                        postDelayed(longPressRunnable, longPressTimeout);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedView != null) {
                    pressedView.cancelLongPress();
                    pressedView.setPressed(false);
                    // A click fires on release only when the pressed view has a click listener. If
                    // the long press already fired, it cleared pressedView, so no click follows
                    // it.
                    if (pressedView.hasOnClickListeners()) {
                        try {
                            pressedView.performClick();
                        } catch (Exception e) {
                        }
                    }
                    pressedView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedView != null) {
                    View moveView = horizontal ? findTouchedView(pinnedHolder.viewHolder.itemView, px - pinTranslation - pinOffset, py) :
                            findTouchedView(pinnedHolder.viewHolder.itemView, px, py - pinTranslation - pinOffset);
                    // The press ends if the finger slides onto a different view or moves farther
                    // than the touch slop from the down point. For example, dx 6 and dy 8 give a
                    // distance of 10.
                    if (moveView != pressedView) {
                        pressedView.cancelLongPress();
                        pressedView.setPressed(false);
                        pressedView = null;
                    } else {
                        float dx = px - downX;
                        float dy = py - downY;
                        if (Math.sqrt(dx * dx + dy * dy) > touchSlop2) {
                            pressedView.cancelLongPress();
                            pressedView.setPressed(false);
                            pressedView = null;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                if (pressedView != null) {
                    pressedView.cancelLongPress();
                    pressedView.setPressed(false);
                    pressedView = null;
                }
                break;
            }
        }
        // The header is painted only in dispatchDraw, so a redraw is needed for its pressed states
        // to show.
        if (touchingPinned) {
            postInvalidate();
        }
        // A gesture that began on the header is consumed entirely; any other gesture goes to the
        // list.
        return touchingPinned || super.dispatchTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Recomputed on every scroll, because both the top section and the next section's offset
        // can change.
        isHeaderShown();
        isFooterShown();
    }

    /**
     * 重写 Adapter 方法，捕获其中 ViewHolderSectionAdapter 实例
     * @param adapter The new adapter to set, or null to set no adapter.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        // A wrapped adapter or any other type leaves sectionAdapter null, which turns pinning off.
        sectionAdapter = adapter instanceof ViewHolderSectionAdapter ?
                (ViewHolderSectionAdapter) adapter : null;
    }

    /**
     * 设置是否启用分组头
     * @param enable 是否启用
     */
    public void setPinEnable(boolean enable) {
        // Takes effect on the next scroll or data change, when isHeaderShown runs again; no redraw
        // is requested here.
        this.pinEnabled = enable;
    }

    /**
     * 分组头的信息
     */
    class PinnedHolderInfo {
        /**
         * The section number, the view type that decides whether the holder is reused, and the
         * bound holder.
         */
        int position;
        int viewType;
        com.talrizo.core.ui.recyclerview.ViewHolder viewHolder;
    }


}

/*
 * A horizontally scrolling line chart that draws one adapter item per fixed-width column, with the
 * scroll offset running from 0 down to -itemWidth * (itemCount - 1). onDraw caches the size and
 * item count, maps each on-screen column to an index, builds a cubic path between neighbouring
 * non-hidden items, then draws dots, bottom labels and a label above each point. Gestures go
 * through a GestureDetector. onScroll and onFling clamp the scroll offset, and computeScroll
 * drives the Scroller and then snaps to the centered column that onDraw recorded in scrollTargetX.
 * Index changes and settling reach the DragChangeListener through posted runnables.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.talrizo.core.R;
import com.talrizo.core.util.UiUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * The view is its own gesture listener, so the GestureDetector built in onTouchEvent calls
 * straight back into onDown, onScroll, onFling and onSingleTapUp.
 */
public class ChartViewFromEnd1 extends View implements GestureDetector.OnGestureListener {
    /**
     * onIndexChanged fires when a draw pass finds a new centered column; onIndexSettled fires from
     * snapToCenter once the view is not being dragged.
     */
    public interface DragChangeListener {
        void onIndexChanged(int currentIndex);

        void onIndexSettled(int currentIndex);
    }

    /**
     * fillIndicator returns true when the indicator's content size changed, which makes the view
     * measure and lay it out again before drawing it.
     */
    public interface TextIndicatorListener {
        boolean fillIndicator(ChartViewFromEnd1 chart, TextView textView, TextView unitView, ChartItem item, int index);

        void bindIndicator(ChartViewFromEnd1 chart, TextView text, TextView unitView);
    }

    /**
     * Default adapter: in edit mode it reports 100 items with random values so the layout preview
     * shows a chart; at runtime it reports 0 items, so onDraw returns early until setAdapter is
     * called.
     */
    ChartAdapter adapter = new ChartAdapter() {
        @Override
        public int getCount() {
            return ChartViewFromEnd1.this.isInEditMode() ? 100 : 0;
        }

        @Override
        public ChartItem createItem(int index) {
            ChartItem item = new ChartItem();
            item.mainValue = (float) (Math.random() * 5 + 120);
            item.value = (float) (Math.random() * 1 + 30);
            item.label = index + "";
            return item;
        }
    };
    /**
     * Set at the end of the first full draw; snapToCenter does nothing before that, because
     * scrollTargetX is only assigned while drawing.
     */
    boolean drawn = false;
    /**
     * Multiplier for the dot radius of the centered item, also used to reserve headroom in
     * valueToY and to lift the indicator above the point.
     */
    float highlightScale = 1.5f;
    int itemWidth;
    int itemMinHeight;
    Path path = new Path();
    Paint linePaint = new Paint();
    Paint textPaint = new Paint();

    int lineColor = 0xff9c9da1;
    int fillColor = 0xff333333;
    GestureDetector gestureDetector;

    Drawable circleDrawable;
    int dotRadius;
    int viewHeight;

    int viewWidth;
    int itemCount;
    Drawable chartBackground;
    int textHeight = 40;
    int textGapExtra = 0;
    Scroller scroller;
    boolean dragging = false;
    int currentIndex;
    /**
     * Content x of the centered column's center, recorded by onDraw; snapToCenter scrolls so this
     * x lands at the middle of the view.
     */
    float scrollTargetX;
    /**
     * Items positioned in the last draw pass, used for tap hit-testing; an item can be added
     * twice, once as a column and once as the right neighbour of the column before it.
     */
    List<ChartItem> visibleItems = new LinkedList<ChartItem>();

    View indicatorView;

    TextIndicatorListener textIndicatorListener;

    public ChartViewFromEnd1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ChartViewFromEnd1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Example with width 1000, scrollX -130 and scrollTargetX 400: the view center is at content x
     * 370, so dx is 30 and the scroll animates from -130 to -100 over 1000 ms. Any pending settle
     * callback is removed so that only one is queued.
     */
    private void snapToCenter() {
        if (drawn) {
            int centerX = getScrollX() + (getWidth() >> 1);

            int dx = (int) (scrollTargetX - centerX);
            if (dx != 0) {
                scroller.startScroll(getScrollX(), 0, dx, 0, 1000);
                ViewCompat.postInvalidateOnAnimation(this);
                removeCallbacks(indexSettledRunnable);
            }
            post(indexSettledRunnable);
        }
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < itemCount;
    }

    /**
     * Maps item.value linearly into the chart band using range 0 only: value == min gives
     * getItemMaxY(), and value == max sits exH above it. For example, with item height 200,
     * itemMinHeight 14, dotRadius 6 and scale 1.5, exH is 200 - 14 - 9 = 177.
     */
    public float valueToY(ChartItem item) {
        float value;
        value = item.value;

        float itemY = getItemMaxY();
        ValueRange valueRange = adapter.getRange(0);

        if (valueRange.max == valueRange.min) {
            // A flat range has no slope to scale, so every point goes to the middle of the band.
            return itemY - ((int) getItemHeight() >> 1);
        } else {
            if (valueRange.max <= valueRange.min) {
                return itemY - itemMinHeight;
            } else {
                float exH = (float) getItemHeight() - itemMinHeight - dotRadius * Math.max(1, highlightScale);
                return itemY - exH * (value - valueRange.min) / (valueRange.max - valueRange.min);
            }
        }
    }

    /**
     * Called from both constructors. The software layer is requested inside a try, and if
     * setLayerType throws the view falls back to LAYER_TYPE_NONE.
     */
    public void initialize(Context context, AttributeSet attrs) {
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable e) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
        itemMinHeight = UiUtil.dipToPx(context, 7f);
        textHeight = UiUtil.dipToPx(context, 30f);
        linePaint.setAntiAlias(true);
        linePaint.setDither(false);

        linePaint.setColor(0xff00ff00);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(UiUtil.dipToPx(context, 1f));

        textPaint.setColor(0xff000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(UiUtil.dipToPx(context, 10f));
        textPaint.setAntiAlias(true);

        itemWidth = UiUtil.dipToPx(getContext(), 100f);

        chartBackground = getResources().getDrawable(isInEditMode() ? R.drawable.chart_fade_red : R.drawable.chart_bg2);
        circleDrawable = getResources().getDrawable(R.drawable.chart_circle_2);
        dotRadius = UiUtil.dipToPx(context, 3f);

        scroller = new Scroller(context);
        if (isInEditMode()) {
            setAdapter(adapter);
        }

        // The indicator is inflated with no parent, so it is never attached; onMeasure and
        // measureAndLayout size it, and drawPointLabel paints it onto the chart's canvas by hand.
        indicatorView = LayoutInflater.from(context).inflate(R.layout.chart_text_indicator, null);
    }

    /**
     * Runs on each draw. While the Scroller is active it applies the current x; once it is idle
     * and no finger is down it snaps, which may start another scroll that comes back here.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (!dragging) {
                snapToCenter();
            }
        }
    }

    public ChartAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Depends on viewHeight, which onDraw caches, so it is only meaningful once a draw pass has
     * run; the textHeight strip at the bottom is kept for the column labels.
     */
    public float getItemHeight() {
        return viewHeight - textHeight - getPaddingTop() - getPaddingBottom();
    }

    public float getItemMaxY() {
        return getPaddingTop() + getItemHeight();
    }

    public float getItemMinY() {
        return getPaddingTop();
    }

    /**
     * Stops any fling or snap and cancels a pending settle callback. The parent may still
     * intercept until onScroll claims the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        dragging = true;
        scroller.abortAnimation();
        removeCallbacks(indexSettledRunnable);
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        visibleItems.clear();

        viewWidth = getWidth();
        viewHeight = getHeight();
        // The size and count are cached here for valueToY, the gesture bounds and the runnables.
        itemCount = adapter != null ? adapter.getCount() : 0;
        if (itemCount == 0 || !adapter.hasValidRanges()) {
            return;
        }

        path.reset();

        int scrollX = getScrollX();
        // Screen x of the first column center at or left of the view's left edge. Example: width
        // 1000, itemWidth 100, scrollX -130 gives (500 + 130) % 100 = 30, so startIndexX is -70.
        int startIndexX = -(itemWidth - ((viewWidth >> 1) - scrollX) % itemWidth);

        ChartItem preItem;
        ChartItem nextItem;
        Float preX = null;
        Float nextX = null;

        for (int ix = startIndexX; ix <= viewWidth; ix += itemWidth) {

            // ix is a screen x; adding scrollX turns it into a content x, which the scrolled
            // canvas draws at ix. Continuing the example, ix -70 gives centerX -200 and index 7.
            int centerX = ix + scrollX;

            // index 0 sits at the view center with no scroll; indices grow towards the left
            int index = -(centerX - (viewWidth >> 1)) / itemWidth;
            if (isValidIndex(index) == false) {
                continue;
            }


            float pointX = centerX;

            // A column counts as centered only when its screen x lies strictly within half an item
            // of the view center; in the example, ix 530 qualifies as index 1.
            boolean centered = ix > ((viewWidth - itemWidth) >> 1) && ix < ((viewWidth + itemWidth) >> 1);
            if (centered) {
                boolean indexChanged = currentIndex != index;
                if (indexChanged) {
                    post(indexChangedRunnable);
                }
                scrollTargetX = pointX;
                currentIndex = index;
            }

            preItem = adapter.getItem(index);

            if (preItem == null) {
                continue;
            }

            visibleItems.add(preItem);
            float preY = valueToY(preItem);
            preItem.screenX = pointX;
            preItem.screenY = preY;

            if (!preItem.hidden) {
                // A new subpath starts unless the previous column's curve ended exactly at this x,
                // so hidden items leave gaps in the line.
                if (preX == null || nextX == null || nextX != pointX) {
                    path.moveTo(pointX, preY);

                    preX = pointX;
                }

                // Index - 1 is the column to the right; reaching index 0, or a null item, ends
                // path building for the pass.
                nextItem = isValidIndex(index - 1) ? adapter.getItem(index - 1) : null;

                if (nextItem == null) {
                    break;
                } else {
                    if (!nextItem.hidden) {
                        nextX = pointX + itemWidth;
                        float nextY = valueToY(nextItem);
                        // Control points at one and two thirds of the span, keeping the previous
                        // and next y, give a smooth horizontal tangent at each point.
                        path.cubicTo(pointX + (nextX - pointX) / 3, preY, pointX + 2 * (nextX - pointX) / 3, nextY, nextX, nextY);

                        visibleItems.add(nextItem);
                        nextItem.screenX = nextX;
                        nextItem.screenY = nextY;

                    }
                }
            }
        }

        // The path is drawn only if at least one segment was added.
        if (preX != null && nextX != null) {
            canvas.drawPath(path, linePaint);
        }

        // The second pass draws dots and labels after the line, so they cover it.
        for (int ix = startIndexX; ix <= viewWidth; ix += itemWidth) {

            int centerX = ix + scrollX;

            int index = -(centerX - (viewWidth >> 1)) / itemWidth;

            if (isValidIndex(index) == false) {
                continue;
            }


            preItem = adapter.getItem(index);

            float pointX = centerX;
            float preY = valueToY(preItem);

            if (!preItem.hidden) {
                float offsetF = ix - (viewWidth >> 1);
                // Distance from the view center as a fraction of itemWidth, capped at 1. Example:
                // ix 530 in a 1000 px view with itemWidth 100 gives 0.3, so scaledDot = dotRadius
                // * (1 + 0.5 * 0.7) = 1.35 * dotRadius.
                float percent = Math.abs(offsetF) > itemWidth ? 1 : Math.abs(offsetF) / itemWidth;

                float scaledDot = dotRadius * (1 + (highlightScale - 1) * (1 - percent));

                circleDrawable.setBounds((int) (pointX - scaledDot), (int) (preY - scaledDot), (int) (pointX + scaledDot), (int) (preY + scaledDot));
                circleDrawable.draw(canvas);

                textPaint.setColor(UiUtil.blendColor(fillColor, lineColor, 1 - percent));
                drawTextLines(canvas, preItem.label, pointX);
                drawPointLabel(canvas, preItem, index, pointX, preY);

            }
        }

        drawn = true;
    }

    /**
     * The current item, when there is a listener, gets the indicator view centered over its point
     * and raised by twice the highlighted dot radius; every other item gets its own text lines
     * stacked upward from the point.
     */
    private void drawPointLabel(Canvas canvas, ChartItem item, int itemIndex, float pointX, float pointY) {
        if (itemIndex == currentIndex && textIndicatorListener != null) {
            boolean sizeChanged = textIndicatorListener.fillIndicator(
                    this,
                    (TextView) indicatorView.findViewById(R.id.text),
                    (TextView) indicatorView.findViewById(R.id.unit),
                    item,
                    itemIndex);

            if (sizeChanged) {
                measureAndLayout(indicatorView);
            }

            View ivtor = indicatorView;
            if (ivtor != null) {
                canvas.save();
                float left = pointX - (ivtor.getWidth() >> 1);
                float top = pointY - ivtor.getHeight() - dotRadius * highlightScale * 2;
                canvas.translate(left, top);
                ivtor.draw(canvas);
                canvas.restore();
            }
        } else {
            String text = item.text;
            String[] textLines = text != null ? text.split("\n") : null;

            if (textLines != null && textLines.length > 0) {

                // The local textHeight is one line's font height and shadows the field, which is
                // the strip height used for spacing.
                float textHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;

                float drawedHeight = textHeight * textLines.length;

                float extraSpace = this.textHeight - textGapExtra - drawedHeight;

                float gap = extraSpace / (textLines.length + 1);

                for (int i = 0; i < textLines.length; i++) {
                    canvas.drawText(textLines[i], pointX, pointY - (textLines.length - i) * gap - textHeight * (textLines.length - 1 - i) - textPaint.getFontMetrics().descent, textPaint);
                }
            }
        }
    }

    /**
     * Uses the same spacing as drawPointLabel, anchored at the view's bottom edge inside the
     * reserved text strip.
     */
    private void drawTextLines(Canvas canvas, String textInLines, float centerX) {
        String[] textLines = textInLines != null ? textInLines.split("\n") : null;

        if (textLines != null && textLines.length > 0) {

            float textHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;

            float drawedHeight = textHeight * textLines.length;

            float extraSpace = this.textHeight - textGapExtra - drawedHeight;

            float gap = extraSpace / (textLines.length + 1);

            for (int i = 0; i < textLines.length; i++) {
                canvas.drawText(textLines[i], centerX, viewHeight - (textLines.length - i) * gap - textHeight * (textLines.length - 1 - i) - textPaint.getFontMetrics().descent, textPaint);
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocity is negated because content moves against the finger. dragging is cleared so
        // computeScroll snaps once the fling ends.
        int minScrollX = -itemWidth * (itemCount - 1);
        dragging = false;
        scroller.forceFinished(true);
        scroller.fling(getScrollX(), 0, -(int) velocityX, 0, minScrollX, 0, 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Once movement is recognised, the parent is stopped from stealing the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        int maxScrollX = 0;
        int minScrollX = -itemWidth * (itemCount - 1);

        // Clamping keeps index 0 at most at the center and the last index at least at the center.
        if (getScrollX() + distanceX < minScrollX) {
            scrollTo(minScrollX, 0);
        } else if (getScrollX() + distanceX > maxScrollX) {
            scrollTo(maxScrollX, 0);
        } else {
            scrollBy((int) (distanceX), 0);
        }

        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The indicator gets its natural size here so that drawPointLabel can center it.
        measureAndLayout(indicatorView);
    }

    private void measureAndLayout(View ivtor) {
        ivtor.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ivtor.layout(0, 0, ivtor.getMeasuredWidth(), ivtor.getMeasuredHeight());
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        dragging = false;

        for (ChartItem item : visibleItems) {
            // Items whose screen coordinates are still zero are skipped.
            if (item.screenX != 0 && item.screenY != 0) {

                float itemX = item.screenX - getScrollX();

                // The tap hits an item when it falls within half an item width of that item's
                // on-screen x; the scroll then brings the item to the center using the Scroller's
                // default duration.
                if (e.getX() > itemX - (itemWidth >> 1) && e.getX() < itemX + (itemWidth >> 1)) {
                    int cx = getWidth() >> 1;
                    int scrollX = getScrollX();

                    int dx = (int) (item.screenX - (scrollX + cx));

                    scroller.startScroll(getScrollX(), 0, dx, 0);
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), this);
        }

        // An ACTION_UP after a drag that ends as neither a fling nor a tap is not consumed by the
        // detector, so it reaches the switch and snaps.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    snapToCenter();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setAdapter(ChartAdapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            // The view registers as the adapter's observer; postInvalidate then triggers a draw
            // that re-reads the item count.
            adapter.setObserver(this);
            adapter.refresh(true);
        }
        postInvalidate();
    }


    /**
     * Neither setter invalidates, so the change shows on the next draw. A new itemWidth keeps the
     * current scrollX, so the centered index may shift.
     */
    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    DragChangeListener dragChangeListener;

    /**
     * It is posted from onDraw so the listener runs outside drawing. It reads currentIndex when it
     * runs, so several posts in one pass report the latest index. Listener exceptions are
     * swallowed.
     */
    final Runnable indexChangedRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int index = getCurrentIndex();
                if (index >= 0 && index < itemCount && dragChangeListener != null) {
                    dragChangeListener.onIndexChanged(index);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * The report is skipped if a new touch began after the post.
     */
    final Runnable indexSettledRunnable = new Runnable() {
        @Override
        public void run() {
            if (!dragging) {
                int index = getCurrentIndex();
                if (index >= 0 && index < itemCount) {
                    try {
                        if (dragChangeListener != null) {
                            dragChangeListener.onIndexSettled(index);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    public void setOnChartDragChangeListener(DragChangeListener dragChangeListener) {
        this.dragChangeListener = dragChangeListener;
    }

    public void setTextGapExtra(int textGapExtra) {
        this.textGapExtra = textGapExtra;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * The listener is bound once, with the same two TextViews later passed to fillIndicator on
     * each draw of the current item.
     */
    public void setTextIndicatorListener(TextIndicatorListener textIndicatorListener) {
        this.textIndicatorListener = textIndicatorListener;

        if (textIndicatorListener != null) {
            textIndicatorListener.bindIndicator(
                    this,
                    (TextView) indicatorView.findViewById(R.id.text),
                    (TextView) indicatorView.findViewById(R.id.unit));
        }
    }
}

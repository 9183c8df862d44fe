/*
 * Draws a horizontally scrolling chart of adapter items. Index 0 sits at the center when scrollX
 * is 0, and higher indices lie to the left, so scrolling toward -itemWidth*(count-1) brings them
 * in. onDraw maps each column to an item and strokes a smooth curve for row 0. When the adapter's
 * second range is not 0..0, it also draws a row-1 curve whose region is filled with a clipped
 * background, then labels, points and per-item text or indicator views. Touches go through a
 * GestureDetector into onScroll, onFling and onSingleTapUp; once the Scroller stops with no finger
 * down, computeScroll calls snapToTarget to center the item found nearest the middle during the
 * last draw, and listeners hear when that index changes and when it settles.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.talrizo.core.AppResources;
import com.talrizo.core.util.UiUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The view is its own gesture listener: the GestureDetector built in onTouchEvent calls back into
 * this instance.
 */
public class ChartViewFromEnd2 extends View implements GestureDetector.OnGestureListener {

    /**
     * Both callbacks are posted to the UI thread and receive only indices in [0, itemCount).
     */
    public interface OnDragChangeListener {
        void onIndexChanged(int i);

        void onIndexSettled(int i);
    }

    /**
     * Inflated views of one indicator layout. root has no parent; it is measured, laid out at 0,0
     * and drawn straight onto the chart canvas.
     */
    public static final class IndicatorViews {
        View root;
        public View recordView;
        public TextView textView;
        public TextView unitView;
        public View noRecordView;
    }

    /**
     * onIndicatorInit runs once per level when the listener is set. shouldShowIndicator runs on
     * each draw of the settled current item, and returning true re-measures that indicator's root
     * before drawing.
     */
    public interface TextIndicatorListener {
        void onIndicatorInit(ChartViewFromEnd2 chartView, IndicatorViews indicatorViews, int level);

        boolean shouldShowIndicator(ChartViewFromEnd2 chartView, IndicatorViews indicatorViews, ChartItem item, int itemIndex, int level);
    }

    /**
     * Copied from getWidth and getHeight at the start of every onDraw.
     */
    int viewWidth;
    int viewHeight;

    /**
     * Cached from the adapter in onDraw; isValidIndex and both runnables bound indices by it.
     */
    int itemCount;

    /**
     * Horizontal distance between neighbouring items in px, and also the scroll distance per
     * index.
     */
    int itemWidth;
    /**
     * Drawn height when a range's max is below its min; in the scaled case it is subtracted from
     * the usable row height.
     */
    int itemMinHeight;

    GestureDetector gestureDetector;

    Scroller scroller;
    Drawable backgroundDrawable;

    /**
     * Drawn at every point with radius pointRadius, growing up to scaleFactor times at the center.
     */
    Drawable circleDrawable;
    int pointRadius;

    /**
     * Placeholder adapter that yields 100 random items only in the layout editor and none at
     * runtime, so nothing is drawn until setAdapter is called.
     */
    ChartAdapter adapter = new ChartAdapter() {

        @Override
        public int getCount() {
            return isInEditMode() ? 100 : 0;
        }

        @Override
        public ChartItem createItem(int pos) {
            ChartItem item = new ChartItem();
            item.mainValue = (float) (120 + Math.random() * 5);
            item.value = (float) (30 + Math.random() * 1);
            item.auxValue = (float) (30 + Math.random() * 2);
            item.label = "" + pos;
            return item;
        }
    };

    public ChartAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * fillPath holds the row-0 curve, which is stroked, not filled. linePath holds the row-1
     * curve, later closed into a region. Both are reset on each draw.
     */
    Path fillPath = new Path();
    Path linePath = new Path();
    Paint linePaint = new Paint();

    Paint textPaint = new Paint();
    /**
     * Height of the label band at the bottom; init replaces 40 with 30dp.
     */
    int textHeight = 40;

    /**
     * Label colours are blended by distance from the center, with full activeColor at the center.
     */
    int activeColor = 0xFF9C9DA1;
    int inactiveColor = 0xFF333333;

    Paint whiteLinePaint = new Paint();

    /**
     * top is level 0 (row 0); bottom is level 1 (row 1).
     */
    IndicatorViews topIndicator = new IndicatorViews();
    IndicatorViews bottomIndicator = new IndicatorViews();

    /**
     * Largest point enlargement, reached at the center; also used to keep room for points in
     * getValueY and to offset indicators.
     */
    float scaleFactor = 1.5f;
    /**
     * Vertical gap between the two rows; init replaces 100 with 80dp.
     */
    int chartPadding = 100;

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Index of the item found within half an item width of the center in the last onDraw;
     * targetScrollX is its content x.
     */
    int currentIndex;
    float targetScrollX;

    /**
     * Set at the end of the first onDraw; until then snapToTarget does nothing.
     */
    boolean initialized = false;

    /**
     * Bottom edge of a row, where a zero-height value sits; the second argument is the row, 0 or
     * 1. With levelHeight 335, chartPadding 240 and no padding, row 0 ends at 335 and row 1 at
     * 910.
     */
    public float getLabelY(int level, int itemIndex) {
        return getPaddingTop() + getLevelHeight(level) + (getLevelHeight(level) + chartPadding) * itemIndex;
    }

    /**
     * Space left after the gap, label band and paddings: all of it for one level, half (shift by
     * 1) for two. Example: height 1000, chartPadding 240, textHeight 90 gives 670 or 335.
     */
    public float getLevelHeight(int level) {
        return (viewHeight - chartPadding - textHeight - getPaddingTop() - getPaddingBottom()) >> (level - 1);
    }

    /**
     * Items positioned in the last onDraw, hit-tested by onSingleTapUp. An item can appear twice:
     * once as a column's next item and again as the following column's item.
     */
    List<ChartItem> visibleItems = new LinkedList<ChartItem>();

    /**
     * Top edge of a row: paddingTop plus the heights and gaps of the rows above; row 1 starts at
     * 575 with the numbers above.
     */
    public float getRowY(int level, int itemIndex) {
        return getPaddingTop() + (getLevelHeight(level) + chartPadding) * itemIndex;
    }

    /**
     * Row 0 uses value with range 0, and row 1 uses auxValue with range 1. A row at or past level
     * returns -1000, which is above the view.
     */
    public float getValueY(int level, int itemIndex, ChartItem item) {
        if (itemIndex >= level) {
            return -1000;
        }
        float value = itemIndex == 0 ? item.value : item.auxValue;
        float floor = (getLabelY(level, itemIndex));

        ValueRange statRange = adapter.getRange(itemIndex);

        float h = 0;
        // Equal bounds put the point mid-row; inverted bounds put it itemMinHeight above the
        // floor.
        if (statRange.max == statRange.min) {
            h = (int) getLevelHeight(level) >> 1;
        } else if (statRange.max < statRange.min) {
            h = itemMinHeight;
        } else {
            // example: min is 30, max is 35, value is 33, then per = (33 - 30) / (35 - 30) = 0.6
            float per = (value - statRange.min) / (statRange.max - statRange.min);
            // Continuing with levelHeight 335, itemMinHeight 21, pointRadius 9 and scaleFactor
            // 1.5, the span is 335 - 21 - 13.5 = 300.5 and h = 180.3. At the max value, the
            // enlarged point still ends inside the row.
            h = per * (getLevelHeight(level) - itemMinHeight - pointRadius*Math.max(1,scaleFactor));
        }
        return floor - h;
    }

    
    /**
     * Posted by onDraw when the centered index changes. It re-reads the index when it runs and
     * catches any exception thrown by the listener.
     */
    final Runnable indexChangedRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                int index = getCurrentIndex();
                if (index >= 0 && index < itemCount) {
                    OnDragChangeListener li = ChartViewFromEnd2.this.dragListener;
                    if (li != null) {
                        li.onIndexChanged(index);
                    }
                }
            }catch (Exception e) {
                
            }
        }
    };

    /**
     * Posted by snapToTarget and removed by onDown or by a newly started snap scroll; it reports
     * only while no finger is down.
     */
    final Runnable indexSettledRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isTouching) {
                int index = getCurrentIndex();
                if (index >= 0 && index < itemCount) {
                    try {
                        OnDragChangeListener li = ChartViewFromEnd2.this.dragListener;
                        if (li != null) {
                            li.onIndexSettled(index);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    };

    /**
     * Draws per-item content above (x, y), using the level's text or the inflated indicator view.
     */
    private void drawIndicator(Canvas canvas, ChartItem item, int itemIndex, int level, float x, float y) {
        boolean isCurrent = itemIndex == this.currentIndex;
        // the indicator view is only used for the settled current item; otherwise plain text is drawn
        if ((userScrolled && adapter.getCount() > 1) || !isCurrent || indicatorListener == null) {
            String text = null;
            // Level 0 shows item.text and level 1 shows item.unit; other levels draw nothing.
            if (level == 0) {
                text = item.text;
            } else if (level == 1) {
                text = item.unit;
            }
            String[] lines = text == null ? null : text.split("\n");
            if (lines != null && lines.length > 0) {
                // Lines stack upward from y. The space left in textHeight after textGapExtra and
                // the line heights is split into lines+1 gaps. Example: two 30px lines in 90px
                // give gap 10, with baselines at y-50-descent and y-10-descent.
                float height = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
                float totalHeight = textHeight -textGapExtra - ( lines.length * height);

                float h = totalHeight / (lines.length + 1);
                for (int i = 0; i < lines.length; i++) {
                    float yy = y - (lines.length - i) * h - (lines.length - 1 - i) * height - textPaint.getFontMetrics().descent;
                    canvas.drawText(lines[i], x, yy, textPaint);
                }
            }
        } else {
            // The listener may update the views for this item; returning true re-measures so the
            // centering below uses the current size.
            if (level == 0) {
                if(indicatorListener.shouldShowIndicator(this, topIndicator, item, itemIndex, level)) {
                    measureAndLayout(topIndicator.root);
                }
            } else if (level == 1) {
                if(indicatorListener.shouldShowIndicator(this, bottomIndicator, item, itemIndex, level)) {
                    measureAndLayout(bottomIndicator.root);
                }
            }

            View indicatorView = null;
            if (level == 0) {
                indicatorView = this.topIndicator.root;
            } else if (level == 1) {
                indicatorView = this.bottomIndicator.root;
            }

            // The indicator is drawn even when shouldShowIndicator returned false, just without
            // re-measuring. It is centered on x, with its bottom two enlarged radii above y.
            if (indicatorView != null) {
                canvas.save();
                canvas.translate(x - (indicatorView.getWidth() >> 1), y - indicatorView.getHeight() - pointRadius * scaleFactor * 2);
                indicatorView.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Uses the same line stacking as drawIndicator but anchors it at the view's bottom, so labels
     * fill the textHeight band.
     */
    private void drawTextLines(Canvas canvas, String text, float x) {
        if(text != null) {
            String[] lines = text.split("\n");
            if (lines != null && lines.length > 0) {
                float height = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
                float totalHeight = textHeight - textGapExtra - (lines.length * height);

                float h = totalHeight / (lines.length + 1);
                for (int i = 0; i < lines.length; i++) {
                    float y = viewHeight - (lines.length - i) * h - (lines.length - 1 - i) * height - textPaint.getFontMetrics().descent;
                    canvas.drawText(lines[i], x, y, textPaint);
                }
            }
        }
    }

    /**
     * UNSPECIFIED lets the detached view take its wanted size; it is laid out at the origin
     * because drawing positions it through canvas translation.
     */
    private void measureAndLayout(View rootView) {
        rootView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
    }

    /**
     * True from onDown until a release, cancel, fling or tap; it blocks snapping in computeScroll
     * and the settled callback.
     */
    boolean isTouching = false;
    
    private void snapToTarget() 
    {
        if (initialized) {
            // Offset from the content x at the view center to the target. Example: scrollX -100
            // and width 1080 give center 440; with target 540 this yields 100, scrolling to 0 over
            // 1000 ms.
            int detaX = (int) (targetScrollX - (getScrollX() + (getWidth() >> 1)));
            if (detaX != 0) {
                scroller.startScroll(getScrollX(), 0, detaX, 0, 1000);
                ViewCompat.postInvalidateOnAnimation(this);
                // The settled callback is posted in both branches; removing it first leaves one
                // queued copy.
                removeCallbacks(indexSettledRunnable);
            } else {
                // Once aligned, clearing userScrolled and redrawing lets the centered item switch
                // to its indicator view.
                if (userScrolled) {
                    userScrolled = false;
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            }
            post(indexSettledRunnable);
        }
    }
    
    /**
     * The framework calls this while drawing. When the scroller is idle and no finger is down, it
     * snaps, so a finished fling or tap scroll ends centered on an item.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);

        } else {
            if(!isTouching) {
                snapToTarget();
            }
        }
    }

    TextIndicatorListener indicatorListener;

    OnDragChangeListener dragListener;

    /**
     * Sets up paints, dp-based sizes, drawables, the scroller and both indicator layouts; both
     * constructors call it before any drawing.
     */
    public void init(Context context, AttributeSet attrs) {
        try {
            // A software layer is requested because onDraw uses Canvas.clipPath, which
            // hardware-accelerated canvases on older platform levels do not support. If the call
            // throws, no layer is used.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }catch (Throwable e) {
            setLayerType(LAYER_TYPE_NONE, null);
        }

        itemMinHeight = UiUtil.dp2px(context, 7);
        textHeight = UiUtil.dp2px(context, 30);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(false);
        this.linePaint.setColor(0xFF00AA99);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(UiUtil.dp2px(context, 1));

        this.whiteLinePaint.setAntiAlias(true);
        this.whiteLinePaint.setColor(0xFFFFFFFF);
        this.whiteLinePaint.setStyle(Paint.Style.STROKE);
        this.whiteLinePaint.setStrokeWidth(1);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(UiUtil.dp2px(context, 10));
        textPaint.setAntiAlias(true);

        itemWidth = UiUtil.dp2px(getContext(), 100);

        backgroundDrawable = getResources().getDrawable(isInEditMode() ? AppResources.DrawableRes.chart_fade_red : AppResources.DrawableRes.chart_bg2);

        circleDrawable = getResources().getDrawable(AppResources.DrawableRes.chart_circle_2);
        pointRadius = UiUtil.dp2px(context, 3);
        scroller = new Scroller(context);


        // In the editor, the placeholder adapter is attached so previews show random data.
        if (isInEditMode()) {
            setAdapter(adapter);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        topIndicator.root = inflater.inflate(AppResources.LayoutRes2.chart_text_indicator, null);
        topIndicator.recordView = topIndicator.root.findViewById(AppResources.IdRes.record);
        // textView is looked up inside recordView; the other views are looked up on root.
        topIndicator.textView = (TextView) topIndicator.recordView.findViewById(AppResources.IdRes.text);
        topIndicator.unitView = (TextView) topIndicator.root.findViewById(AppResources.IdRes.unit);
        topIndicator.noRecordView = topIndicator.root.findViewById(AppResources.IdRes.noRecord);

        bottomIndicator.root = inflater.inflate(AppResources.LayoutRes2.chart_text_indicator1, null);
        bottomIndicator.recordView = bottomIndicator.root.findViewById(AppResources.IdRes.record);
        bottomIndicator.textView = (TextView) bottomIndicator.recordView.findViewById(AppResources.IdRes.text);
        bottomIndicator.unitView = (TextView) bottomIndicator.root.findViewById(AppResources.IdRes.unit);
        bottomIndicator.noRecordView = bottomIndicator.root.findViewById(AppResources.IdRes.noRecord);

        chartPadding = UiUtil.dp2px(getContext(), 80);
    }

    /**
     * Stops any running scroll so the finger takes over, and drops a pending settled callback. The
     * parent may still intercept until onScroll claims the gesture; returning true keeps the
     * detector receiving it.
     */
    @Override
    public boolean onDown(MotionEvent ev) {
        isTouching = true;
        scroller.abortAnimation();
        this.removeCallbacks(indexSettledRunnable);
        this.getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }
    /**
     * Set by drags and flings and cleared by snapToTarget once aligned; while set, the current
     * item shows plain text.
     */
    boolean userScrolled = false;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        visibleItems.clear();

        viewWidth = getWidth();
        viewHeight = getHeight();

        itemCount = adapter.getCount();

        // Without items or valid ranges nothing is drawn, and currentIndex and targetScrollX keep
        // their previous values.
        if (!adapter.hasValidRanges() || itemCount == 0) {
            return;
        }

        ValueRange range2 = adapter.getRange(1);

        // A second row exists unless range 1 is exactly 0..0.
        boolean twoLevels = !(range2.min == range2.max && range2.max == 0);

        int levels = twoLevels ? 2 : 1;

        fillPath.reset();
        linePath.reset();

        Float firstItemX = null;
        Float first2ItemX = null;
        Float lastItemX = null;
        int scrollX = getScrollX();
        int mod = (viewWidth >> 1) - scrollX;
        // Screen column of the leftmost item, aligned so items fall on multiples of itemWidth from
        // the center. Example: width 1080, itemWidth 300, scrollX 0 gives -60; columns -60, 240,
        // 540 and 840 map to indices 2, 1, 0 and -1, and the last is out of range.
        int x = -(itemWidth - mod % itemWidth);

        for (int col = x; col <= viewWidth; col+=itemWidth) {
            int itemX = col + scrollX;
            // The index grows to the left: the content x at the center is index 0, and each
            // itemWidth further left adds one.
            int itemIndex = -(itemX - (viewWidth >> 1)) / itemWidth;
            if (isValidIndex(itemIndex)) {
                // With the numbers above, only column 540 lies between 390 and 690.
                boolean currentItem = col > (viewWidth - itemWidth) >> 1 && col < (viewWidth + itemWidth) >> 1;
                if (currentItem) {
                    if (this.currentIndex != itemIndex) {
                        post(indexChangedRunnable);
                    }

                    targetScrollX = itemX;
                    this.currentIndex = itemIndex;
                }

                ChartItem item = adapter.getItem(itemIndex);
                if(item == null) {
                    continue;
                }

                visibleItems.add(item);

                float y1 = getValueY(levels, 0, item);
                float y2 = getValueY(levels, 1, item);

                // screenX holds the content x, not the screen x; onSingleTapUp subtracts the
                // scroll.
                item.screenX = itemX;
                item.screenY = y1;
                item.extra = y2;

                if (item.hidden) {
                    continue;
                }

                // Row 0 starts at the first non-hidden item; row 1 starts at the first item with a
                // positive auxValue.
                if (firstItemX == null) {
                    firstItemX = (float)itemX;
                    fillPath.moveTo(firstItemX, y1);
                }
                if (twoLevels && first2ItemX == null && item.auxValue > 0) {
                    first2ItemX = (float) itemX;
                    linePath.moveTo(first2ItemX, y2);
                }

                // The next item is index-1, one itemWidth to the right. A missing or out-of-range
                // next item, for example past index 0, ends the loop.
                itemIndex--;
                ChartItem nextItem = this.isValidIndex(itemIndex) ? adapter.getItem(itemIndex) : null;
                if(nextItem == null) {
                    break;
                }

                if(nextItem.hidden) {
                    continue;
                }

                lastItemX = (float) (itemX + itemWidth);

                float nextItemX = itemX + itemWidth;
                float y1Next = getValueY(levels, 0, nextItem);
                float y2Next = getValueY(levels, 1, nextItem);

                // Control points at one and two thirds of the span, at the start and end heights,
                // give flat tangents at each point, so segments join smoothly.
                float p1x = itemX + (nextItemX - itemX) / 3f;
                float p1y = y1;

                float p2x = itemX + (nextItemX - itemX) * 2f / 3f;
                float p2y = y1Next;

                fillPath.cubicTo(p1x, p1y, p2x, p2y, nextItemX, y1Next);

                if (twoLevels && first2ItemX != null) {

                    float p2y2 = y2Next;

                    linePath.cubicTo(p1x, y2, p2x, p2y2, nextItemX, y2Next);
                }

                // Recording the next item here gives the rightmost drawn item its positions, since
                // the loop may end before reaching it.
                visibleItems.add(nextItem);
                nextItem.screenX = nextItemX;
                nextItem.screenY = y1Next;
                nextItem.extra = y2Next;
            }
        }

        // Stroked only when at least one segment was added.
        if (firstItemX != null && lastItemX != null) {
            canvas.drawPath(fillPath, linePaint);
        }

        if (twoLevels && first2ItemX != null && lastItemX != null) {
            // The row-1 curve is closed down to its row's bottom edge; once clipped to it, the
            // background fills only the region under the curve.
            float bottomFirstY = getLabelY(levels, 1);

            linePath.lineTo(lastItemX, bottomFirstY);
            linePath.lineTo(first2ItemX, bottomFirstY);
            linePath.close();

            canvas.save();
            canvas.clipPath(linePath);
            canvas.translate(0, getRowY(levels, 1));
            // After translating to the row top, the bounds cover the visible width in content
            // coordinates and one row height.
            backgroundDrawable.setBounds(scrollX, 0 , getWidth() + scrollX, (int) getLabelY(levels, 1) - (int)getRowY(levels, 1));

            backgroundDrawable.draw(canvas);

            canvas.restore();
            canvas.drawPath(linePath, whiteLinePaint);
        }

        // 遍历所有能看到的Item，画文字之类的东西
        {
            // x was not advanced by the first loop, so this pass walks the same columns; breaking
            // out of itemOnDraw moves on to the next column.
            for (; x <= viewWidth; x+=itemWidth) {
                int itemX = x + scrollX;
                int itemIndex = -(itemX - (viewWidth >> 1)) / itemWidth;
                itemOnDraw:{
                    if (!isValidIndex(itemIndex)) {
                        break itemOnDraw;
                    }
                    ChartItem item = adapter.getItem(itemIndex);

                    float yy1 = getValueY(levels, 0, item);
                    float yy2 = getValueY(levels, 1, item);

                    if (item.hidden) {
                        break itemOnDraw;
                    }

                    float delta = (float)x - (viewWidth >> 1);

                    // Distance from the center in item widths, capped at 1. Example: 150px off
                    // with itemWidth 300 gives 0.5, a radius of 1.25 times pointRadius at
                    // scaleFactor 1.5, and colour weight 0.5.
                    float per = Math.abs(delta) > itemWidth ? 1 : Math.abs(delta) / itemWidth;

                    textPaint.setColor(UiUtil.blendColor(this.inactiveColor, this.activeColor, 1 - per));
                    drawTextLines(canvas, item.label, itemX);

                    float pointR = pointRadius * (1 + (1 - per) * (scaleFactor - 1));
                    circleDrawable.setBounds((int) (itemX - pointR), (int) (yy1 - pointR),
                            (int) (itemX + pointR), (int) (yy1 + pointR));
                    circleDrawable.draw(canvas);

                    // Row-1 points and indicators start at first2ItemX, matching where the row-1
                    // curve begins.
                    if (twoLevels && first2ItemX != null && itemX >= first2ItemX) {
                        circleDrawable.setBounds((int) (itemX - pointR), (int) (yy2 - pointR),
                                (int) (itemX + pointR), (int) (yy2 + pointR));
                        circleDrawable.draw(canvas);
                    }

                    drawIndicator(canvas, item, itemIndex, 0, itemX, yy1);
                    if (twoLevels && first2ItemX != null && itemX >= first2ItemX) {
                        drawIndicator(canvas, item, itemIndex, 1, itemX, yy2);
                    }


                }
            }
        }

        // On the first draw, if items exist but no curve started while the view was scrolled away
        // from 0, the scroll returns to 0 so index 0 is centered.
        if(!initialized && adapter.getCount()>0 && fillPath.isEmpty() && linePath.isEmpty() && this.getScrollX()!=0) {
            scrollTo(0, 0);
        }
        initialized = true;
    }


    private boolean isValidIndex(int itemIndex) {
        return itemIndex >= 0 && itemIndex < itemCount;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        userScrolled = true;
        
        // Example: 10 items of 300px give -2700, which centers index 9.
        int scrollLimit = -itemWidth * (adapter.getCount() - 1);
        this.isTouching = false;
        scroller.forceFinished(true);
        // Velocity is negated because content moves opposite the finger; the range is
        // [scrollLimit, 0]. isTouching was cleared so computeScroll snaps when the fling ends.
        scroller.fling(this.getScrollX(), 0, -(int)velocityX, 0, scrollLimit, 0, 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * The indicator roots are re-measured whenever this view is measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measureAndLayout(topIndicator.root);
        measureAndLayout(bottomIndicator.root);
    }

    /**
     * A drag takes the gesture from the parent and clamps the scroll to the same range as onFling.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        userScrolled = true;

        this.getParent().requestDisallowInterceptTouchEvent(true);

        int scrollLimit = -itemWidth * (adapter.getCount() - 1);

        if ((getScrollX() + distanceX) < scrollLimit) {
            scrollTo(scrollLimit, 0);
        } else if ((getScrollX() + distanceX) > 0) {
            scrollTo(0, 0);
        } else {
            scrollBy((int) distanceX, 0);
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Finds the first item positioned in the last draw whose column contains the tap, and scrolls
     * it to the center with the Scroller's default duration; items with screenX or screenY of 0
     * are skipped.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        this.isTouching = false;
        Iterator<ChartItem> it = this.visibleItems.iterator();
        while (it.hasNext()) {
            ChartItem item = it.next();
            if (item.screenX == 0 || item.screenY == 0) {
                continue;
            }
            float itemScreenX = item.screenX - getScrollX();
            if (e.getX() > (itemScreenX - (itemWidth >> 1)) && e.getX() < (itemScreenX + (itemWidth >> 1))) {
                scroller.startScroll(getScrollX(), 0, (int) (item.screenX - (getScrollX() + (getWidth() >> 1))), 0);
                break;
            }
        }
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /**
     * The detector is created on the first event. Events it does not consume, such as a release
     * after a drag too slow to fling, reach the switch, which ends the touch and snaps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), this);
        }
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                this.isTouching = false;
                snapToTarget();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                this.isTouching = false;
                snapToTarget();

                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The view registers as observer and refreshes only for a non-null adapter; a redraw is posted
     * either way.
     */
    public void setAdapter(ChartAdapter adapter) {

        this.adapter = adapter;

        if (adapter != null) {
            adapter.setObserver(this);
            adapter.refresh(true);
        }

        this.postInvalidate();

    }

    /**
     * This and the next setters only assign; the values take effect on the next onDraw.
     */
    public void setChartPadding(int d) {
        this.chartPadding = d;
    }

    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnChartDragChangeListener(OnDragChangeListener onChartDragChangeListener) {
        this.dragListener = onChartDragChangeListener;
    }

    /**
     * Subtracted from textHeight before text lines are spaced, in both text-drawing methods.
     */
    int textGapExtra = 0;

    public void setTextGapExtra(int textGapExtra) {
        this.textGapExtra = textGapExtra;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * Calls onIndicatorInit at once for top (0) and bottom (1), so the host can prepare the views
     * before they are drawn.
     */
    public void setTextIndicatorListener(TextIndicatorListener listener) {
        this.indicatorListener = listener;

        if (listener != null) {
            listener.onIndicatorInit(this, this.topIndicator, 0);
            listener.onIndicatorInit(this, this.bottomIndicator, 1);
        }
    }

    public ChartViewFromEnd2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChartViewFromEnd2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

}

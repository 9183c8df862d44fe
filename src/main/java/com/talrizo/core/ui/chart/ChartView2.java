/*
 * Draws a line chart over a clipped background. setDatas resets and recomputes the value range,
 * then either redraws or, when item spacing is fixed, requests a layout because the width depends
 * on the item count. onDraw places points inside the padding, joins them with straight segments,
 * fills the area below with bgDrawable, strokes the line and can mark the last point with a
 * bitmap. Styled attributes from R.styleable.app choose item width, background, dot bitmap, line
 * color and stroke width.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.R;
import com.talrizo.core.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class ChartView2 extends View {
    /**
     * autoFixMode stretches the points over the view width; staticMode keeps a fixed itemWidth and
     * sizes the view from it.
     */
    enum ChartMode {autoFixMode, staticMode}
    public static interface ChartDrawListener2 {
        void onDrawn(ChartView2 view);
    }

    ChartDrawListener2 listener;
    List<ChartItem> datas = new ArrayList<ChartItem>();
    float viewHeight;
    float viewWidth;
    int itemMinHeight;
    Path clipPath = new Path();
    Path linePath = new Path();
    Paint linePaint = new Paint();
    int pointCount = 11;
    float minValue = Float.MAX_VALUE;
    float maxValue = -Float.MAX_VALUE;
    float itemWidth;

    Bitmap dotBitmap;

    Drawable bgDrawable;
    ChartMode mode = ChartMode.autoFixMode;

    public ChartView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public ChartView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    boolean notified = false;
    float[] pointBuffer = new float[2];


    /**
     * x steps by itemWidth from the left padding; y runs from itemMinHeight above the bottom
     * padding for the minimum value up to the top padding for the maximum. With height 220, both
     * paddings 10 and itemMinHeight 14, the minimum maps to 196 and the maximum to 196 - 186 = 10.
     */
    public void computePoint(int idx, float[] outPoint) {
        ChartItem item = datas.get(idx);
        outPoint[0] = getPaddingLeft() + itemWidth * idx;
        if (maxValue == minValue) {
            outPoint[1] = viewHeight - getPaddingBottom() - itemMinHeight;
        } else {
            outPoint[1] = viewHeight - getPaddingBottom() - itemMinHeight - (viewHeight - getPaddingBottom() - getPaddingTop() - itemMinHeight) * (item.value - minValue) / (maxValue - minValue);
        }
    }

    public void initAttrs(Context context, AttributeSet attrs) {
        itemMinHeight = UiUtil.dp2px(context, 7);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.app);

        // A missing itemWidth reads as 0, which keeps autoFixMode.
        itemWidth = array.getDimension(R.styleable.app_itemWidth, 0);

        int resId = array.getResourceId(R.styleable.app_drawable, R.drawable.chart_bg0);
        bgDrawable = getResources().getDrawable(resId);

        // -1 marks an absent dot attribute, leaving dotBitmap null so no dot is drawn.
        resId = array.getResourceId(R.styleable.app_dotBitmap, -1);
        if(resId != -1){
            dotBitmap = BitmapFactory.decodeResource(getResources(), resId);
        }

        linePaint.setColor(array.getColor(R.styleable.app_lineColor, Color.WHITE));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(array.getDimension(R.styleable.app_stokeWidth, UiUtil.dp2px(getContext(), 1)));

        // Recycled only after every attribute has been read from it.
        array.recycle();

        // a fixed item width keeps the spacing and lets the view grow with the data
        if(itemWidth > 0){
            mode = ChartMode.staticMode;
        }

        if (this.isInEditMode()) {
            List<ChartItem> datas = new ArrayList<ChartItem>();
            for (int i = 0; i < 11; i++) {
                ChartItem item = new ChartItem();
                item.mainValue = (float) (120 + Math.random() * 5);
                item.value = (float) (30 + Math.random() * 1);
                datas.add(item);
            }
            setDatas(datas);
        }
    }

    public List<ChartItem> getDatas() {
        return datas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // After the loop, x and y hold the last point, which the dot bitmap is centred on.
        float x = 0, y = 0;
        if (datas.size() < 2 || pointCount < 2 || maxValue < 0) return;

        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();

        // In staticMode itemWidth keeps its attribute value and onMeasure sizes the view to it.
        if(mode == ChartMode.autoFixMode){
            // With width 320, paddings 10 each and 11 points, each gap is 300 / 10 = 30 px.
            this.itemWidth = (viewWidth - getPaddingLeft()-getPaddingRight()) / (pointCount - 1);
        }

        linePaint.setAntiAlias(true);
        linePaint.setDither(false);

        clipPath.reset();
        linePath.reset();
        for (int i = 0; i < datas.size(); i++) {
            computePoint(i, pointBuffer);
            final float currentX = pointBuffer[0];
            final float currentY = pointBuffer[1];
            ChartItem item = datas.get(i);
            item.screenX = currentX;
            item.screenY = currentY;
            if(i >= datas.size() - 1){
                break;
            }

            computePoint(i + 1, pointBuffer);

            x = pointBuffer[0];
            y = pointBuffer[1];

            if(i == 0){
                clipPath.moveTo(currentX, currentY);
                linePath.moveTo(currentX, currentY);
            }
            clipPath.lineTo(x,y);
            linePath.lineTo(x, y);
        }

        // Closes the area down to the bottom padding below the last and first points; linePath
        // stays open so only the line itself is stroked.
        computePoint(datas.size() - 1, pointBuffer);
        clipPath.lineTo(pointBuffer[0], viewHeight - getPaddingBottom());

        computePoint(0, pointBuffer);
        clipPath.lineTo(pointBuffer[0], viewHeight - getPaddingBottom());

        clipPath.close();

        canvas.save();
        canvas.clipPath(clipPath);
        bgDrawable.setBounds(0, 0, getWidth(), getHeight());
        bgDrawable.draw(canvas);

        canvas.restore();

        if(linePaint != null){
            canvas.drawPath(linePath, linePaint);
        }

        // the dot marks the last point of the line
        if(dotBitmap != null){
            // Shifting by half the bitmap size with >> 1 centres it on the point.
            canvas.drawBitmap(dotBitmap,x-(dotBitmap.getWidth()>>1),y-(dotBitmap.getHeight()>>1),null);
        }

        if (!notified && listener != null) listener.onDrawn(this);
        notified = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unconstrained or AT_MOST width becomes an exact width that fits every gap: 5 items
        // with itemWidth 40 and paddings 10 give 10 + ceil(160) + 10 = 180. Fewer than two items
        // give just the padding, and the suggested minimum width is a lower bound.
        if(mode == ChartMode.staticMode){
            if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY){
                final int width = Math.max(getSuggestedMinimumWidth(), (datas.size() > 1) ? (getPaddingLeft() + (int)Math.ceil((datas.size()-1) * itemWidth)+getPaddingRight()) :(getPaddingLeft() + getPaddingRight()));
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public void setDatas(List<ChartItem> values) {
        this.datas.clear();
        // The range is reset before scanning, so it reflects only the new items.
        this.minValue = Float.MAX_VALUE;
        this.maxValue = -Float.MAX_VALUE;
        if (values != null) {
            for (ChartItem v : values) {
                this.datas.add(v);
                this.minValue = Math.min(v.value, this.minValue);
                this.maxValue = Math.max(v.value, this.maxValue);
            }
        }
        this.pointCount = values == null ? 0 : values.size();
        notified = false;
        // In staticMode the measured width changes with the item count, so a layout pass is needed
        // rather than just a redraw.
        if(mode == ChartMode.autoFixMode){
            this.postInvalidate();
        }else{
            this.requestLayout();
        }
    }

    public void setItemMinHeight(int itemMinHeight) {
        this.itemMinHeight = itemMinHeight;
    }

    public void setListener(ChartDrawListener2 listener) {
        this.listener = listener;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

}

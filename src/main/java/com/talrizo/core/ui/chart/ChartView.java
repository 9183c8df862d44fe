/*
 * Draws a filled area chart of ChartItem values. setDatas copies the items, widens minValue and
 * maxValue to cover them, sets pointCount to the item count and posts a redraw. onDraw spreads the
 * points across the full width, joins them with cubic curves, closes the shape down to the bottom
 * edge and paints bgDrawable clipped to it. Each point's screen position is written back into its
 * ChartItem, and the listener is called after the first complete draw following each setDatas.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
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

public class ChartView extends View {

    public static interface ChartDrawListener {
    	void onDrawn(ChartView view);
    }

    ChartDrawListener listener;
    List<ChartItem> datas = new ArrayList<ChartItem>();
    float viewHeight;
    float viewWidth;
    int itemMinHeight;
    Path linePath = new Path();
    Paint fillPaint = new Paint(); 
    Paint textPaint = new Paint(); 
    int pointCount = 11;
    float minValue = Float.MAX_VALUE;
    float maxValue = -Float.MAX_VALUE;
    float itemWidth;
    Drawable bgDrawable;
    Paint markPaint;

    public ChartView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	initAttrs(context, attrs);
    }
    
    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
    	super(context, attrs, defStyleAttr);
    	initAttrs(context, attrs);
    }
    
    boolean notified = false;
    float[] pointBuffer = new float[2];

    
    /**
     * x is idx gaps from the left edge; y scales value linearly so minValue lands itemMinHeight
     * above the bottom and maxValue at the top. With viewHeight 200, itemMinHeight 14 and values
     * 30 to 31, a value of 30.5 gives y = 186 - 186 * 0.5 = 93. viewHeight and itemWidth must
     * already be set by onDraw.
     */
    public void computePoint(int idx, float[] outPoint) {
    	ChartItem item = datas.get(idx);
    	outPoint[0] = itemWidth * idx;
    	// When all values are equal the scale has no span, so every point sits on the baseline
    	// instead of dividing by zero.
    	if (maxValue == minValue) {
    		outPoint[1] = viewHeight - itemMinHeight;
    	} else {
    		outPoint[1] = viewHeight - itemMinHeight - (viewHeight - itemMinHeight) * (item.value - minValue) / (maxValue - minValue);
    	}
    }
    
    public void initAttrs(Context context, AttributeSet attrs) {
    	itemMinHeight = UiUtil.dp2px(context, 7);
    	fillPaint.setColor(Color.WHITE);
    	fillPaint.setStyle(Paint.Style.FILL);
    	textPaint.setColor(Color.BLACK);
    	textPaint.setTextAlign(Paint.Align.CENTER);
    	textPaint.setTextSize(UiUtil.dp2px(this.getContext(), 16));
    	
    	markPaint = new Paint();
    	markPaint.setColor(Color.BLUE);
    	
    	bgDrawable = getResources().getDrawable(R.drawable.chart_bg0);
    	
    	// In the layout editor the chart gets 11 random items so it has something to render.
    	if (this.isInEditMode()) {
    		List<ChartItem> datas = new ArrayList<ChartItem>();
    		for(int i = 0; i < 11; i++) {
    			ChartItem item = new ChartItem();
    			item.mainValue = (float) (120 + Math.random() * 5);
    			item.value = (float) (30 + Math.random() * 1);
    			datas.add(item);
    		}
    		setDatas(datas);
    	}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	canvas.drawColor(Color.WHITE);

    	// Needs at least two items and two points; a negative maxValue also skips drawing, leaving
    	// only the white background.
    	if(datas.size() < 2 || pointCount < 2 || maxValue < 0) return;

    	this.viewWidth = this.getWidth();
    	this.viewHeight = this.getHeight();
    	
    	// pointCount - 1 gaps span the width, so the last point lands on the right edge; 11 points
    	// on 500 px give 50 px gaps.
    	this.itemWidth = viewWidth / (pointCount - 1);
    	
    	fillPaint.reset();
    	fillPaint.setAntiAlias(true);
    	fillPaint.setDither(false);
    	
    	linePath.reset();
    	
    	for (int i = 0; i < datas.size(); i++) {
    		computePoint(i, pointBuffer);
    		float currentX = pointBuffer[0];
    		float currentY = pointBuffer[1];
    		
    		ChartItem item = datas.get(i);
    		item.screenX = currentX;
    		item.screenY = currentY;
    		// The last point has no successor, so it only records its screen position.
    		if (i >= datas.size() - 1) {
    			break;
    		}
    		
    		computePoint(i + 1, pointBuffer);
    		float nextX = pointBuffer[0];
    		float nextY = pointBuffer[1];
    		
    		// control points at a third and two thirds of the segment
    		float x1 = currentX + (nextX - currentX) / 3;
    		float x2 = currentX + (nextX - currentX) * 2 / 3;
    		
    		if (i == 0) {
    			linePath.moveTo(currentX, currentY);
    		}
    		// Each control point shares y with its end point, so every point has a flat tangent
    		// and segments join smoothly.
    		linePath.cubicTo(x1, currentY, x2, nextY, nextX, nextY);
    	}
    	
    	// Dropping from the last and first points to the bottom edge turns the curve into a closed
    	// area for clipping.
    	computePoint(datas.size() - 1, pointBuffer);
    	linePath.lineTo(pointBuffer[0], viewHeight);
    	computePoint(0, pointBuffer);
    	linePath.lineTo(pointBuffer[0], viewHeight);
    	linePath.close();

    	canvas.save();
        canvas.clipPath(linePath);
        bgDrawable.setBounds(0, 0, getWidth(), getHeight());
        bgDrawable.draw(canvas);
        
        canvas.restore();
        
        // notified limits the listener to one call per setDatas rather than one per redraw.
        if (!notified && listener != null) listener.onDrawn(this);
    	notified = true;
    }

	public void setBgDrawable(Drawable bgDrawable) {
		this.bgDrawable = bgDrawable;
	}

	public void setDatas(List<ChartItem> values) {
    	this.datas.clear();
    	if (values != null) {
    		for (ChartItem v : values) {
	    		this.datas.add(v);
	    		this.minValue = Math.min(v.value, this.minValue);
	    		this.maxValue = Math.max(v.value, this.maxValue);
	    	}
    	}
    	this.pointCount = values == null ? 0 : values.size();
    	notified = false;
    	this.postInvalidate();
    }

	public void setItemMinHeight(int itemMinHeight) {
		this.itemMinHeight = itemMinHeight;
	}

	public void setListener(ChartDrawListener listener) {
		this.listener = listener;
	}

	public void setPointCount(int pointCount) {
		this.pointCount = pointCount;
	}

}

/*
 * Draws a horizontal bar split into steps whose widths follow the values passed to setStepMax. A
 * divider is drawn between each pair of adjacent steps, and a fill runs from the left. The fill
 * covers every step before currentStep plus extraProgress, capped at the sum of all steps. Colors
 * and divider width come from XML attributes through the same setters used at runtime.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.AppResources;
import com.talrizo.core.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiStepProgressBar extends View {

	public MultiStepProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readAttributes(context, attrs);
	}

	public MultiStepProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(context, attrs);
	}
	
	public void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.app);
			
			this.setProgressColor(a.getColor(AppResources.Styleable.app_multiStepProgressColor, 0xFFEFC94C));
			
			this.setDividerColor(a.getColor(AppResources.Styleable.app_multiStepDividerColor, 0xFF696A6D));
			this.setDividerWidth((int)a.getDimension(AppResources.Styleable.app_multiStepDividerWidth, UiUtil.dp2px(context, 1)));
			
			a.recycle();
		}
	}
	
	/**
	 * Relative weights of the steps; total holds their sum and is recomputed only by setStepMax.
	 */
	List<Long> stepValues = new ArrayList<Long>();
	int currentStep;
	long extraProgress;
	
	float total;
	
	int dividerWidth = 1;
	Paint dividerPaint = new Paint();
	
	Paint progressPaint = new Paint();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int totalWidth = getWidth();
		int p1 = 0;
		int p2 = 0;
		// Half the divider width, so each divider is centred on its boundary; width 4 spans x-2 to
		// x+2.
		int hw = dividerWidth >> 1;
		for(int i = 0; i<stepValues.size(); i++) {
			long w = stepValues.get(i);
			p1 += w;
			if(i < currentStep) {
				p2 += w;
			}
			if(i!=stepValues.size()-1) {
				// Boundary after step i as a fraction of total; for example, steps 1, 2, 1 on a
				// 400-pixel view put dividers at 100 and 300.
				int dividerX = (int)((p1 / total) * totalWidth);
				canvas.drawRect(dividerX-hw, 0, dividerX+hw, this.getHeight(), dividerPaint);
			}
		}
		// Caps the fill at total; with steps 1, 2, 1, currentStep 2 and extraProgress 0, p2 is 3
		// and the fill ends at 300 pixels.
		int w = (int)Math.min((int)(p2+extraProgress), total);
		canvas.drawRect(0, 0, w / total * totalWidth, this.getHeight(), progressPaint);
		
	}
	
	public void setDividerColor(int dividerColor) {
		dividerPaint.setColor(dividerColor);
		
		this.postInvalidate();
	}
	
	public void setDividerWidth(int dividerWidth) {
		this.dividerWidth = dividerWidth;
		
		this.postInvalidate();
	}
	
	
	public void setProgressColor(int progressColor) {
		progressPaint.setColor(progressColor);
		
		this.postInvalidate();
	}
	
	public void setStepMax(List<Long> values) {
		// Copies the values so later changes to the caller's list do not affect the bar; null
		// leaves no steps.
		stepValues.clear();
		if(values!=null)
			stepValues.addAll(values);
		total = 0;
		for(long v : stepValues) {
			total+=v;
		}
		this.postInvalidate();
	}

}

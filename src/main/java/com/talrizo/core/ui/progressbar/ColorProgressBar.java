/*
 * Fills a left-aligned rectangle in one color, with a width proportional to percent out of 100.
 * The starting percent and the color come from XML attributes, and a default color is given
 * inline. setColor and setPercent update them and redraw.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.AppResources;

/**
 * 百分比进度条
 *
 */

public class ColorProgressBar extends View {
	
	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readAttributes(attrs);
	}

	public ColorProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(attrs);
	}
	
	Paint paint = new Paint();
	float percent;
	
	Rect clipRect = new Rect();
	
	/**
	 * 读取Xml属性，并读取进 度条的percent
	 */
	private void readAttributes(AttributeSet attrs) {
		// 读取xml
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app, 0, 0);
			try {
				this.percent = a.getInt(AppResources.Styleable.app_percent, 0);
				paint.setColor(a.getColor(AppResources.Styleable.app_foreground, 0xFF00FF00));
			} catch (Exception e) {
			}
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		
		// Float division keeps fractions until the final cast; for example, width 250 and percent
		// 33.3 give 83 pixels.
		clipRect.set(0, 0, (int)((width * percent) / 100f), height);
		
		canvas.drawRect(clipRect, paint);
		
		
	}

	public void setColor(int color) {
		paint.setColor(color);

		this.invalidate();
	}
	public void setPercent(float percent) {
		// Clamped to 0..100 so the fill never runs past the view's width.
		this.percent = Math.max(0, Math.min(percent, 100));
		
		this.invalidate();
	}

}

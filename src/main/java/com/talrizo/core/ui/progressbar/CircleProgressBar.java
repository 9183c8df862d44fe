/*
 * Draws progress as an arc that starts at the top and sweeps by progress/max of a full turn,
 * inside the largest circle that fits the view less the stroke width. Color, stroke width,
 * stroke-or-fill style, whether the arc closes through the centre, and the starting max and
 * progress all come from XML attributes. setProgress and setProgressColor change state and redraw.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talrizo.core.AppResources;

public class CircleProgressBar extends View {

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		readAttributes(context, attrs);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		readAttributes(context, attrs);
	}
	
	RectF arcBounds = new RectF();
	Paint paint = new Paint();
	private boolean useCenter;

	void readAttributes(Context context, AttributeSet attrs) {
		// 读取xml
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.app);
			max = a.getFloat(AppResources.Styleable.app_max, 100f);
			progress = a.getFloat(AppResources.Styleable.app_progress,0f);
			paint.setStrokeWidth(a.getDimensionPixelSize(AppResources.Styleable.app_stokeWidth, 2));
			paint.setColor(a.getColor(AppResources.Styleable.app_progressColor, Color.BLACK));
			paint.setAntiAlias(true);
			paint.setDither(true);
			// Style value 1 draws only the outline; any other value fills the shape.
			paint.setStyle(a.getInt(AppResources.Styleable.app_progressStyle, 1)==1?Paint.Style.STROKE:Paint.Style.FILL);
			useCenter = a.getBoolean(AppResources.Styleable.app_useCenter, false);
			a.recycle();
		}
	}

	private float progress;
	private float max = 100f;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A max of zero or below leaves the sweep undefined, so nothing is drawn.
		if(max<=0) {
			return ;
		}
		// Subtracting the stroke width keeps a thick outline inside the view; for example, a
		// 100x80 view with stroke 4 gives diameter 75 and radius 37 around centre (50, 40).
		int diameter = (int)(Math.min(getWidth(), getHeight() ) - paint.getStrokeWidth() - 1);
		int r = diameter>>1;
		int left = getWidth()>>1;
		int top = getHeight()>>1;
		arcBounds.left = left-r;
		arcBounds.right = left+r;
		arcBounds.top = top - r;
		arcBounds.bottom = top + r;

		Log.v("jdoe", "onDraw : progress:" + progress);
		// An angle of -90 starts at twelve o'clock; progress 25 of max 100 sweeps 90 degrees
		// clockwise to three o'clock.
		canvas.drawArc(arcBounds, -90, (progress/max * 360), useCenter, paint);
	}
	
	
	public void setProgress(float progress) {
		this.progress = progress;

		Log.v("jdoe", "progress:" + progress);

		invalidate();
	}
	
	public void setProgressColor(int color) {
		paint.setColor(color);
		
		invalidate();
	}

}

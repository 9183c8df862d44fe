/*
 * Draws a horizontally scrollable chart fed by a ChartAdapter: item 0 sits at the centre when
 * scrollX is 0 and higher indexes lie further left, so scrollX runs from 0 down to -itemWidth *
 * (itemCount - 1). Touches go through a GestureDetector to drag, fling or tap, and when motion
 * stops settle scrolls the current item to the centre. onDraw draws only the visible slots, tracks
 * the centred one as currentIndex and reports changes and settling to a ChartDragListener through
 * posted runnables. Dots grow and labels change color as they near the centre.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.talrizo.core.R;
import com.talrizo.core.util.UiUtil;

import java.util.LinkedList;
import java.util.List;

public class ChartViewFromEnd extends View implements GestureDetector.OnGestureListener {

	public static interface ChartDragListener {
		void onIndexChanged(int newIndex);
		
		void onIndexSettled(int newIndex);
	}

	ChartDragListener listener;

	/**
	 * Items drawn by the last onDraw, rebuilt every frame; onSingleTapUp hit-tests against them.
	 */
	List<ChartItem> items = new LinkedList<ChartItem>();

	int viewHeight;
	int viewWidth;
	int itemMinHeight;
	int dotRadius;
	Path linePath = new Path();

	Paint linePaint;

	Paint textPaint;

	int itemWidth;

	Drawable bgDrawable;

	Drawable circleDrawable;

	Drawable centerDrawable;

	/**
	 * Placeholder adapter: 100 random items in the layout editor and none otherwise, so nothing is
	 * charted until setAdapter.
	 */
	ChartAdapter adapter = new ChartAdapter() {

		@Override
		public int getCount() {
			return isInEditMode() ? 100 : 0;
		}

		@Override
		public ChartItem createItem(int idx) {
			ChartItem item = new ChartItem();
			item.mainValue = (float) (120 + Math.random() * 5);
			item.value = (float) (30 + Math.random() * 1);
			item.label = "" + idx;
			return item;
		}
	};

	GestureDetector gestureDetector;

	int startColor = 0xFF9C9DA1;
	int endColor = 0xFF333333;
	int textHeight = 40;
	float zoomFactor = 1.5f;

	int itemCount;
	int currentIndex;

	float currentX;
	
	int textGapExtra = 0;

	Scroller scroller;

	boolean dragging = false;
	
	/**
	 * settle does nothing until onDraw has run, since currentX is only known after a draw.
	 */
	boolean drawn = false;
	
	boolean showCenter = true;

	public ChartViewFromEnd(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	public ChartViewFromEnd(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs);
	}

	// scrolls the current item to the center of the view
	private void settle() {
		if(!drawn) return;
		// target is the content x at the middle of the visible area; with currentX -150, scrollX
		// -200 and width 300, x = -150 - (-50) = -100.
		final int target = getScrollX() + (getWidth()>>1);
		int x = (int)(currentX - target);
		
		if(x != 0) {
			scroller.startScroll(getScrollX(), 0, x, 0, 1000);
			ViewCompat.postInvalidateOnAnimation(this);
			removeCallbacks(indexSettledTask);
			
		}
		
		// The settled report is posted even when a scroll starts, since the item being centred is
		// already currentIndex.
		post(indexSettledTask);
	}
	
	/**
	 * Stacks the newline-separated lines in the bottom band of height textHeight - textGapExtra
	 * with equal gaps above, between and below. Two 20 px lines in a 60 px band give gap = (60 -
	 * 40) / 3, about 6.7, so the last line's descent sits one gap above the bottom.
	 */
	private void drawLabel(Canvas canvas, String label, float x) {
		if(label == null) return;
		String parts[] = label.split("\n");
		if(parts == null || parts.length <= 0) return;
		float height = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
		final int extra = textHeight - textGapExtra;
		float gap = (extra - (height * parts.length))/(parts.length+1);
		for(int i = 0; i < parts.length; i++) {
			float y = viewHeight - (parts.length - i) * gap - (parts.length-1-i) * height - textPaint.getFontMetrics().descent;
			canvas.drawText(parts[i], x, y, textPaint);
		}
	}

	/**
	 * Maps value into adapter.getRange(0): the minimum lands itemMinHeight above the label band
	 * and the maximum dotRadius * max(1, zoomFactor) below the top, so the enlarged centre dot
	 * still fits. With height 200, textHeight 60, itemMinHeight 14, dotRadius 6 and zoom 1.5,
	 * values map from 126 up to 9; an empty or inverted range puts every point at 126.
	 */
	public float computeY(ChartItem item) {
		ValueRange range = adapter.getRange(0);

		if (range.max <= range.min) {
			return viewHeight - textHeight - itemMinHeight;
		} else {
			float scaled = viewHeight - textHeight - itemMinHeight - (viewHeight - textHeight - itemMinHeight - dotRadius * Math.max(1, zoomFactor))
					* (item.value - range.min) / (range.max - range.min);
			return scaled;
		}
	}

	private boolean isValidIndex(int idx) {
		return idx >= 0 && idx < itemCount;
	}

	public void initAttrs(Context context, AttributeSet attrs) {
		// Requests a software layer, falling back to no layer if that call throws.
		try {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Throwable t) {
			this.setLayerType(View.LAYER_TYPE_NONE, null);
		}

		itemMinHeight = UiUtil.dp2px(context, 7);
		textHeight = UiUtil.dp2px(context, 30);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1f);

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(UiUtil.dp2px(context, 10));
		textPaint.setAntiAlias(true);

		itemWidth = UiUtil.dp2px(this.getContext(), 100);

		bgDrawable = getResources().getDrawable(isInEditMode() ? R.drawable.chart_fade_red : R.drawable.chart_bg0);

		circleDrawable = getResources().getDrawable(R.drawable.chart_circle);

		centerDrawable = getResources().getDrawable(isInEditMode() ? R.drawable.chart_center_tint_color0 : R.drawable.chart_center_tint0);

		dotRadius = UiUtil.dp2px(context, 3);

		scroller = new Scroller(context);

		if (this.isInEditMode()) {
			this.setAdapter(adapter);
		}
	}

	@Override
	public void computeScroll() {

		// While the scroller runs, each frame moves to its position and asks for another frame;
		// once it stops and no finger is down, settle centres the current item.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			ViewCompat.postInvalidateOnAnimation(this);
		} else if (!dragging) {
			settle();
		}
	}

	public ChartAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch stops any scroll, cancels a pending settled report and lets the parent
		// intercept until onScroll claims the gesture.
		dragging = true;
		scroller.abortAnimation();
		this.removeCallbacks(indexSettledTask);
		getParent().requestDisallowInterceptTouchEvent(false);

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = 0, y = 0;

		items.clear();

		canvas.drawColor(Color.WHITE);

		this.viewWidth = this.getWidth();
		this.viewHeight = this.getHeight();

		itemCount = adapter == null ? 0 : adapter.getCount();

		if (itemCount == 0 || !adapter.hasValidRanges()) {
			return;
		}

		linePath.reset();

		Float leftScreenX = null;
		Float rightScreenX = null;

		int scrollX = this.getScrollX();

		// skipX is the screen x, at or left of 0, of the first slot aligned with item positions.
		// With width 300, itemWidth 100 and scrollX 0, 150 % 100 = 50, so skipX = -50 and slots at
		// -50, 50, 150, 250 map to indexes 2, 1, 0, -1.
		int skipX = -(itemWidth - ((viewWidth >> 1) - scrollX) % itemWidth);

		// index 0 sits at the center and grows towards the left
		for (int i = skipX; i <= viewWidth; i += itemWidth) {

			int absX = i + scrollX;
			int idx = -(absX - (viewWidth >> 1)) / itemWidth;

			if (!isValidIndex(idx)) {
				continue;
			}

			// The slot lying strictly within half an itemWidth of the centre becomes currentIndex;
			// a change posts indexChangedTask, which reads the index after it is stored here.
			if (i > (viewWidth - itemWidth) >> 1 && i < (viewWidth + itemWidth) >> 1) {
				if (currentIndex != idx) {
					this.post(indexChangedTask);
				}
				this.currentX = absX;
				this.currentIndex = idx;
			}

			ChartItem item = adapter.getItem(idx);
			if (item == null) {
				continue;
			}

			items.add(item);

			x = absX;
			y = computeY(item);

			item.screenX = x;
			item.screenY = y;

			if (!item.hidden) {
				if (leftScreenX == null) {
					leftScreenX = x;
					linePath.moveTo(x, y);
				}

				// Each segment runs rightwards to item idx - 1; a null next item, as for index 0,
				// ends the loop.
				ChartItem nextItem = isValidIndex(idx - 1) ? adapter.getItem(idx - 1) : null;
				if (nextItem == null) {
					break;
				}

				if (!nextItem.hidden) {

					// rightScreenX is the end of the latest segment, so the closing edges span
					// from the first to the last drawn point.
					rightScreenX = x + itemWidth;
					final float nextX = absX + itemWidth;
					final float nextY = computeY(nextItem);

					float x1 = x + (nextX - x) / 3;
					float x2 = x + (nextX - x) * 2 / 3;

					float y1 = y;
					float y2 = nextY;

					linePath.cubicTo(x1, y1, x2, y2, nextX, nextY);
					items.add(nextItem);
					nextItem.screenX = nextX;
					nextItem.screenY = nextY;
				}
			}
		}

		// The area is closed down to the top of the label band only when at least one segment was
		// drawn; bgDrawable is bounded to the visible area in content coordinates.
		if (leftScreenX != null && rightScreenX != null) {
			linePath.lineTo(rightScreenX, viewHeight - textHeight);
			linePath.lineTo(leftScreenX, viewHeight - textHeight);
			linePath.close();

			canvas.save();
			canvas.clipPath(linePath);

			int left = scrollX;
			int right = scrollX + getWidth();
			bgDrawable.setBounds(left, 0, right, getHeight());
			bgDrawable.draw(canvas);

			canvas.restore();

			canvas.drawPath(linePath, linePaint);
		}
		
		// The centre highlight spans one itemWidth around the middle of the visible area, above
		// the label band.
		if(showCenter && centerDrawable != null) {
			
			int left = ((viewWidth - itemWidth) >> 1) + scrollX;
			int right = ((viewWidth + itemWidth) >> 1) + scrollX;
			
			centerDrawable.setBounds(left, 0, right, viewHeight - textHeight);
			centerDrawable.draw(canvas);
		}

		for (int i = skipX; i <= viewWidth; i += itemWidth) {

			int absX = i + scrollX;
			int idx = -(absX - (viewWidth >> 1)) / itemWidth;

			if (!isValidIndex(idx)) {
				continue;
			}

			ChartItem item = adapter.getItem(idx);

			x = absX;
			y = computeY(item);

			if (!item.hidden) {

				float radius = dotRadius;
				// r is 1 at the centre and falls linearly to 0 one itemWidth away, growing the
				// radius from dotRadius to dotRadius * zoomFactor; 50 px off centre with itemWidth
				// 100 gives r = 0.5 and, at zoom 1.5, 1.25 * dotRadius.
				float intersection = (float) i - (viewWidth >> 1);
				if (Math.abs(intersection) > itemWidth) {
					intersection = 1f;
				} else {
					intersection = Math.abs(intersection) / itemWidth;
				}
				float r =  1 - intersection;

				radius = radius * (1 + r * (zoomFactor - 1));

				circleDrawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
				circleDrawable.draw(canvas);

				// The label color is blended between endColor and startColor by the same r.
				textPaint.setColor(UiUtil.blendColor(endColor, startColor, r));
				drawLabel(canvas, item.label, x);
			}
		}
		
		drawn = true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// The most negative scrollX centres the last index; the fling is bounded to scrollXMax
		// through 0, and velocity is negated because content moves opposite the finger.
		final int scrollXMax = -itemWidth * (itemCount - 1);
		dragging = false;

		scroller.forceFinished(true);
		scroller.fling(getScrollX(), 0, -(int) velocityX, 0, scrollXMax, 0, 0, 0);

		ViewCompat.postInvalidateOnAnimation(this);

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		float deltaX = distanceX;
		// Once a drag moves, the parent is kept from intercepting the horizontal gesture.
		getParent().requestDisallowInterceptTouchEvent(true);

		final int scrollXMax = -itemWidth * (itemCount - 1);
		final int scrollXMin = 0;

		if (getScrollX() + deltaX < scrollXMax) {
			scrollTo(scrollXMax, 0);
		} else if (getScrollX() + deltaX > scrollXMin) {
			scrollTo(scrollXMin, 0);
		} else {
			scrollBy((int) deltaX, 0);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		dragging = false;
		// Scrolls to the centre the item whose slot, one itemWidth wide, contains the tap; items
		// with a screenX or screenY of 0 are skipped.
		for (ChartItem item : items) {
			if (item.screenX != 0 && item.screenY != 0) {

				float x = item.screenX - getScrollX();
				float y = item.screenY - getScrollY();

				if (e.getX() > x - (itemWidth >> 1) && e.getX() < x + (itemWidth >> 1)) {
					scroller.startScroll(getScrollX(), 0, (int) (item.screenX - (getScrollX() + (getWidth() >> 1))), 0);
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

		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		// Events the detector does not consume still end the drag on release or cancel and centre
		// the current item.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			settle();
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			settle();
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Registers this view with the adapter as its observer and redraws; a null adapter makes
	 * onDraw draw only the white background.
	 */
	public void setAdapter(ChartAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter != null) {
			adapter.setObserver(this);
		}
		this.postInvalidate();
	}

	public void setItemMinHeight(int itemMinHeight) {
		this.itemMinHeight = itemMinHeight;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setOnChartDragChangeListener(ChartDragListener listener) {
		this.listener = listener;
	}

	/**
	 * Posted from onDraw; reads currentIndex when it runs, ignores out-of-range values and drops
	 * any exception from the listener.
	 */
	final Runnable indexChangedTask = new Runnable() {

		@Override
		public void run() {
			try {
				int currentIndex = getCurrentIndex();
				if (currentIndex < 0 || currentIndex >= itemCount) return;
				
				if (listener != null) {
					listener.onIndexChanged(currentIndex);
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Reports the settled index only when no finger is down; settle reposts it and onDown cancels
	 * it.
	 */
	final Runnable indexSettledTask = new Runnable() {

		@Override
		public void run() {
			if(!dragging) {
				int currentIndex = getCurrentIndex();
				if (currentIndex < 0 || currentIndex >= itemCount) return;
				try {
						if (listener != null) {
							listener.onIndexSettled(currentIndex);
						}
				} catch (Exception e) {
				}
			}
		}
	};
	
	public void setTextHeight(int textHeight) {
		this.textHeight = textHeight;
	}
	
	public void setTextGapExtra(int extra) {
		this.textGapExtra = extra;
	}
}

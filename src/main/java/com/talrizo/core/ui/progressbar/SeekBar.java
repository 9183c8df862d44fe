/*
 * Draws a horizontal seek bar made of a background track, a fill up to progress out of 100, and an
 * optional thumb bitmap centred on the fill's end. The track is inset by half the thumb width on
 * each side so the thumb stays inside the view. A drag starts only when the press lands within 10
 * dp of the thumb's last drawn bounds. It then moves progress by the horizontal distance dragged
 * and reports each change to the listener in a posted task.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talrizo.core.AppResources;
import com.talrizo.core.util.UiUtil;

public class SeekBar extends View {

	public interface OnProgressChangeListener {
		void onProgressChanged(float progress);
	}

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		readAttributes(context, attrs);
	}

	public SeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(context, attrs);
	}

	Paint progressPaint = new Paint();
	Paint bgPaint = new Paint();

	int progressHeight;

	float progress;

	private void readAttributes(Context context, AttributeSet attrs) {
		bgPaint.setStyle(Paint.Style.FILL);
		progressPaint.setStyle(Paint.Style.FILL);
		// 读取xml
		if (attrs != null) {
			if (attrs != null) {
				TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app, 0, 0);

				// -1 means no thumb attribute was set; only bitmap drawables become the thumb, so
				// any other drawable leaves it null.
				int thumbId = a.getResourceId(AppResources.Styleable.app_seekBarThumb, -1);
				if (thumbId != -1) {
					Drawable dd = context.getResources().getDrawable(thumbId);
					if (dd instanceof BitmapDrawable) {
						setThumb(((BitmapDrawable) dd).getBitmap());
					}
				}

				int height = (int) a.getDimension(AppResources.Styleable.app_seekBarProgressHeight,
						UiUtil.dp2px(getContext(), 2));
				setProgressHeight(height);

				setProgressBgColor(a.getColor(AppResources.Styleable.app_seekBarColor, 0xFFEBEBEC));
				setProgressColor(a.getColor(AppResources.Styleable.app_progressColor, 0xFFFFDD00));

				a.recycle();
			}
		}

		// Gives the layout editor preview a visible fill.
		if (isInEditMode()) {
			setProgress(70);
		}
	}

	public float getProgress() {
		return progress;
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Does not notify the listener; only drags do.
	 */
	public void setProgress(float progress) {
		this.progress = progress;

		postInvalidate();
	}

	public void setProgressBgColor(int progressBgColor) {
		bgPaint.setColor(progressBgColor);

		postInvalidate();
	}

	public void setProgressColor(int progressColor) {
		this.progressPaint.setColor(progressColor);

		postInvalidate();
	}

	public void setProgressHeight(int progressHeight) {
		this.progressHeight = progressHeight;

		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// With no height limit from the parent, the view takes the thumb's height so the thumb is
		// not cut off.
		if ((MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) && thumb != null) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(thumb.getHeight(), MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	Bitmap thumb;

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;

		this.requestLayout();
	}

	int getProgressLeft() {
		// Left end of the track is the padding plus half the thumb; for example, padding 8 and a
		// 30-pixel thumb give 23.
		return getPaddingLeft() + (thumb != null ? thumb.getWidth() >> 1 : 0);
	}

	int getProgressRight() {
		return getWidth() - getPaddingRight() - (thumb != null ? (thumb.getWidth() >> 1) : 0);
	}

	Rect thumbSrcRect = new Rect();
	Rect thumbBounds = new Rect();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int height = getHeight();
		if (height == 0) {
			// 未测量
			return;
		}

		int progressStart = getProgressLeft();
		// Centres the track vertically; height 30 and track 4 give top 13 and bottom 17.
		int progressTop = (height - progressHeight) >> 1;
		int progressEnd = getProgressRight();
		int progressBottom = (height + progressHeight) >> 1;

		// Maps progress 0..100 onto the track; a track from 23 to 277 at progress 50 puts the
		// thumb at 150.
		int thumbX = (int) ((progressEnd - progressStart) * this.progress / 100f) + progressStart;

		// 绘制背景
		canvas.drawRect(progressStart, progressTop, progressEnd, progressBottom, bgPaint);

		// 绘制进度
		canvas.drawRect(progressStart, progressTop, thumbX, progressBottom, this.progressPaint);

		// 绘制thumb
		if (thumb != null) {
			// thumb的bitmap
			thumbSrcRect.set(0, 0, thumb.getWidth(), thumb.getHeight());

			// thumb的目标区域
			int height2 = Math.min(thumb.getHeight(), height);
			// The thumb shrinks, keeping its aspect ratio, only when taller than the view; a 20x40
			// bitmap in a 30-pixel view draws 15x30.
			int width2 = height2 * thumb.getWidth() / thumb.getHeight();
			// thumbBounds is kept after drawing because onTouchEvent hit-tests against it.
			thumbBounds.set(thumbX - (width2 >> 1), (height - height2) >> 1, thumbX + (width2 >> 1), (height + height2) >> 1);
			canvas.drawBitmap(thumb, thumbSrcRect, thumbBounds, null);
		}
	}

	OnProgressChangeListener listener;

	float lastProgress;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			touchX = event.getX();
			int r = UiUtil.dp2px(getContext(), 10);
			// Returning false for a press away from the thumb declines the gesture, so no move
			// events follow; the 10 dp margin enlarges the target.
			result = event.getX() + r >= thumbBounds.left && event.getX() - r <= thumbBounds.right &&
					event.getY() + r >= thumbBounds.top && event.getY() - r <= thumbBounds.bottom;
		}
			break;
		case MotionEvent.ACTION_MOVE:
			// touchX moves only when progress changes, so slow drags build up until they reach a
			// step; on a 200-pixel track a 3-pixel delta gives 150, then 1, adding one unit.
			float delta = event.getX() - touchX;
			// whole-unit steps: the rounded value is divided as an int
			progress += (float) (Math.round(delta / (getProgressRight() - getProgressLeft()) * 100f * 100) / 100);
			// Clamped to 0..100.
			if (progress < 0) {
				progress = 0;
			}
			if (progress > 100) {
				progress = 100;
			}
			// lastProgress holds the value after the previous move, so moves that change nothing
			// neither redraw nor notify.
			if (lastProgress != progress) {
				invalidate();
				touchX = event.getX();
				// The listener runs later and reads the field at that time, so it may see progress
				// from later moves.
				post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onProgressChanged(progress);
						}
					}
				});
			}
			lastProgress = progress;
			break;
		default:
			// Up, cancel and any other actions go to the base view.
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

	/**
	 * X of the down event, or of the last move that changed progress; the base point for the drag
	 * delta.
	 */
	float touchX;

}

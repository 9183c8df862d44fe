/*
 * Shows a horizontally scrolling ruler whose value is read from the scroll offset, with scrollX =
 * (value - minValue) * unitDx under a fixed centre indicator. Touches go through a GestureDetector
 * to onScroll and onFling, which keep the offset within 0..(maxValue - minValue) * unitDx. A
 * Scroller runs flings and snap animations through computeScroll. snapToTick and the fling code
 * round the resting offset to a large, half or small tick according to selectMode. onDraw paints
 * ticks, labels and indicator, records the indicator position for snapToTick and posts value
 * changes to the listener.
 */
package com.talrizo.core.ui.ruler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.talrizo.core.AppResources;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.UiUtil;

import java.lang.reflect.Field;

public class Ruler extends View implements GestureDetector.OnGestureListener {

	public enum SelectMode {
		None, S, M, L
	};

	public static interface OnValueChangeListener {
		void onValueChange(float from, float to);
	}

	/**
	 * Sentinel for lastValue after a programmatic change: the first draw stores it, and the next
	 * draw only records the real value, so setValue, setIndex and setRange fire no callback.
	 */
	final float unsetValue = -Float.MAX_VALUE;

	Paint largeTickPaint = new Paint(), mediumTickPaint = new Paint(), smallTickPaint = new Paint(), textPaint = new Paint(),
			indicatorPaint = new Paint();

	int textPadding = 10, largeTickHeight = 50, mediumTickHeight = 25, smallTickHeight = 10;
	/**
	 * unitDx is pixels per unit and unitParts the small subdivisions per unit; both are divisors
	 * in drawing, snapping and value reading.
	 */
	int minValue = 0, maxValue = 10, unitDx = 200, unitParts = 10;
	int indicatorHeight = 300;

	SelectMode selectMode = SelectMode.M;

	Scroller scroller;
	GestureDetector gestureDetector;

	/**
	 * Cleared by setValue, setIndex and setRange and set again at the end of each onDraw; while
	 * false, computeScroll does not snap, since centerX still holds the old position.
	 */
	boolean hasValue;
	/**
	 * Content-space x of the indicator (scrollX plus half the width) as of the last onDraw;
	 * snapToTick reads this rather than the live offset.
	 */
	int centerX;
	float lastValue = Float.NaN;
	/**
	 * True from onDown until a fling or an up, so computeScroll never snaps under the finger.
	 */
	boolean touching;

	OnValueChangeListener valueChangeListener;

	public Ruler(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public Ruler(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	// Moves the indicator onto the nearest tick of the current select mode; returns whether a move was needed.
	private boolean snapToTick(boolean smooth) {
		scroller.abortAnimation();
		// Ticks lie in content space at the screen centre plus multiples of unitDx; each case
		// finds the tick at or left of cx, then moves right if cx is past halfway, else left.
		int centerX = this.getWidth() >> 1;
		int x = getScrollX();
		int cx = this.centerX;
		switch (selectMode) {
		case None:
			break;
		case S:
			// Example: unitDx 200, unitParts 10, width 400, scrollX 135 give cx 335, sfirst 200,
			// spart 20, sfloat 120 and an excess of 15; 15 is over 10, so the view scrolls +5 to
			// 140.
			int sfirst = ((cx - centerX) / unitDx) * unitDx + centerX;
			float spart = (float) unitDx / unitParts;
			float sfloat = ((int) ((cx - sfirst) / spart)) * spart;
			float es = cx - (sfirst + sfloat);
			// Within a pixel of a small tick on either side counts as snapped, since spart may be
			// fractional while cx is an integer.
			if (Math.abs(cx - (sfirst + sfloat)) < 1 || Math.abs(spart - (es)) < 1) {

			} else {

				if (smooth) {
					if (cx - (sfirst + sfloat) > spart / 2) {

						scroller.startScroll(x, 0, (int) (spart - (cx - (sfirst + sfloat))), 0);
					} else {

						scroller.startScroll(x, 0, (int) (-(cx - (sfirst + sfloat))), 0);
					}
					ViewCompat.postInvalidateOnAnimation(this);
				} else {
					float rx = 0;
					if (cx - (sfirst + sfloat) > spart / 2) {
						rx = sfirst - centerX + sfloat + spart;

					} else {
						rx = sfirst - centerX + sfloat;
					}
					scrollTo((int) rx, 0);
				}
				return true;
			}
			break;

		case M:
			int mpart = unitDx >> 1;
			// Example: unitDx 200, width 400, scrollX 130 give cx 330 and mfirst 300; 30 is not
			// over 50, so the view scrolls back 30 to 100.
			int mfirst = ((cx - centerX) / mpart) * mpart + centerX;
			if (cx != mfirst) {
				if (smooth) {
					if (cx - mfirst > mpart >> 1) {
						scroller.startScroll(x, 0, mpart - (cx - mfirst), 0);
					} else {
						scroller.startScroll(x, 0, -(cx - mfirst), 0);
					}

					ViewCompat.postInvalidateOnAnimation(this);
				} else {
					int rx = 0;
					if (cx - mfirst > mpart >> 1) {
						rx = mfirst - centerX + mpart;
					} else {
						rx = mfirst - centerX;
					}
					scrollTo(rx, 0);
				}
				return true;
			}
			break;

		case L:

			int lfirst = ((cx - centerX) / unitDx) * unitDx + centerX;
			if (cx != lfirst) {
				if (smooth) {
					if (cx - lfirst > unitDx >> 1) {
						scroller.startScroll(x, 0, unitDx - (cx - lfirst), 0);
					} else {
						scroller.startScroll(x, 0, -(cx - lfirst), 0);
					}
					ViewCompat.postInvalidateOnAnimation(this);
				} else {
					int rx = 0;
					if (cx - lfirst > unitDx >> 1) {
						rx = lfirst - centerX + unitDx;

					} else {
						rx = lfirst - centerX;
					}
					scrollTo(rx, 0);
				}
				return true;
			}
			break;
		}
		return false;

	}

	@Override
	public boolean onDown(MotionEvent e) {
		this.touching = true;
		scroller.abortAnimation();
		// Keeps enclosing containers from taking the drag until onTouchUp releases it; returning
		// true lets the detector report scroll and fling.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (this.unitDx == 0) {
			return;
		}
		int viewWidth = this.getWidth();
		int centerX = viewWidth >> 1;
		int scrollX = getScrollX();
		int startDrawY = getPaddingTop();
		canvas.save();
		canvas.translate(0, startDrawY);
		int streachDeltaX = this.unitDx;
		int halfStreachDeltaX = this.unitDx >> 1;
		float smallDeltaX = (float) this.unitDx / unitParts;
		// Aligns startX with the tick grid one unit left of the visible area; width 400, scrollX
		// 130, unitDx 200 give frontPadding 70 and startX 0.
		int frontPadding = (centerX - scrollX) % streachDeltaX;
		int startX = scrollX - (streachDeltaX - frontPadding);
		int edgeX = scrollX + viewWidth + streachDeltaX;
		// Units counted from minValue's tick; negative indexes are skipped, and the loop stops
		// after maxValue's tick so no subdivisions follow it.
		int valIndex = (startX - centerX) / streachDeltaX;
		for (float x = startX; x < edgeX; x += streachDeltaX, valIndex++) {
			if (valIndex < 0) {
				continue;
			}
			canvas.drawLine(x, 0, x, largeTickHeight, largeTickPaint);

			// The baseline sits textPadding plus a full font height (descent minus a negative
			// ascent) below the large tick, the height onMeasure reserves.
			canvas.drawText(String.valueOf(minValue + valIndex), x, largeTickHeight + textPadding
					+ textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent, textPaint);
			if (valIndex >= maxValue - minValue) {
				break;
			}
			float smallX = x + smallDeltaX, maxX = x + streachDeltaX;
			while (smallX < maxX) {
				float lineHeight = mediumTickHeight;
				// A medium tick appears only where the accumulated position equals the half-unit
				// position exactly, as at 100 with unitDx 200 and unitParts 10.
				if (smallX != x + halfStreachDeltaX) {
					lineHeight = smallTickHeight;
				}
				Paint p = smallX == x + halfStreachDeltaX ? mediumTickPaint : smallTickPaint;
				canvas.drawLine(smallX, 0, smallX, lineHeight, p);

				smallX += smallDeltaX;
			}
		}
		this.centerX = getScrollX() + centerX;

		canvas.drawLine(this.centerX, 0, this.centerX, indicatorHeight, indicatorPaint);
		final float currentValue = this.getValue();

		canvas.restore();

		// The callback needs a stored real value from the previous draw, so a programmatic jump is
		// not reported.
		if (this.hasValue) {
			if (currentValue != lastValue && lastValue != unsetValue) {
				// Posted rather than called directly so the listener runs outside onDraw. The old
				// value is captured here, before lastValue is overwritten.
				final float previousValue = lastValue;
				MainThread.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						OnValueChangeListener listener = valueChangeListener;
						if (listener != null) {
							listener.onValueChange(previousValue, currentValue);
						}
					}
				});

			}
			lastValue = currentValue;
		} else {
			lastValue = unsetValue;
		}

		this.hasValue = true;

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		this.touching = false;

		scroller.abortAnimation();

		if (Math.abs(velocityX) < 1500.0f) {
			this.snapToTick(true);
			return true;
		}

		int maxOff = (maxValue - minValue) * unitDx;
		// Negated because moving the finger left raises scrollX; the fling stays within 0..maxOff.
		scroller.fling(getScrollX(), 0, -(int) velocityX, 0, 0, maxOff, 0, 0);

		// end the fling on a tick of the current select mode
		int fx = scroller.getFinalX();

		switch (selectMode) {
		case None:
			break;

		case S:

			// fx is a scroll offset, where ticks are plain multiples of the step: unitDx 200,
			// unitParts 10, fx 437 give sfloat 420, and 17 is over 10, so the fling ends at 440,
			// capped at maxOff.
			int sfirst = fx / unitDx * unitDx;
			float spart = (float) unitDx / unitParts;
			float sfloat = sfirst + ((int) ((fx - sfirst) / spart)) * spart;
			if (fx - sfloat > spart / 2) {
				scroller.setFinalX(Math.min((int) (sfloat + spart), maxOff));
			} else {
				scroller.setFinalX((int) sfloat);
			}

			break;
		case M:
			int mpart = unitDx >> 1;
			int mfirst = fx / mpart * mpart;

			if (fx - mfirst > mpart >> 1) {
				scroller.setFinalX(Math.min(mfirst + mpart, maxOff));
			} else {
				scroller.setFinalX(mfirst);
			}

			break;
		case L:
			int lfirst = fx / unitDx * unitDx;
			if (fx - lfirst > unitDx >> 1) {
				scroller.setFinalX(Math.min(lfirst + unitDx, maxOff));
			} else {
				scroller.setFinalX(lfirst);
			}
			break;
		}

		ViewCompat.postInvalidateOnAnimation(this);

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height ignores its spec and is forced to padding, large tick, text padding, one text
		// line and a pixel.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getPaddingTop() + getPaddingBottom() + (int) (this.largeTickHeight
				+ textPadding + (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent) + 1), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		int maxOff = (maxValue - minValue) * unitDx;
		// distanceX is positive when the finger moves left; clamping keeps the indicator between
		// minValue and maxValue.
		int fx = (int) (this.getScrollX() + distanceX);
		if (fx < 0) {
			fx = 0;
		}
		if (fx > maxOff) {
			fx = maxOff;
		}
		if (fx != this.getScrollX()) {
			this.scrollBy(fx - this.getScrollX(), 0);
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this.getContext(), this);
			// remove the touch slop so that scrolling starts with the first move
			try {
				// Zeroes the detector's private slop field by reflection; if that fails the
				// exception is ignored and the default slop stays.
				Field f = gestureDetector.getClass().getDeclaredField("mTouchSlopSquare");
				f.setAccessible(true);
				f.setInt(gestureDetector, 0);
			} catch (Exception e) {
			}

		}
		// An up the detector handles, such as a fling, skips onTouchUp, leaving onFling to settle
		// the position.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			return onTouchUp(event);
		}
		return true;
	}

	public boolean onTouchUp(MotionEvent event) {
		this.touching = false;
		this.snapToTick(true);
		this.getParent().requestDisallowInterceptTouchEvent(false);
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			// Snapping again after an animation settles once snapToTick finds the view on a tick
			// and starts nothing.
			if (!this.touching && hasValue) {
				snapToTick(true);
			}

		}
	}

	public void init(Context context, AttributeSet attrs) {
		scroller = new Scroller(context);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app);

		setTickHeights(
				(int) a.getDimension(AppResources.Styleable.app_rulerLHeight, UiUtil.dp2px(context, 48)),
				(int) a.getDimension(AppResources.Styleable.app_rulerMHeight, UiUtil.dp2px(context, 24)),
				(int) a.getDimension(AppResources.Styleable.app_rulerSHeight, UiUtil.dp2px(context, 24)));
		setTickColors(a.getColor(AppResources.Styleable.app_rulerLColor, Color.LTGRAY),
				a.getColor(AppResources.Styleable.app_rulerMColor, Color.LTGRAY), a.getColor(AppResources.Styleable.app_rulerSColor,
						Color.LTGRAY));
		setTextStyle((int) a.getDimension(AppResources.Styleable.app_rulerTextSize, UiUtil.dp2px(context, 12)),
				a.getColor(AppResources.Styleable.app_rulerLColor, 0xCC333333),
				(int) a.getDimension(AppResources.Styleable.app_rulerTextPadding, UiUtil.dp2px(context, 10)));
		setUnitDx((int) a.getDimension(AppResources.Styleable.app_rulerUnitDx, UiUtil.dp2px(context, 48)));
		setUnitParts(a.getInt(AppResources.Styleable.app_rulerUnitParts, 10));
		setIndicatorHeight((int) a.getDimension(AppResources.Styleable.app_rulerIndicatorHeight, UiUtil.dp2px(context, 48)));
		setIndicatorColor(a.getColor(AppResources.Styleable.app_rulerIndicatorColor, 0xCC333333));

		switch (a.getInt(AppResources.Styleable.app_rulerSelectMode, 0)) {
		case 0:
			selectMode = SelectMode.None;
			break;
		case 1:
			selectMode = SelectMode.S;
			break;
		case 2:
			selectMode = SelectMode.M;
			break;
		case 3:
			selectMode = SelectMode.L;
			break;
		}
		setRange(a.getInt(AppResources.Styleable.app_rulerFrom, 0), a.getInt(AppResources.Styleable.app_rulerTo, 100));
		setValue(a.getInt(AppResources.Styleable.app_rulerValue, 50));

		a.recycle();
	}

	/**
	 * Puts the index-th unit from minValue under the indicator; clearing hasValue keeps this jump
	 * from the listener.
	 */
	public void setIndex(int index) {
		scroller.abortAnimation();
		hasValue = false;
		scrollTo(index * unitDx, 0);
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
	}

	public void setIndicatorHeight(int indicatorHeight) {
		this.indicatorHeight = indicatorHeight;
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		this.valueChangeListener = listener;
	}

	/**
	 * Only stores the bounds; the scroll offset is kept, so the shown value is reread against the
	 * new minValue.
	 */
	public void setRange(int from, int to) {
		scroller.abortAnimation();
		hasValue = false;
		minValue = from;
		maxValue = to;
	}

	public void setSelectMode(SelectMode selectMode) {
		this.selectMode = selectMode;
		postInvalidate();
	}

	public void setTextStyle(int textSize, int color, int textPadding) {
		textPaint.setTextSize(textSize);
		textPaint.setColor(color);
		this.textPadding = textPadding;

	}

	public void setTickColors(int largeColor, int mediumColor, int smallColor) {
		largeTickPaint.setColor(largeColor);
		mediumTickPaint.setColor(mediumColor);
		smallTickPaint.setColor(smallColor);

	}

	public void setTickHeights(int largeHeight, int mediumHeight, int smallHeight) {
		this.largeTickHeight = largeHeight;
		this.mediumTickHeight = mediumHeight;
		this.smallTickHeight = smallHeight;
	}

	public void setTypeface(Typeface tf) {
		textPaint.setTypeface(tf);
	}

	public void setUnitDx(int unitDx) {
		this.unitDx = unitDx;
	}

	public void setUnitParts(int unitParts) {
		this.unitParts = unitParts;
	}

	public void setValue(float val) {
		scroller.abortAnimation();
		hasValue = false;
		// Example: minValue 0, unitDx 200, val 3.5 give scrollX 700; the cast drops any fractional
		// pixel.
		this.scrollTo((int) ((val - minValue) * this.unitDx), 0);
	}

	public int getIntValue() {
		int scrollX = getScrollX();
		return scrollX / unitDx + minValue;
	}

	public float getValue() {
		int scrollX = getScrollX();

		// Rounds to one decimal whatever unitParts is: scrollX 730 with unitDx 200 gives 3.65,
		// times 10 rounds to 37, so minValue + 3.7.
		float val = ((float) Math.round((float) scrollX / unitDx * 10)) / 10;
		val = minValue + val;
		return val;

	}

	public int getFloatValue() {
		int scrollX = getScrollX();
		// Index of the small subdivision within the current unit: scrollX 730, unitDx 200,
		// unitParts 10 give remainder 130, part 20, result 6.
		float sfirst1 = scrollX % unitDx;
		float spart1 = (float) unitDx / unitParts;
		float sfloat1 = (((int) (sfirst1 / spart1)));
		return (int) sfloat1;

	}
}

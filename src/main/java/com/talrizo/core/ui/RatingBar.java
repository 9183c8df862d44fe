/*
 * Draws a rating as a row of star image views whose checked state and image reflect a step value,
 * and can take clicks to change it. Attributes are read at construction. After that, setEditable,
 * setMax and setStep each store their value and call refreshStars, which adds missing stars, hides
 * extras, updates images and margins, and rebinds click listeners. In half step mode one star
 * covers two steps, and an odd step shows a half image. setStep notifies the listener on every
 * call, including those made by clicks.
 */
package com.talrizo.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrizo.core.AppResources;

public class RatingBar extends LinearLayout {

	int max;
	int step;
	boolean editable;
	
	/**
	 * Image for each star; StarImageView adds a checked state, so a state-list drawable can draw
	 * filled and empty stars differently.
	 */
	int stepRes;
	
	/**
	 * Image used in place of stepRes on the star that holds the last half of an odd step.
	 */
	int halfStepRes;
	
	boolean halfStepMode;
	
	int stepWidth;
	int stepHeight;
	
	int itemGap;
	
	OnStepChangeListener listener;
	
	public interface OnStepChangeListener {
		public void onStepChanged(RatingBar ratingBar);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemGap = 0;
		editable = false;
		initAttributes(context, attrs);
	}
	
	public RatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemGap = 0;
		editable = false;
		initAttributes(context, attrs);
	}
	
	private void refreshStars() {
		// in half step mode every star stands for two steps
		int maxCount = halfStepMode ? ((max + 1) >> 1) : max;
		// Example: max 5 in half step mode gives 3 stars. Step 3 then checks stars 0 and 1 and
		// gives star 1 the half image, since 3 is odd and 3>>1 is 1.
		for(int i=0; i<maxCount; i++) {
			if(i>=getChildCount()) {
				addStarView();
			}
			getChildAt(i).setVisibility(VISIBLE);
		}
		// Stars are only hidden, never removed, so lowering max and raising it again reuses the
		// same views.
		for(int i=maxCount; i<getChildCount(); i++) {
			getChildAt(i).setVisibility(GONE);
		}
		for(int i=0; i<getChildCount(); i++) {
			StarImageView starView = (StarImageView) getChildAt(i);
			boolean checked;
			int res;
			if(halfStepMode) {
				checked = ((step + 1) >> 1) > i;
				if(step%2==1 && i==(step >> 1)) {
					res = halfStepRes;
				} else {
					res = stepRes;
				}
			} else {
				checked = step > i;
				res = stepRes;
			}
			starView.setChecked(checked);
			starView.setImageResource(res);
			// Star 0 gets no left margin, so itemGap appears only between stars.
			try {
				((LinearLayout.LayoutParams)starView.getLayoutParams()).leftMargin = (i==0 ? 0 : itemGap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Listeners are rebound on every refresh because editable or halfStepMode may have changed
		// since the previous one.
		bindClickListeners();
	}

	/**
	 * Image and size attributes are read before setEditable, setMax and setStep, because those
	 * calls refresh the stars and addStarView uses the sizes. An exception while reading is
	 * swallowed and keeps the values read so far. Without attributes, max stays 0 and no stars are
	 * made.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);

		if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app);
            try {
            	this.stepRes = a.getResourceId(AppResources.Styleable.app_stepRes, 0);
            	this.halfStepRes = a.getResourceId(AppResources.Styleable.app_stepResHalf, 0);
            	this.halfStepMode = a.getBoolean(AppResources.Styleable.app_stepHalfModel, false);
            	int max = a.getInt(AppResources.Styleable.app_stepMax, 3);
            	int step = a.getInt(AppResources.Styleable.app_stepProgress, 0);
                this.stepWidth = a.getDimensionPixelSize(AppResources.Styleable.app_stepWidth, 0);
                this.stepHeight = a.getDimensionPixelSize(AppResources.Styleable.app_stepHeight, 0);
                this.itemGap = a.getDimensionPixelSize(AppResources.Styleable.app_itemGap, 0);
                // setEditable runs while max is still 0, so no stars exist yet; setMax then
                // creates them and binds their listeners.
                setEditable(a.getBoolean(AppResources.Styleable.app_stepEditable, false));
                setMax(max);
                setStep(step);
            } catch (Exception e) {
            }

            a.recycle();
        }
	}
	
	private void bindClickListeners() {
		for(int i=0; i<getChildCount(); i++) {
			View starView = getChildAt(i);
			if(editable) {
				// Step chosen by a click on star i is i+1, or 2(i+1) in half step mode, so the
				// third star gives 3 or 6.
				final int starValue = (halfStepMode ? ((i+1)<<1) : (i+1));
				starView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(halfStepMode) {
							final int step = getStep();
							if(step==step-2) {
								setStep(starValue + 1);
								setStep(starValue);
							} else if(starValue==step) {
								setStep(starValue - 2);
							} else {
								setStep(starValue);
							}
						} else {
						// clicking the current value removes one step
						if(starValue==getStep()) {
							setStep(starValue - 1);
						} else {
							setStep(starValue);
						}
						}
					}
				});
				starView.setEnabled(true);
			} else {
				// Without editing, the stars get no listener and are disabled.
				starView.setOnClickListener(null);
				starView.setEnabled(false);
			}
		}
	}
	private void addStarView() {
		StarImageView starView = new StarImageView(getContext());
		starView.setImageResource(stepRes);
		// A width or height of 0, the default when unset, falls back to WRAP_CONTENT.
		LayoutParams layoutParams = new LayoutParams(stepWidth > 0 ? stepWidth : LayoutParams.WRAP_CONTENT, stepHeight > 0 ? stepHeight : LayoutParams.WRAP_CONTENT);
		addView(starView, layoutParams);
	}
	
	public int getStep() {
		return step;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		refreshStars();
	}

	public void setListener(OnStepChangeListener listener) {
		this.listener = listener;
	}

	public final void setMax(int max) {
		this.max = max;
		refreshStars();
	}

	public void setRating(int r) {
		setStep(r);
	}

	/**
	 * The step is stored as given, with no clamp to 0..max, and the listener is notified even when
	 * the value is unchanged.
	 */
	public void setStep(int step) {
		this.step = step;
		refreshStars();
		if(listener!=null) listener.onStepChanged(this);
	}
	
	/**
	 * Star image that exposes a Checkable state to its drawable, so selector images can differ for
	 * checked stars.
	 */
	static class StarImageView extends ImageView implements Checkable {
		boolean checked = false;
		
		public StarImageView(Context context) {
			super(context);
			setScaleType(ScaleType.CENTER_INSIDE);
			setAdjustViewBounds(true);
			if(Build.VERSION.SDK_INT>=16) setCropToPadding(true);
		}

		@Override
		public boolean isChecked() {
			return checked;
		}

		@Override
		public int[] onCreateDrawableState(int extraSpace) {
			// One extra slot is reserved, so state_checked fits when it is merged into the array.
			final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
			if (isChecked()) {
				mergeDrawableStates(drawableState, new int[] { android.R.attr.state_checked });
			}
			return drawableState;
		}

		@Override
		public void setChecked(boolean checked) {
			// The drawable state is rebuilt only when the value actually changes.
			if(this.checked!=checked) {
				this.checked = checked;
				refreshDrawableState();
			}
		}

		@Override
		public void toggle() {
			setChecked(!this.isChecked());
		}
	}
}

/*
 * Keeps a width-to-height ratio: onMeasure replaces one dimension's spec with an EXACTLY spec
 * derived from the other, then lets FrameLayout measure the children with it.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.talrizo.core.AppResources;

public class RatioLayout extends FrameLayout {
    private float whRatio = 1;
    private boolean widthPrefer = true;

    public RatioLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attr) {
        if (attr != null) {
            TypedArray a = getContext().obtainStyledAttributes(attr, AppResources.Styleable.app);
            try {
                // A missing whRatio attribute reads as 0, which onMeasure treats the same as a
                // ratio of 1, so both it and the field default give a square.
                whRatio = a.getFloat(AppResources.Styleable.app_whRatio, 0);
                widthPrefer = a.getBoolean(AppResources.Styleable.app_widthPrefer, true);
            } catch (Exception e) {
            }
            a.recycle();
        }
    }

    public float getWhRatio() {
        return whRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthPrefer) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is width divided by the ratio, rounded up: a 300 px width with whRatio 1.5
            // gives 200. The size is used whatever the spec's mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(whRatio != 0 ? (int) Math.ceil(width / whRatio) : width, MeasureSpec.EXACTLY);
        } else {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(whRatio != 0 ? (int) Math.ceil(height * whRatio) : height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWhRatio(float whRatio) {
        // Layout is requested only when the ratio actually changes.
        if (this.whRatio != whRatio) {
            this.whRatio = whRatio;
            requestLayout();
        }
    }
}

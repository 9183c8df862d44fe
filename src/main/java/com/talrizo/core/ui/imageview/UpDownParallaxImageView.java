/*
 * Shifts the view vertically as it moves on screen, by an amount set by how far its centre sits
 * from the screen's vertical centre. updateParallax recomputes this on every view-tree scroll
 * change and on each layout and new drawable. The scroll listener is added on attach and removed
 * on detach.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talrizo.core.util.UiUtil;

public class UpDownParallaxImageView extends LazyLoadingImageView implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * The band between topBound and bottomBound is derived from the screen height; the view is
     * only moved while it overlaps that band.
     */
    private int screenHeight;
    private int topBound;
    private int bottomBound;

    public UpDownParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initBounds(context);
    }

    public UpDownParallaxImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initBounds(context);
    }

    private void initBounds(Context context) {
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        topBound = UiUtil.dp2px(context, 0);
        bottomBound = screenHeight - UiUtil.dp2px(context, 0);
    }

    public void updateParallax() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null) {
            return;
        }
        // Without a parent, or with an empty band, the translation is reset to 0.
        if (getParent() == null) {
            setTranslationY(0);
        } else if (bottomBound - topBound == 0) {
            setTranslationY(0);
        } else {
            int halfHeight = getHeight() >> 1;
            // Despite its name, topInScreen holds the view's centre in window coordinates.
            int topInScreen = halfHeight + this.getTopInScreen();

            // When the view is entirely outside the band, the last translation is kept.
            if (topInScreen + halfHeight > topBound && topInScreen - halfHeight < bottomBound) {
                // The shift is half the view-minus-parent height times the centre offset divided
                // by band plus view height. Example: view 600 and parent 400 give 100; on a 2000
                // px band with the centre at 1500 this is 100 × 500 / 2600 ≈ 19 px, and 0 at the
                // screen centre.
                setTranslationY(((float)(getHeight() - ((View) getParent()).getHeight() >> 1))
                        * (((float)(topInScreen - (screenHeight >> 1))) / (bottomBound - topBound + getHeight())));
            }
        }
    }

    public int getTopInScreen() {
        int[] location = new int[2];
        this.getLocationInWindow(location);
        return location[1];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.updateParallax();
    }

    @Override
    public void onScrollChanged() {
        this.updateParallax();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.updateParallax();
    }
}

/*
 * Horizontal scroll view that jumps so the right edge of its first child lines up with its own
 * right edge, once layout has given both a positive measured width, and never again afterwards.
 */
package com.talrizo.core.ui.scrollview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * On its first layout with a measured child, scrolls to the right end of the content.
 */
public class HorizontalScrollViewFromRight extends HorizontalScrollView {

    /**
     * Set only after that jump, so later layouts such as resizes keep the user's scroll position.
     */
    boolean initialScrollDone;

    public HorizontalScrollViewFromRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewFromRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HorizontalScrollViewFromRight(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View firstChild = getChildCount() > 0 ? getChildAt(0) : null;
        if (!initialScrollDone && firstChild != null && firstChild.getMeasuredWidth() > 0 && getMeasuredWidth() > 0) {
            // Target x is the overflow width: a child of 1200 in a 400-wide view gives
            // scrollTo(800, 0).
            scrollTo(firstChild.getMeasuredWidth() - getMeasuredWidth(), 0);
            initialScrollDone = true;
        }
    }
}

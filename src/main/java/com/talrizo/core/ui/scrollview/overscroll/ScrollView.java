/*
 * Overscrolling ScrollView; on each overscroll step it gives the framework a vertical limit fixed
 * at construction instead of the one passed in.
 */
package com.talrizo.core.ui.scrollview.overscroll;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ScrollView whose content can be dragged or flung up to 50 dp past either end and then springs
 * back, the same distance the overscroll ListView uses for its header.
 */
public class ScrollView extends android.widget.ScrollView {

    private final int maxOverscroll;

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rounds 50 dp to the nearest pixel; at density 2.75 this is 137.5 + 0.5 = 138 px.
        maxOverscroll = (int) (context.getResources().getDisplayMetrics().density * 50 + 0.5f);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxOverscroll = (int) (context.getResources().getDisplayMetrics().density * 50 + 0.5f);
    }

    /**
     * Only the vertical limit is replaced; the horizontal limit and all other arguments pass
     * through unchanged.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // The framework passes a distance of 0 for drags; the release spring-back is the
        // framework's own.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverscroll, isTouchEvent);
    }
}

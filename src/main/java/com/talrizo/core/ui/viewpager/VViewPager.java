/*
 * ViewPager subclass that adds scrollToPage, which only calls setCurrentItem; construction and all
 * paging behavior come from the base class.
 */
package com.talrizo.core.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that callers move by page number.
 */
public class VViewPager extends ViewPager {

    public VViewPager(Context context) {
        super(context);
    }

    public VViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as setCurrentItem; a page beyond the adapter's count is clamped to the last page.
     */
    public void scrollToPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }
}

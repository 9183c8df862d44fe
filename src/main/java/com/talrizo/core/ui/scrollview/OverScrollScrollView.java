/*
 * Thin subclass that exposes the overscroll package's ScrollView under this package, forwarding
 * the two- and three-argument constructors unchanged.
 */
package com.talrizo.core.ui.scrollview;

import android.content.Context;
import android.util.AttributeSet;

import com.talrizo.core.ui.scrollview.overscroll.ScrollView;

public class OverScrollScrollView extends ScrollView {
    public OverScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

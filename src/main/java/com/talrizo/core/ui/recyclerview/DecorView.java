/*
 * A RelativeLayout subclass with only the three standard view constructors; DecorViewHolder builds
 * one around each wrapped item view.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DecorView extends RelativeLayout {

    public DecorView(Context context) {
        super(context);
    }

    public DecorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

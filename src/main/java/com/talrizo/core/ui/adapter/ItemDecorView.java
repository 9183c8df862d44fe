/*
 * RelativeLayout subclass whose two inflation constructors both pass the context and attributes to
 * initAttrs, whose body is empty, so the view behaves as a plain RelativeLayout.
 */
package com.talrizo.core.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ItemDecorView extends RelativeLayout {
	
	public ItemDecorView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initAttrs(context, attrs);
	}

	public ItemDecorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initAttrs(context, attrs);
	}
	private void initAttrs(Context context, AttributeSet attrs) {
	}
}

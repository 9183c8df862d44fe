/*
 * Shows the current page as centred white text such as "1 / 5". setPageSize only stores the total,
 * so setCurrentItem has to follow it for the text to change.
 */
package com.talrizo.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PageIndicatorNum extends FrameLayout {

	private int pageSize;
	private TextView numberView;
	private int currentItem=0;

	public PageIndicatorNum(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews();
	}
	
	public PageIndicatorNum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initViews();
	}
	
	/**
	 * In the layout editor no text view is created, so numberView stays null.
	 */
	private void initViews() {
		if(isInEditMode()) return;

		numberView = new TextView(getContext());
		numberView.setGravity(Gravity.CENTER);
		numberView.setTextColor(0xffffffff);
		numberView.setTextSize(12.0f);
		addView(numberView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
	
	public void setCurrentItem(final int i) {
		currentItem = i;
		// The index is shown 1-based: index 2 with pageSize 5 reads "3 / 5".
		numberView.setText((currentItem+1)+" / "+pageSize);
	}

	public void setPageSize(int size) {
		pageSize = size;
	}
	
	public void setTextColor(int c) {
		numberView.setTextColor(c);
	}
	
	public void setTextSize(float c) {
		numberView.setTextSize(c);
	}
}

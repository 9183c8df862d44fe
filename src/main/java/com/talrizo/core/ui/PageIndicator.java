/*
 * Shows a row of small dot views, one per page, inside a horizontal scroll view, and marks the
 * current page's dot as selected. The constructors set the dot drawable and call initView, which
 * inflates the root layout and finds the content row and scroll view inside it. setPageSize
 * creates the dots and must run before setCurrentItem, because setCurrentItem ignores an index
 * that has no dot yet. Once the index is accepted, the selection is refreshed, surplus dots are
 * hidden and the chosen dot is scrolled into view after layout.
 */
package com.talrizo.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talrizo.core.AppResources;
import com.talrizo.core.util.UiUtil;

public class PageIndicator extends LinearLayout {
	
	/**
	 * Drawable resource for every dot, taken from the indicatorResId attribute when one is given
	 * and otherwise the default page_indicator.
	 */
	int indicatorRes;
	
	private int pageSize;
	private LinearLayout contentLayout;
	LinearLayout rootLayout;
	private HorizontalScrollView scrollView;
	private int currentItem;
	
	/**
	 * Gravity last accepted by setGravity; while it is still null, initView applies CENTER itself.
	 */
	Integer gravity;
	
	public PageIndicator(Context context) {
		super(context);
		indicatorRes = AppResources.DrawableRes.page_indicator;
		initView(context, null);
	}
	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorRes = AppResources.DrawableRes.page_indicator;
		initView(context, attrs);
	}
	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		indicatorRes = AppResources.DrawableRes.page_indicator;
		initView(context, attrs);
	}
	
	/**
	 * Shows the first pageSize dots and hides the rest, since dots are never removed. Selection
	 * follows currentItem, and the last dot is the fallback when currentItem is past the end.
	 */
	private void refreshItems() {
		int childCount = contentLayout.getChildCount();
		for(int i=0; i<childCount; i++) {
			View child = contentLayout.getChildAt(i);
			// a single page shows no indicator
			if(i<pageSize && pageSize != 1) {
				child.setVisibility(VISIBLE);
				child.setSelected(i==currentItem || (currentItem>=childCount && i==childCount-1));
			} else {
				child.setVisibility(GONE);
			}
		}
	}
	
	/**
	 * The root layout must be inflated and added before the content row and scroll view can be
	 * looked up, because both are found through rootLayout.
	 */
	private void initView(Context context, AttributeSet attrs) {
		if(attrs!=null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.app);
			indicatorRes = ta.getResourceId(AppResources.Styleable.app_indicatorResId, AppResources.DrawableRes.page_indicator);
			ta.recycle();
		}
		
		int gravity = Gravity.CENTER;
		if(this.gravity!=null) gravity=this.gravity;
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		rootLayout =  (LinearLayout)inflater.inflate(AppResources.LayoutRes2.page_indicator, this, false);
		rootLayout.setGravity(gravity);
		addView(rootLayout);
		
		contentLayout = (LinearLayout)rootLayout.findViewById(AppResources.IdRes.pageIndicatorContent);
		contentLayout.setGravity(gravity);
        
		scrollView = (HorizontalScrollView)rootLayout.findViewById(AppResources.IdRes.pageIndicatorScrollView);
        
      // When no gravity was set yet, CENTER goes through setGravity so that the field and this
      // layout's own gravity match the inner layouts.
      if(this.gravity==null) setGravity(gravity);
	}

	// the indicator does not react to touches
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}
	/**
	 * The index is stored first. The method then returns without refreshing when no dot exists for
	 * it, so dots added later by setPageSize stay unselected until this is called again.
	 */
	public void setCurrentItem(final int i) {
		currentItem = i;
		if(i>=contentLayout.getChildCount()) return;
		
		refreshItems();
		
		// keep the selected item inside the visible scroll area
		post(new Runnable() {
			@Override
			public void run() {
				// Runs after the post, so child positions come from a finished layout. For
				// example, scrollX 100, width 200 and a dot whose right edge is at 350 scroll to
				// 150. Exceptions here are swallowed.
				try {
					final int finalI = i;
					View item = contentLayout.getChildAt(finalI);

					if(item.getLeft() < scrollView.getScrollX()){
						scrollView.smoothScrollTo(item.getLeft(),0);
					}
					
					if(item.getRight() > scrollView.getScrollX() + scrollView.getWidth() ){
						scrollView.smoothScrollTo(item.getRight() - scrollView.getWidth() ,0);
					}
				} catch (Exception e) {
				}			
			}
			
		});
	}
	
	@Override
	public void setGravity(int g) {
		// Only LEFT, RIGHT and CENTER are kept. Any other value, including combined flags such as
		// LEFT|CENTER_VERTICAL, becomes CENTER through a recursive call.
		if(g==Gravity.LEFT || g==Gravity.RIGHT || g==Gravity.CENTER) {
			gravity = g;
			
			// The null checks cover calls made before initView has inflated the inner layouts.
			if(rootLayout!=null) rootLayout.setGravity(g);
			if(contentLayout!=null) contentLayout.setGravity(g);
			super.setGravity(g);
		} else {
			setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Resets the drawable on every existing dot, then adds 6dp square dots with 3dp side margins
	 * until there are size of them; for example, 3 dots and size 5 add two. A smaller size removes
	 * nothing and leaves hiding to refreshItems.
	 */
	public void setPageSize(int size) {
		pageSize = size;
		int cc = contentLayout.getChildCount();
		for(int i=0; i<cc; i++) {
			contentLayout.getChildAt(i).setBackgroundResource(indicatorRes);
		}
		if(size<=cc) return;

		int w = UiUtil.dp2px(getContext(), 6);
		int m = UiUtil.dp2px(getContext(), 3);
		for(int i=cc; i<size; i++) {
			View child = new View(getContext());
			child.setBackgroundResource(indicatorRes);
			LayoutParams layoutParams = new LayoutParams(w, w);
			layoutParams.setMargins(m, 0, m, 0);
			contentLayout.addView(child, layoutParams);
		}
	}
}

/*
 * Shows an elastic footer row whose total height is set from outside rather than measured from its
 * children. A wrap-content inner layout holds any added content, and a weighted blank view below
 * it fills the remaining height. Setting the spacer height triggers a new layout pass, and
 * onMeasure then uses that value exactly.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class OverscrollFooterView extends LinearLayout {
	
	private LinearLayout contentLayout;
	
	private int spacerHeight = 0;
	
	public OverscrollFooterView(final Context context) {
		super(context);
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		this.contentLayout = new LinearLayout(context);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		this.addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Weight 1 with zero height makes this blank view take whatever height is left over
		// beneath the content.
		this.addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		
	}
	
	public int getSpacerHeight() {
		return spacerHeight;
	}

	public void setSpacerHeight(int spacerHeight) {
		this.spacerHeight = spacerHeight;
		this.requestLayout();
	}

	public void addContent(View content) {
		this.contentLayout.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to exactly spacerHeight whatever the parent offers, so a spacer
		// height of 0 collapses the whole row.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(spacerHeight, MeasureSpec.EXACTLY));
	}
	
	public void setContent(View content) {
		this.contentLayout.removeAllViews();
		this.addContent(content);
	}
}

/*
 * Lines visible children up in a single row from the right edge leftwards, so the first child is
 * rightmost, each centred vertically. onMeasure sizes the view to the children's summed widths
 * plus horizontal margins and their tallest height unless a spec is EXACTLY. onLayout places
 * children only while gravity is CENTER_VERTICAL, the value the field starts with and that no
 * method of this class changes.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class LinearLayoutFromRight extends ViewGroup {

    public LinearLayoutFromRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutFromRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    int gravity = Gravity.CENTER_VERTICAL;

    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
    }

    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (gravity == Gravity.CENTER_VERTICAL) {
            // Placement starts at the measured width and ignores padding; width sums the space
            // taken by children already placed.
            int paddingRight = this.getMeasuredWidth();
            int height = this.getMeasuredHeight();

            int width = 0;
            int k = paddingRight;
            for (int i = 0; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                if (child.getVisibility() == View.GONE)
                    continue;
                LayoutParams p = child.getLayoutParams();
                int marginLeft = 0;
                int marginRight = 0;
                if(p instanceof MarginLayoutParams) {
                    marginLeft = ((MarginLayoutParams) p).leftMargin;
                    marginRight = ((MarginLayoutParams) p).rightMargin;
                }

                // Each child ends one right margin left of the space already used: in a 200 px
                // view with 5 px margins, a 50 px first child spans 145 to 195 and a 30 px second
                // child spans 105 to 135.
                int tempRight = k - width - marginRight;
                int tempLeft = tempRight - child.getMeasuredWidth();

                // Centring halves the leftover height with a shift; margins are not applied
                // vertically.
                int tempTop = (height - child.getMeasuredHeight()) >> 1;
                int tempBottom = child.getMeasuredHeight() + tempTop;
                child.layout(tempLeft, tempTop, tempRight, tempBottom);
                width += marginLeft + marginRight + child.getMeasuredWidth();
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int count = this.getChildCount();

        int width = 0;
        int height = 0;

        for (int i = 0; i < count; i++) { // 遍历Child并且测量Child的大小
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;
            // Each child is measured against this view's own specs, so it may be offered the full
            // width, not what earlier children leave.
            measureChild(child, widthMeasureSpec, heightMeasureSpec); // 系统方法测量Child的大小
            width += child.getMeasuredWidth();
            LayoutParams p = child.getLayoutParams();
            int marginLeft = 0;
            int marginRight = 0;
            if(p instanceof MarginLayoutParams) {
                marginLeft = ((MarginLayoutParams) p).leftMargin;
                marginRight = ((MarginLayoutParams) p).rightMargin;
            }
            width += marginLeft + marginRight;
            height = Math.max(height, child.getMeasuredHeight());
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Non-EXACTLY specs are replaced by the content size as EXACTLY, so super.onMeasure
        // reports exactly the summed width and tallest height even where an AT_MOST limit is
        // smaller; padding is not included.
        if(widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        if(heightMode != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}

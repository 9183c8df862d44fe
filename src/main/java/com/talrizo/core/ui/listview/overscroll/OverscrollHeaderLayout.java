/*
 * Lays out a vertical header whose height is forced to overscrollHeight during measuring, with the
 * caller's content pinned to its bottom edge. A weighted empty spacer above the content takes all
 * remaining height. As the height grows, the content stays at the bottom and the newly revealed
 * space opens above it. Both setOverscrollHeight and setContent request a new layout so the height
 * is measured again.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 下拉时的Header View
 */
class OverscrollHeaderLayout extends LinearLayout {

    /**
     * Height in pixels that onMeasure forces on this layout; 0 collapses it.
     */
    private int overscrollHeight = 0;
    private FrameLayout contentFrame;

    public OverscrollHeaderLayout(Context context) {
        super(context);

        setOrientation(VERTICAL);
        // 内容上下对齐， 内容份额撑开上面的空间
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        LinearLayout.LayoutParams paramUp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1);
        View up = new View(context);
        addView(up, paramUp);

        contentFrame = new FrameLayout(context);
        LinearLayout.LayoutParams paramDown = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramDown.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addView(contentFrame, paramDown);
    }

    public int getOverscrollHeight() {
        return overscrollHeight;
    }

    public void setOverscrollHeight(int overscrollHeight) {
        this.overscrollHeight = overscrollHeight;
        // Without a new layout pass the view would keep its old measured height.
        requestLayout();
    }

    /**
     * Replaces any earlier content. flp2 places the view inside the frame, and lp2, when not null,
     * replaces the frame's own bottom-aligned params.
     */
    public void setContent(View view, FrameLayout.LayoutParams flp2, LinearLayout.LayoutParams lp2){
        contentFrame.removeAllViews();
        contentFrame.addView(view, flp2);
        if(lp2!=null){
            contentFrame.setLayoutParams(lp2);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, but height is always exactly overscrollHeight, whatever
        // the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(overscrollHeight, MeasureSpec.EXACTLY));
    }
}

/*
 * Holds a weighted spacer followed by a content frame, so a single content view is pushed to the
 * bottom, or to the right when horizontal, of a box whose main-axis size is forced to fixedSize.
 * Content is swapped through setContent. setHorizontal switches orientation, child params and
 * gravity together. onMeasure applies the fixed size on the current axis before normal
 * LinearLayout measuring.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class FooterLayout extends LinearLayout {
    /**
     * Main-axis length in pixels; it stays 0 until set.
     */
    private int fixedSize = 0;
    private boolean horizontal = false;
    private View spacer;
    private FrameLayout contentFrame;

    public FooterLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        // 1. spacer
        spacer = new View(context);
        // The spacer is placed before the frame so its weight soaks up the leftover space ahead of
        // the content. For example, fixedSize 200 with a 50-pixel frame leaves 150 for the spacer.
        addView(spacer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // 2. fixed-sized frame
        contentFrame = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addView(contentFrame, params);
    }

    /**
     * @return int fixedSize
     */
    public int getFixedSize() {
        return fixedSize;
    }

    /**
     * @param fixedSize 要设置的固定大小
     */
    public void setFixedSize(int fixedSize) {
        // Clamped at 0, then requestLayout so that onMeasure uses the new value.
        this.fixedSize = fixedSize < 0 ? 0 : fixedSize;
        requestLayout();
    }

    public void setContent(View view, FrameLayout.LayoutParams params) {
        // Removing first keeps at most one content view in the frame.
        contentFrame.removeAllViews();
        contentFrame.addView(view, params);
    }

    /**
     * 横向显示
     *
     * @param horizontal 是否横向显示
     */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        LinearLayout.LayoutParams spacerParams;
        LinearLayout.LayoutParams frameParams;
        int gravity;
        if (this.horizontal) {
            spacerParams = new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1);
            frameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            // Horizontal mode puts the frame at the right edge and centres it vertically, matching
            // the bottom-centre placement used when vertical.
            gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        } else {
            spacerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    0, 1);
            frameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        spacer.setLayoutParams(spacerParams);
        // The same gravity goes on the frame's params and on this layout, so the child and the
        // group agree on placement.
        frameParams.gravity = gravity;
        contentFrame.setLayoutParams(frameParams);
        setOrientation(this.horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        setGravity(gravity);
    }


    /**
     * @param widthMeasureSpec  {@inheritDoc}
     * @param heightMeasureSpec {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (horizontal) {
            // Only the main-axis spec is replaced with EXACTLY fixedSize; the other axis keeps the
            // parent's constraint.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedSize, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * Stacks a content container and a weighted spacer in a LinearLayout whose size along its main
 * axis is forced to fixedSize, so the content sits at the start and the spacer fills the rest. The
 * constructor builds the vertical arrangement, setHorizontal rebuilds both children's params for a
 * row, and onMeasure applies the fixed size on whichever axis is current. Content views go into
 * the inner container: addContent appends them and setContent replaces everything.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class ContentSpacerLayout extends LinearLayout {
    /**
     * Length in pixels along the main axis. It stays 0 until set, so until then the layout
     * measures at zero height, or zero width when horizontal.
     */
    private int fixedSize = 0;
    private boolean horizontal = false;
    private View spacer;
    private LinearLayout contentContainer;

    public ContentSpacerLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);

        // 1. contentcontainer
        contentContainer = new LinearLayout(context);
        // Content is added first and wraps, so it is laid out at the leading edge.
        addView(contentContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // 2. spacer
        spacer = new View(context);
        // Zero size with weight 1 lets the spacer take whatever the fixed size leaves after the
        // content. For example, fixedSize 300 with 120 pixels of content gives the spacer 180.
        addView(spacer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                0, 1));
    }

    /**
     * @return fixedsize
     */
    public int getFixedSize() {
        return fixedSize;
    }


    /**
     * @param fixedSize 要设置的固定大小
     */
    public void setFixedSize(int fixedSize) {
        // Negative values are clamped to 0. requestLayout makes onMeasure pick up the new size.
        this.fixedSize = fixedSize < 0 ? 0 : fixedSize;
        requestLayout();
    }

    /**
     * 横向设置
     *
     * @param horizontal 是否横向显示
     */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        setOrientation(this.horizontal ? HORIZONTAL : VERTICAL);
        LinearLayout.LayoutParams spacerParams;
        LinearLayout.LayoutParams contentParams;
        // Both children get fresh params so that the weight and the zero dimension lie along the
        // new axis rather than the old one.
        if (this.horizontal) {
            spacerParams = new LinearLayout.LayoutParams(0,
                    LayoutParams.MATCH_PARENT, 1);
            contentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
        } else {
            spacerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    0, 1);
            contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        spacer.setLayoutParams(spacerParams);
        contentContainer.setLayoutParams(contentParams);
    }

    public void addContent(View view) {
        contentContainer.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param widthMeasureSpec  {@inheritDoc}
     * @param heightMeasureSpec {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (horizontal) {
            // Only the main axis is overridden, and the cross axis keeps the parent's spec. The
            // fixed size wins over whatever the parent offered, even if it is larger than the
            // available space.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedSize, MeasureSpec.EXACTLY);
        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setContent(View view) {
        // Clearing first makes this a replacement rather than an append.
        contentContainer.removeAllViews();
        this.addContent(view);
    }
}

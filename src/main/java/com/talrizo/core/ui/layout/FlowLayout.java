/*
 * Arranges visible children in one of two modes chosen by columns. Above zero, onMeasure forces
 * every child to an equal cell width, can make all cells as tall as the tallest child, and sums
 * row heights; onLayout then places children into that grid. At zero, children flow left to right
 * and wrap when the next one would overflow the width inside the padding, with columnsPadding
 * charged once per child and rowsPadding between rows. Both methods walk children in index order,
 * skip GONE ones and must apply the same wrap rule so that the rows match.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.AppResources;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    // 如果不为零，则不使用流式排列，而是将所有的视图放入设定个数的列中，并且堆叠起来
    private int columns = 0;
    // 列之间的间隔
    private int columnsPadding = 0;
    // 行之间的间隔
    private int rowsPadding = 0;
    // 等高
    private boolean isometric = false;

    /**
     * Rebuilt on every flow-mode onLayout and read only there; rowHeights holds one entry for each
     * list in rows, at the same index.
     */
    private List<List<View>> rows = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Attributes are read only when an AttributeSet is given, so the one-argument constructor
     * keeps flow mode with no gaps; getDimension yields pixels, truncated to int here.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, AppResources.Styleable.app);
            columns = a.getInteger(AppResources.Styleable.app_columns, 0);
            columnsPadding = (int) a.getDimension(AppResources.Styleable.app_columnsPadding, 0);
            rowsPadding = (int) a.getDimension(AppResources.Styleable.app_rowsPadding, 0);
            isometric = a.getBoolean(AppResources.Styleable.app_isometry, false);
            a.recycle();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children get MarginLayoutParams, which the flow-mode casts depend on;
        // generateDefaultLayoutParams below does the same for children added without params.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(columns > 0) {
            // 针对一定列数的特殊处理
            int left = 0;
            int top = getPaddingTop();
            int rowHeight = 0;
            int mPaddingLeft = getPaddingLeft();
            int mPaddingRight = getPaddingRight();

            // Integer cell width after padding and the column gaps: a 300 px view with no padding,
            // 3 columns and a 15 px gap gives (300 - 30) / 3 = 90.
            int childReallyWidth = (getMeasuredWidth() - (columns - 1) * columnsPadding - mPaddingLeft - mPaddingRight) / columns;

            int count = getChildCount();
            for (int i = 0, j = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                // j is the 1-based column of this child and counts only visible children, so GONE
                // children leave no empty cell.
                j++;

                int childHeight = child.getMeasuredHeight();

                // With the numbers above, the third column starts at 2*90 + 2*15 = 210.
                left = mPaddingLeft + Math.max(0, j - 1) * childReallyWidth + Math.max(0, j - 1) * columnsPadding;

                // Rows after the first start rowsPadding below the previous row, and the first
                // starts at the top padding. Width is forced to the cell width and margins are
                // ignored.
                int cl = left, ct = top > getPaddingTop() ? top + rowsPadding : top, cr = left + childReallyWidth, cb = ct + childHeight;
                // rowHeight holds the lowest bottom edge in the row, an absolute y, which becomes
                // the next row's top.
                rowHeight = Math.max(rowHeight, cb);

                child.layout(cl, ct, cr, cb);

                // A row closes after every columns-th visible child or at the last child index.
                if (j % columns == 0 || (i == count - 1)) {
                    j = 0;

                    top = rowHeight;
                    rowHeight = 0;
                }
            }
        } else {
            rows.clear();
            rowHeights.clear();
            // 存储所有子view
            List<View> lineViews = new ArrayList<>();
            // 可以使用的宽度
            int childMaxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            // 行高
            int lineHeight = 0;
            // 行宽
            int lineWidth = 0;
            int cCount = getChildCount();

            for (int i = 0; i < cCount; i++) {
                View child = getChildAt(i);
                // 如果已经是隐藏的，就忽略
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                // 如果需要换行
                if (columnsPadding + width + lp.leftMargin + lp.rightMargin + lineWidth > childMaxWidth) {
                    // 记录这一行所有的View以及最大高度
                    rowHeights.add(lineHeight);
                    // 将当前行的childView保存，然后开启新的ArrayList保存下一行的childView
                    rows.add(lineViews);

                    lineViews = new ArrayList<>();
                    lineWidth = 0;

                }
                // The gap is counted for each child, including a row's first, exactly as in the
                // wrap test above and in onMeasure, so rows split the same way in both passes.
                lineWidth += columnsPadding + width + lp.leftMargin + lp.rightMargin;
                lineHeight = Math.max(lineHeight, height + lp.topMargin + lp.bottomMargin);
                lineViews.add(child);
            }
            // 记录最后一行
            rowHeights.add(lineHeight);
            // The row still open is stored last, so rows is never empty; with no visible children
            // it holds one empty row.
            rows.add(lineViews);

            int left = getPaddingLeft();
            int top = getPaddingTop();
            int lineNum = rows.size();
            for (int i = 0; i < lineNum; i++) {
                // 每一行的所有的views
                lineViews = rows.get(i);
                // 当前行的最大高度
                lineHeight = rowHeights.get(i);
                // 遍历当前行所有的View
                for (int j = 0; j < lineViews.size(); j++) {
                    View child = lineViews.get(j);
                    if (child.getVisibility() == View.GONE) {
                        continue;
                    }
                    MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                    int lc = left + lp.leftMargin;
                    int tc = top + lp.topMargin;
                    int rc = lc + child.getMeasuredWidth();
                    int bc = tc + child.getMeasuredHeight();

                    child.layout(lc, tc, rc, bc);

                    left += columnsPadding + child.getMeasuredWidth() + lp.rightMargin
                            + lp.leftMargin;
                }
                left = getPaddingLeft();
                top += lineHeight + rowsPadding;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(columns > 0) {
            int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
            int childCount = getChildCount();
            // Same cell formula as onLayout, using the spec size, which setMeasuredDimension below
            // reports as the width, so both passes get the same cell width.
            int childMaxWidth = (selfWidth - (columns - 1) * columnsPadding - getPaddingLeft() - getPaddingRight()) / columns;
            // Every child is forced to the cell width.
            int childTheWidthSpec = MeasureSpec.makeMeasureSpec(childMaxWidth, MeasureSpec.EXACTLY);

            int childTheHeightSpec = heightMeasureSpec;

            int maxHeight = 0;
            // Equal-height mode measures twice: first at wrap-content height to find the tallest
            // child, then with MATCH_PARENT against a fixed spec. The child layout params are
            // rewritten in place, overwriting their own width and height.
            if(isometric) {
                // 如果需要等高，则预先测量所有View
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() == GONE) {
                        continue;
                    }

                    ((LayoutParams) child.getLayoutParams()).width = childMaxWidth;
                    ((LayoutParams) child.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;

                    measureChild(child, childTheWidthSpec, childTheHeightSpec);

                    maxHeight = Math.max(child.getMeasuredHeight(), maxHeight);
                }

                // 用规定高度代替
                childTheHeightSpec = MeasureSpec.makeMeasureSpec(getPaddingTop() + maxHeight + getPaddingBottom(), MeasureSpec.EXACTLY);
            }

            int totalHeight = 0;
            int lineHeight = 0;
            int lineSeqCount = 0;
            for(int i = 0, j = 0; i < childCount; i ++ ){
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                j ++;

                if(isometric) {
                    ((LayoutParams) child.getLayoutParams()).width = childMaxWidth;
                    ((LayoutParams) child.getLayoutParams()).height = LayoutParams.MATCH_PARENT;

                    // measureChild subtracts this view's vertical padding from the fixed spec,
                    // which had that padding added for this reason, so each child measures exactly
                    // maxHeight and so does every row.
                    measureChild(child, childTheWidthSpec, childTheHeightSpec);

                    lineHeight = maxHeight;
                } else {
                    ((LayoutParams) child.getLayoutParams()).width = childMaxWidth;

                    measureChild(child, childTheWidthSpec, heightMeasureSpec);

                    // maxHeight stays zero here, so a row is as tall as its tallest visible child.
                    lineHeight = Math.max(maxHeight, Math.max(child.getMeasuredHeight(), lineHeight));
                }

                if(j % columns == 0 || (i == childCount - 1)) {
                    totalHeight += lineHeight;
                    lineSeqCount ++;

                    j = 0;
                    lineHeight = 0;
                }
            }
            // Non-zero only when the last child index is GONE, which leaves the final visible row
            // unclosed inside the loop.
            if(lineHeight > 0) {
                totalHeight += lineHeight;

                lineSeqCount ++;
            }

            // rowsPadding goes between rows only: 3 rows of 100 px with rowsPadding 10 and no
            // padding measure 300 + 2*10 = 320.
            totalHeight += getPaddingTop() + getPaddingBottom() + Math.max(0, lineSeqCount - 1) * rowsPadding;

            // Width is the spec size whatever its mode; height is the computed total even under an
            // EXACTLY height spec.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight);

        } else {

            // 可以使用的宽度
            int childMaxWidth = MeasureSpec.getSize(widthMeasureSpec)
                    - getPaddingLeft() - getPaddingRight();

            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int cCount = getChildCount();

            // 当前行的view个数
            int lineLineSeqCount = 0;
            // 当前行的宽度
            int lineWidth = 0;
            // 已换行的次数
            int lineSeqCount = 0;
            // 最大行宽
            int modeWidth = 0;
            // 换行时累计的高度
            int totalHeight = 0;
            // 行高
            int lineHeight = 0;

            for (int i = 0; i < cCount; i++) {
                View child = getChildAt(i);
                // 如果已经是隐藏的，就忽略
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

                // 如果需要换行
                if (columnsPadding + lineWidth + childWidth > childMaxWidth) {
                    // 对比得到最大宽度
                    modeWidth = Math.max(lineWidth, modeWidth);
                    // The height of the row just finished is added on wrap; the row still open
                    // is added once at the end through lineHeight.
                    totalHeight += lineHeight;
                    // A wrap seeds the new row with this child. Worked case: 100 px available, gap
                    // 10, three 40 px children: 50, then 100 (not above 100, so it stays), then 10
                    // + 100 + 40 = 150 wraps, leaving modeWidth 100 and lineWidth 50.
                    lineSeqCount ++;
                    lineHeight = childHeight;
                    lineWidth = columnsPadding + childWidth;
                    lineLineSeqCount = 1;
                } else {
                    // 叠加行宽
                    lineWidth += columnsPadding + childWidth;
                    // 得到当前行最大的高度
                    lineHeight = Math.max(lineHeight, childHeight);
                    lineLineSeqCount ++;
                }
            }

            // The open row counts as a line only if it holds a child; with no visible children the
            // height is just the padding.
            int lineCount = lineLineSeqCount > 0 ? lineSeqCount + 1 : lineSeqCount;
            int maxWidth = Math.max(modeWidth, lineWidth) + getPaddingLeft() + getPaddingRight();
            int measuredHeight = totalHeight + (lineHeight + getPaddingTop() + getPaddingBottom() + Math.max(0, lineCount - 1) * rowsPadding);

            setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : maxWidth,
                    heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : measuredHeight);
        }
    }

    /**
     * requestLayout reruns onMeasure and onLayout, which both branch on columns, so zero or below
     * switches back to flow mode.
     */
    public void setColumns(int columns) {
        this.columns = columns;

        // 重新布局
        requestLayout();
    }
}

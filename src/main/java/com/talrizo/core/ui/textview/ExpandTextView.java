/*
 * Collapses text longer than a threshold to that many lines and reports whether it did so.
 * Construction, setText and setThresholdLines all reset the state to UNKOWN and lift the line
 * limit. The next measure then counts the lines and moves to SHRINK (limited to the threshold) or
 * ENOUGH (the text fits), telling the listener once. setMaxLines records the current limit so that
 * onMeasure can tell whether the view is still unlimited.
 */
package com.talrizo.core.ui.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrizo.core.AppResources;
import com.talrizo.core.ui.textview.spannable.SpannableTextView;

public class ExpandTextView extends SpannableTextView {

    public enum ExpandState{
        UNKOWN, EXPAND, ENOUGH, SHRINK
    }
    private final int unlimitedLines = Integer.MAX_VALUE;

    private int thresholdLines = 3;

    ExpandState state = ExpandState.UNKOWN;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMovement(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMovement(context, attrs);
    }

    /**
     * Returns the view to the unmeasured state with no line limit, so the next onMeasure counts
     * every line of the text.
     */
    private void resetState(){
        this.state = ExpandState.UNKOWN;
        setMaxLines(unlimitedLines);
    }

    private void initMovement(Context context, AttributeSet attrs){
        if(attrs!=null){
            TypedArray array = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app);
            try{
                thresholdLines = array.getInt(AppResources.Styleable.app_expandMaxLines, 3);
            }catch(Exception ignored){
            }
            array.recycle();
        }
        resetState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only while unmeasured and unlimited; if a caller sets its own maxLines after a
        // reset, no state is decided.
        if(state == ExpandState.UNKOWN && this.currentMaxLines==unlimitedLines){
            int totalCount = getLineCount();
            // getLineCount is 0 while no layout exists; the state then stays UNKOWN so that a
            // later measure tries again.
            if(totalCount>0){
                if(totalCount>thresholdLines){
                    setMaxLines(thresholdLines);
                    // Remeasures so that the reported size matches the threshold; with 5 lines and
                    // a threshold of 3 the view ends at 3 lines in SHRINK.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    state = ExpandState.SHRINK;
                    if(listener!=null){
                        listener.onStateChanged(state);
                    }
                }else{
                    state = ExpandState.ENOUGH;
                    if(listener!=null){
                        listener.onStateChanged(state);
                    }
                }
            }
        }

    }

    private OnExpandStateListener listener;

    public interface OnExpandStateListener{
        public void onStateChanged(ExpandState state);
    }
    public void setListener(OnExpandStateListener l){
        this.listener = l;
    }

    /**
     * Mirrors the last limit passed to setMaxLines, because onMeasure compares it with
     * unlimitedLines.
     */
    private int currentMaxLines;

    @Override
    public void setMaxLines(int maxlines) {
        this.currentMaxLines = maxlines;

        super.setMaxLines(maxlines);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The reset runs after super.setText so that the new text is measured from scratch with no
        // line limit.
        super.setText(text, type);
        resetState();
    }

    public void setThresholdLines(int thresholdLines) {
        this.thresholdLines = thresholdLines;
        // Only resets the state; the new threshold is applied at the next measure pass.
        resetState();
    }
}

/*
 * Shows text cut to a line limit with "..." appended, trimming characters from the visible part
 * until the text plus the ellipsis fits. The cut is computed once for each text. setText stores
 * the full text and marks the state UNKOWN, the next onMeasure does the trimming and marks it
 * FIXED, and later measures just delegate. getText keeps returning the full text, not the
 * shortened copy on screen, and a listener receives the total and visible line counts after each
 * cut.
 */
package com.talrizo.core.ui.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talrizo.core.AppResources;
import com.talrizo.core.ui.textview.spannable.SpannableTextView;

public class EllipsizeTextView extends SpannableTextView {

    public enum MeasureState {
        UNKOWN, FIXED
    }

    public interface OnTextMeasureListener {
        void onTextMeasured(int totalLines, int visibleLines);
    }

    private final int unlimitedLines = Integer.MAX_VALUE;

    /**
     * Line limit before ellipsizing; the styled attribute can override it, and the default is 3.
     */
    private int thresholdLines = 3;

    private CharSequence originalText;

    private TextView.BufferType bufferType = TextView.BufferType.NORMAL;

    MeasureState state = MeasureState.UNKOWN;

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMovement(context, attrs);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMovement(context, attrs);
    }

    /**
     * Reads ellipsizeMaxLines from the layout attributes; any error while reading keeps the
     * default of 3.
     */
    private void initMovement(Context context, AttributeSet attrs){
        if(attrs!=null){
            TypedArray array = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app);
            try{
                thresholdLines = array.getInt(AppResources.Styleable.app_ellipsizeMaxLines, 3);
            }catch(Exception ignored){
            }
            array.recycle();
        }
    }

    @Override
    public CharSequence getText() {
        // Returns the full text given to setText, so callers never see the truncated copy that
        // onMeasure writes through super.setText.
        if(originalText != null){
            return originalText;
        }
        return super.getText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(state == MeasureState.UNKOWN){
            int maxLines = thresholdLines;
            // Measures with no limit first so that getLineCount reports how many lines the whole
            // text needs.
            setMaxLines(unlimitedLines);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int totalCount = getLineCount();
            if(totalCount>maxLines){
                setMaxLines(maxLines);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // Offset just past the last character that fits on the last allowed line; with
                // maxLines 3 this is the end of line index 2.
                int end = getLayout().getLineEnd(maxLines-1);
                CharSequence toToTest;
                // strip trailing whitespace from the visible part
                for(toToTest = originalText.subSequence(0, end); toToTest != null && toToTest.length() > 0
                        && toToTest.subSequence(toToTest.length()-1, toToTest.length()).toString().trim().length() == 0;
                        toToTest = toToTest.subSequence(0, toToTest.length()-1)){
                }
                // Each pass keeps limit fewer characters, appends "...", and remeasures until the
                // text fits within maxLines or nothing is left to drop. For example, if "..."
                // spills onto a fourth line, pass 0 tries the whole visible part, pass 1 drops one
                // character, and so on.
                int limit = 0;
                do{
                    CharSequence tst = toToTest.subSequence(0, toToTest.length()-limit);
                    CharSequence shown;
                    // Spanned text is copied into a builder so that its spans survive the appended
                    // ellipsis.
                    if(tst instanceof Spanned){
                        SpannableStringBuilder b = new SpannableStringBuilder(tst);
                        b.append("...");
                        shown = b;
                    }else{
                        shown = tst.toString() + "...";
                    }
                    // super.setText skips this class's override, so originalText and the state
                    // stay untouched while the trimmed copy is measured.
                    super.setText(shown, bufferType);
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    limit++;
                }while(getLineCount()>maxLines && limit<toToTest.length());
            }
            if(measureListener!=null){
                // visibleLines is capped at the threshold; with 5 total lines and a threshold of 3
                // the listener gets (5, 3).
                measureListener.onTextMeasured(totalCount, Math.min(maxLines, totalCount));
            }
            // FIXED makes later measures reuse the trimmed text until setText resets the state.
            state = MeasureState.FIXED;
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    OnTextMeasureListener measureListener;

    public void setOnTextMeasureListener(OnTextMeasureListener measureListener){
        this.measureListener = measureListener;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType inType) {
        this.bufferType = inType;
        this.originalText = text;
        // Resetting to UNKOWN makes the next measure recompute the cut for the new text.
        this.state = MeasureState.UNKOWN;
        super.setText(text, inType);
    }

    public void setThresholdLines(int thresholdLines) {
        this.thresholdLines = thresholdLines;
        // Reapplying the full text through setText puts the state back to UNKOWN, so the new limit
        // is used on the next layout.
        setText(originalText);
        requestLayout();
    }

}

/*
 * A TextView wired to the shared SpannableLinkMovementMethod that claims a touch only while a link
 * is pressed, and that reports no focus and ignores scroll requests. The movement method updates
 * consumeTouch during super.onTouchEvent, and onTouchEvent returns that flag, so touches outside
 * links are left for parent views.
 */
package com.talrizo.core.ui.textview.spannable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpannableTextView extends TextView {
    public SpannableTextView(Context context) {
        super(context);
        initMovement(context, null);
    }
    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMovement(context, attrs);
    }
    public SpannableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMovement(context, attrs);
    }

    private void initMovement(Context context, AttributeSet attrs){
        this.setMovementMethod(SpannableLinkMovementMethod.getInstance());
    }

    /**
     * Written by SpannableLinkMovementMethod; it is true from a down on a clickable span until the
     * matching up or cancel.
     */
    boolean consumeTouch = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The movement method runs inside this call and updates consumeTouch before the flag is
        // returned.
        super.onTouchEvent(event);
        return consumeTouch;
    }

    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public boolean hasWindowFocus() {
        return false;
    }

    /**
     * 禁止滚动视图
     */
    @Override
    public void computeScroll() {
    }

    /**
     * 禁止滚动视图
     */
    @Override
    public void scrollBy(int x, int y) {
    }

    /**
     * 禁止滚动视图
     */
    @Override
    public void scrollTo(int x, int y) {
    }
}

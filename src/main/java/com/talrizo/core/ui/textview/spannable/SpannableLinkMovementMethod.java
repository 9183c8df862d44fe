/*
 * Turns touches on clickable spans into clicks and tells a SpannableTextView whether to consume
 * the current touch. On a down or up event it maps the touch point to a text offset. A down over a
 * span selects that span and sets the view's consumeTouch flag, an up over a span clicks it and
 * clears the flag, and a touch off every span clears both the selection and the flag and returns
 * false. A cancel clears the flag, and every other event goes to the standard Touch handling.
 */
package com.talrizo.core.ui.textview.spannable;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpannableLinkMovementMethod extends LinkMovementMethod {

    /**
     * A single shared instance; it keeps no per-view state, since the flag lives on each widget.
     */
    private static final SpannableLinkMovementMethod INSTANCE = new SpannableLinkMovementMethod();

    public static SpannableLinkMovementMethod getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable spannable,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch to layout coordinates by removing padding and adding scroll; a
            // touch at x=50 with 10 px of left padding and no scroll becomes layout x=40.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Finds the spans that cover this exact offset; when several overlap, only the first
            // one returned is used.
            ClickableSpan[] links = spannable.getSpans(off, off,
                    ClickableSpan.class);
            if (links.length == 0) {
                Selection.removeSelection(spannable);
                if(widget instanceof SpannableTextView){
                    ((SpannableTextView)widget).consumeTouch = false;
                }
                return false;
            } else {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                    if(widget instanceof SpannableTextView){
                        ((SpannableTextView)widget).consumeTouch = false;
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(spannable,
                            spannable.getSpanStart(links[0]),
                            spannable.getSpanEnd(links[0]));
                    if(widget instanceof SpannableTextView){
                        ((SpannableTextView)widget).consumeTouch = true;
                    }
                }
                return true;
            }
        }

        if (action == MotionEvent.ACTION_CANCEL && widget instanceof SpannableTextView) {
            ((SpannableTextView)widget).consumeTouch = false;
        }
        // Move events, and any event not handled above, fall through to the standard touch
        // handling.
        return Touch.onTouchEvent(widget, spannable, event);
    }

}

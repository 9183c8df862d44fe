/*
 * Radio button whose touches do nothing where its bitmap background is blank. dispatchTouchEvent
 * maps each touch onto the bitmap from getCurrentBitmap and consumes the event when that pixel is
 * 0. Otherwise, or when there is no bitmap, normal radio button handling runs.
 */
package com.talrizo.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioButton;

public class TransEventRadioButton extends RadioButton {

    public TransEventRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransEventRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the bitmap behind a plain bitmap background, or behind the current state of a
     * state-list background. Any other drawable gives null, which turns the pixel test off.
     */
    private Bitmap getCurrentBitmap() {
        Drawable drawable = getBackground();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof StateListDrawable) {
            drawable = drawable.getCurrent();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    // touches on fully transparent background pixels are swallowed without effect
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            Bitmap currentBitmap = getCurrentBitmap();
            if (currentBitmap != null) {
                // Scales view coordinates to bitmap pixels: a 100px wide view over a 50px bitmap
                // maps x 40 to column 20.
                int bx = (int) (event.getX() / getWidth() * currentBitmap.getWidth());
                int by = (int) (event.getY() / getHeight() * currentBitmap.getHeight());
                // A touch on the far edge or outside the view gives an index outside the bitmap,
                // so getPixel throws and the catch falls back to normal dispatch.
                int c = currentBitmap.getPixel(bx, by);
                // Only an all-zero pixel matches. Returning true consumes the touch, so it neither
                // checks this button nor reaches views behind it.
                if (c == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return super.dispatchTouchEvent(event);
    }
}

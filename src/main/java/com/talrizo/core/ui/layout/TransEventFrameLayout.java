/*
 * Lets touches fall through where the background bitmap is fully transparent: dispatchTouchEvent
 * samples the background pixel under the finger, declines the event when the colour value is 0,
 * and otherwise dispatches normally.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 根据图片透明度而透传点击事件
 */
public class TransEventFrameLayout extends FrameLayout {

    public TransEventFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TransEventFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TransEventFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only a BitmapDrawable background, or a StateListDrawable whose current state is a
     * BitmapDrawable, yields a bitmap; anything else returns null, and the touch is then
     * dispatched normally.
     */
    private Bitmap getCurrentBitmap() {
        Drawable drawable = this.getBackground();
        if(!(drawable instanceof BitmapDrawable)) {
            if(drawable instanceof StateListDrawable) {
                drawable = drawable.getCurrent();
                if(!(drawable instanceof BitmapDrawable)) {
                    return null;
                }
            } else {
                return null;
            }
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            Bitmap bitmap = getCurrentBitmap();
            if(bitmap != null) {
                // Touch coordinates are scaled from view size to bitmap size: in a 200 px wide
                // view over a 100 px bitmap, x = 150 samples column 75. Coordinates outside the
                // bitmap make getPixel throw, and the catch below then falls back to normal
                // dispatch.
                int color = bitmap.getPixel((int) (ev.getX() / this.getWidth() * bitmap.getWidth()), (int) (ev.getY() / this.getHeight() * bitmap.getHeight()));
                // 透明部分不响应事件
                if (color == 0) {
                    // Returning false leaves the event unhandled, so views behind this one can receive it.
                    return false;
                }
            }
        } catch (Exception e) {

        }

        return super.dispatchTouchEvent(ev);
    }
}

/*
 * Samples the bitmap pixel under each touch and consumes the event when that pixel is zero;
 * otherwise normal ImageView dispatch runs. Only bitmap drawables, directly or as the current
 * state of a state-list drawable, are checked.
 */
package com.talrizo.core.ui.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 全透明像素处的触摸事件直接消费，不交给ImageView处理
 */
@SuppressLint("AppCompatCustomView")
public class TransEventImageView extends ImageView {

	public TransEventImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TransEventImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Other drawable types yield null, which leaves touches to normal handling.
	 */
	private Bitmap getCurrentBitmap(){
		Drawable d = this.getDrawable();
		if(d instanceof BitmapDrawable){
			return ((BitmapDrawable)d).getBitmap();
		}
		if(d instanceof StateListDrawable){
			d = d.getCurrent();
			if(d instanceof BitmapDrawable){
				return ((BitmapDrawable)d).getBitmap();
			}else{
				return null;
			}		
		}
		return null;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try{
			Bitmap bm = getCurrentBitmap();
			if(bm != null){
				// View coordinates are used as bitmap pixel coordinates, with no image matrix or
				// padding applied. Zero means all four ARGB channels are zero; out-of-range points
				// throw and fall through to normal dispatch.
				int p=bm.getPixel((int) ev.getX(), (int) ev.getY());
				if(p == 0) return true;
			}
		}catch(Exception e){
		}

    	return super.dispatchTouchEvent(ev);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
	    return super.onTouchEvent(event);
    }
	
}

/*
 * LazyLoadingImageView that cuts the loaded image to the shape of a mask bitmap. After the parent
 * draws, the mask is stretched over the area inside the padding and drawn with DST_IN, so only
 * pixels where the mask is opaque remain. The mask comes from the app_maskImageResource attribute
 * or the two setters; a null mask draws the plain image.
 */
package com.talrizo.core.ui.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.talrizo.core.AppResources;

public class MaskImageView extends LazyLoadingImageView {

    private Bitmap maskBitmap;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PorterDuffXfermode maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);


    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // A hardware layer makes the DST_IN blend act on this view's own pixels only; it is set
        // even without attributes.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        if(attrs != null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app, 0, 0);

            try{
                // A missing attribute gives 0; setMaskImageResource swallows any exception that
                // decoding it throws.
                int maskImageRes = typedArray.getResourceId(AppResources.Styleable.app_maskImageResource, 0);
                setMaskImageResource(maskImageRes);
            }
            catch(Exception e){
            }

            typedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(maskBitmap != null){
            canvas.drawColor(0);
        }

        super.onDraw(canvas);

        if(maskBitmap != null) {
            // The whole mask bitmap is the source, so its aspect ratio is not kept when the padded
            // area differs.
            srcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            // The right and bottom values are edge coordinates, so the mask fills the area inside
            // the padding.
            dstRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());

            // Reset on every draw so no earlier setting on the shared Paint leaks into this blend.
            maskPaint.reset();
            maskPaint.setAntiAlias(true);
            maskPaint.setFilterBitmap(true);
            maskPaint.setDither(true);
            maskPaint.setXfermode(maskXfermode);

            canvas.drawBitmap(maskBitmap, srcRect, dstRect, maskPaint);

            maskPaint.setXfermode(null);
        }

    }

    /**
     * Does not call invalidate, so a new mask shows only on the next redraw; null turns masking
     * off.
     */
    public void setMaskImageBitmap(Bitmap bitmap){
        this.maskBitmap = bitmap;
    }
    /**
     * An exception leaves the previous mask in place, while a null from decoding clears it.
     */
    public void setMaskImageResource(int res){
        try {
            this.setMaskImageBitmap(BitmapFactory.decodeResource(getResources(), res));
        }
        catch(Exception e){

        }
    }
}

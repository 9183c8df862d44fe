/*
 * Picasso transformation that draws the source through a bitmap shader into a new bitmap of the
 * same size, clipped to a rounded rectangle, and then recycles the source.
 */
package com.talrizo.core.ui.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of the loaded bitmap with a radius of half its
 * shorter side, so a square image comes out as a circle.
 */
public class RoundedCornersTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A 200 x 100 bitmap gets a radius of 50, so its two short ends become semicircles.
        float radius = Math.min(width, height) / 2f;

        // The corners must be transparent, so the result always has an alpha channel.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Constant because the transform has no settings; Picasso uses this key in its caching of
        // transformed results.
        return "rounded_corners";
    }
}

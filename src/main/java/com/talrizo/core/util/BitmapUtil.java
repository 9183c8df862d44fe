/*
 * Bitmap helpers for rotating, square cropping, capturing a view and encoding to bytes.
 * compressToSize ties them together. It measures the bitmap with sizeOfBitmap, scales it and
 * optionally crops it with centerCrop when over the limit, then re-encodes at falling JPEG quality
 * until the output fits.
 */
package com.talrizo.core.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public static String lineSeparator = System.getProperty("line.separator");

    /**
     * Returns a new bitmap rotated by angle degrees and sized to the rotated bounds; a null source
     * gives null.
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        if(source != null){
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        }
        return null;
    }

    /**
     * Crops the largest centered square and, when 0 < maxWidth < its side, shrinks it about the
     * same center: 400x300 with maxWidth 200 gives side 300 at left 50, then side 200 at left 100,
     * top 50.
     */
    public static Bitmap centerCrop(Bitmap image, int maxWidth) {
        int width = image.getWidth();
        int height = image.getHeight();

        int olength = width > height ? height : width;
        int left = width > height ? (width - height) / 2 : 0;
        int top = width > height ? 0: (height - width) / 2;

        if(maxWidth > 0 && maxWidth < olength){
            int d = (olength - maxWidth) / 2;
            olength = maxWidth;
            left += d;
            top += d;
        }

        return Bitmap.createBitmap(image, left, top, olength, olength, null, true);
    }

    public static final Bitmap captureView(View view, float scale)
    {
        // A zero-sized view, or a scale that rounds a side down to 0, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap((int) (view.getWidth() * scale), (int) (view.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // Offsets by the scroll position so the region currently in view lands at the bitmap's
        // origin.
        canvas.translate(-view.getScrollX() * scale, -view.getScrollY() * scale);
        view.draw(canvas);
        return bitmap;
    }

    public static byte[] toPngBytes(Bitmap bitmap){
        if(bitmap == null) return null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, os);
        return  os.toByteArray();
    }

    /**
     * sizeToKB is compared directly with byte counts, both the in-memory size and the encoded
     * length. The loop steps JPEG quality from 90 down to 10 and may still return more bytes than
     * the limit. Any failure gives null.
     */
    public static byte[] compressToSize(Bitmap bitmap, long sizeToKB, int pixeSize, boolean centerCrop) {
        if(bitmap == null) return null;
        Bitmap mbmp = bitmap;
        try {
            if(sizeOfBitmap(bitmap) > sizeToKB) {
                try {
                    /* 调整图片大小，使宽和高中的较小值约为pixeSize */
                    int picSide = bitmap.getWidth() > bitmap.getHeight()? (bitmap.getWidth()/bitmap.getHeight())*pixeSize :pixeSize;
                    mbmp = Bitmap.createScaledBitmap(bitmap, picSide, (int) ((float) bitmap.getHeight() / (float) bitmap.getWidth() * (float) picSide), true);

                    if(centerCrop){
                        mbmp = centerCrop(mbmp, pixeSize);
                    }
                } catch (Throwable t) {
                    /* 如果出错就centerCrop */
                    mbmp = centerCrop(bitmap, pixeSize);
                }
            }

            int options = 100;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            mbmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            while (options > 10 && os.toByteArray().length > sizeToKB) {
                os.reset();
                options -= 10;
                mbmp.compress(Bitmap.CompressFormat.JPEG, options, os);
            }

            return os.toByteArray();
        }catch(Throwable t) {
            return null;
        }
    }

    @SuppressLint("NewApi")
    public static int sizeOfBitmap(Bitmap bitmap) {
        // Both branches give the pixel buffer size in bytes; getByteCount exists only from API 12.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1){
            return bitmap.getRowBytes() * bitmap.getHeight();
        } else {
            return bitmap.getByteCount();
        }
    }
}

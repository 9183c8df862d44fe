/*
 * Keeps images as files in a "media" folder under the context's files directory, created on first
 * use by getMediaDir, with the given name used directly as the file name. storeImage and
 * readImageSize copy a picture into that folder, downsampled and turned upright from its EXIF
 * orientation, through FileStore.rotateAndSaveBitmap; the other methods build paths, save a bitmap
 * as JPEG at quality 100, or read and decode a stored file.
 */
package com.talrizo.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;

public final class ImageCache {

	public static String getMediaDirPath(Context context){
		return getMediaDir(context).getAbsolutePath();
	}

	public static String getMediaFilePath(Context context, String imageName){
		return getMediaDirPath(context) + File.separator + imageName;
	}

	public static final String toCacheKey(String url) {
		return ImageLoader.stripBucketPrefix(url);
	}

	public static void saveBitmap(Context context, String imageName, Bitmap bm){
		FileStore.saveBitmap(bm, getMediaFile(context, imageName).getAbsolutePath(), Bitmap.CompressFormat.JPEG, 100);
	}

	public static int[] readImageSize(Context context, String srcPath, String dest){
		try {
			float r = 0;
			ExifInterface exifInterface = new ExifInterface(srcPath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three rotation orientations are honoured; flipped or unknown values leave r
			// at 0.
			if( orientation== ExifInterface.ORIENTATION_ROTATE_90 ){
                r = 90;
            } else if ( orientation== ExifInterface.ORIENTATION_ROTATE_180 ){
                r = 180;
            } else if ( orientation== ExifInterface.ORIENTATION_ROTATE_270 ){
                r = 270;
            }
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int maxValue = Math.max(metrics.widthPixels, metrics.heightPixels);
			// The target longest side is 1.5 times the larger screen dimension, capped at 1024: a
			// 1080x1920 screen gives 2880, so 1024.
			maxValue = (int)(maxValue * 1.5);
			maxValue = maxValue > 1024 ? 1024 : maxValue;
			int[] size = new int[2];
			FileStore.rotateAndSaveBitmap(srcPath, getMediaFilePath(context, dest), maxValue, r, size);
			// Holds the saved bitmap's width and height, or zeros when decoding fails; an EXIF
			// read failure also returns zeros.
			return size;
		} catch (Exception e) {
		}
		return new int[2];
	}

	private final static File getMediaDir(Context ctx) {
		File dir = new File(ctx.getFilesDir(), "media");
		if(!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static byte[] readMedia(Context ctx, String url) {
		return FileStore.readFileBytes(getMediaFile(ctx, url));
	}

	public static boolean hasMedia(Context ctx, String url) {
		File file = getMediaFile(ctx, url);
		// A null name gives no file, so the result is false.
		return file != null && file.exists();
	}

	public static Bitmap loadBitmap(Context ctx, String url){
		try{
			byte[] data = readMedia(ctx, url);
			if(data != null)
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			else
				return null;
		} catch (Throwable t){
			return null;
		}
	}

	/**
	 * Saves a rotated, downsampled copy of the picture at srcPath under the name dest.
	 */
	public static void storeImage(Context context, String srcPath, String dest) {
		readImageSize(context, srcPath, dest);
	}

	private static File getMediaFile(Context ctx, String url) {
		if(url == null)
			return null;
		return new File(getMediaDir(ctx), url);
	}
}

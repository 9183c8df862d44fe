/*
 * Draws a single bitmap stretched across a left-aligned part of the view, with the part's width
 * set by percent from 0 to 100. The bitmap and the starting percent come from XML attributes.
 * setBitmap and setPercent change them later and ask for a redraw from any thread.
 */
package com.talrizo.core.ui.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrizo.core.AppResources;

/**
 * 百分比进度条
 */
public class BitmapProgressBar extends View {

	public BitmapProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		readAttributes(attrs);
	}

	public BitmapProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		readAttributes(attrs);
	}

	Bitmap bitmap;
	/** 进度条完成百分比 [0,100] */
	int percent;

	Rect srcRect = new Rect();
	Rect destRect = new Rect();

	/** 读取Xml属性，并读取进度条的percent */
	private void readAttributes(AttributeSet attrs) {
		// 读取xml
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.app, 0, 0);
			try {
				bitmap = BitmapFactory.decodeResource(getResources(), a.getResourceId(AppResources.Styleable.app_bitmapResId, 0));
				this.percent = a.getInt(AppResources.Styleable.app_percent, 0);
			} catch (Exception e) {
			}
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(bitmap==null) {
			return ;
		}

		int width = getWidth();
		int height = getHeight();

		srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// 绘制进度
		destRect.set(0, 0, (width * percent) / 100, height);

		canvas.drawBitmap(bitmap, srcRect, destRect,  null);

	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;

		postInvalidate();
	}

	public void setPercent(int percent) {
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
		this.percent = Math.max(0, Math.min(percent, 100));

		postInvalidate();
	}
}

/*
 * Shows a picked image in a crop-mode PhotoImageView and saves a square cut of what is on screen.
 * initPage reads the source Uri and the output extra, then waits for layout, because the padding
 * depends on the measured height of crop_top_view; the image is decoded only once that height is
 * positive. savePhoto draws the view into a square bitmap, writes it as a PNG to the output path,
 * then sets RESULT_OK and goes back.
 */
package com.talrizo.core.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talrizo.core.AppResources;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.PhotoImageView;
import com.talrizo.core.util.FileStore;

@BindLayout(name="crop_photo")
public class CropPhotoActivity extends BaseActivity {
	
	private PhotoImageView photoView;
	private Uri outputUri;
	

	@Override
	protected void onControllerReady(ModelObservable controller) {
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		Intent intent = getIntent();
		final Uri sourceUri = intent.getData();
		// MediaStore.EXTRA_OUTPUT is the "output" extra that AppActions.startCrop sets.
		outputUri = (Uri) intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
		
		photoView = (PhotoImageView) this.findViewById(AppResources.IdRes.originalImg);
		photoView.setCropMode(true);
		showDialog();
		photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					try {
						int photoLen = findViewById(AppResources.IdRes.crop_top_view).getHeight();
						// While the height is still 0, the listener stays registered and this
						// check runs again on the next layout pass.
						if(photoLen > 0){
							photoView.setPadding(0, photoLen, 0, photoLen);
							Bitmap bitMap = FileStore.decodeSampledBitmap(FileStore.getPath(getContext(), sourceUri), 1440);
							photoView.setImageBitmap(bitMap);
							photoView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
							hideDialog();
						}
					} catch (Throwable ex) {
						// retry a little later, loading straight from the uri path
						final ViewTreeObserver.OnGlobalLayoutListener listener = this;
						// After any failure, the load retries once 100 ms later, decoding from the
						// Uri's raw path instead of FileStore.getPath.
						MainThread.runOnUiThreadDelayed(new Runnable() {
							@Override
							public void run() {
								int photoLen = findViewById(AppResources.IdRes.crop_top_view).getHeight();
								photoView.setPadding(0, photoLen, 0, photoLen);
								Bitmap bitMap = FileStore.decodeSampledBitmap(sourceUri.getPath(), 1440);
								photoView.setImageBitmap(bitMap);
								photoView.getViewTreeObserver()
										.removeGlobalOnLayoutListener(listener);
								hideDialog();
							}
						}, 100);
					}
				}
			});
	}

	public void savePhoto(View view) {
		int photoLen = photoView.getWidth();
		// For example, a view 1080 wide and 1920 high gives (1920-1080)/2 = 420. Translating by
		// -420 puts view rows 420 to 1499 into the 1080 by 1080 bitmap.
		int topPaddingLen = (photoView.getHeight() - photoLen) / 2;
		Bitmap destBitmap = Bitmap.createBitmap(photoLen, photoLen, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(destBitmap);
		canvas.translate(0, -topPaddingLen);
		photoView.draw(canvas);
		FileStore.saveBitmap(destBitmap, outputUri.getPath(), Bitmap.CompressFormat.PNG, 100);
		Intent intent = new Intent();
		this.setResult(Activity.RESULT_OK, intent);
		onBackButtonClicked(view);
	}
}

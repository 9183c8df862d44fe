/*
 * Shows a photo in crop mode and saves the centred square the user framed to the output path given
 * by the caller. initPage reads the source URI from the intent data and the target from the
 * EXTRA_OUTPUT extra, then waits for layout to load the bitmap. savePhoto draws the view into a
 * square bitmap, writes it as a PNG, returns RESULT_OK and goes back.
 */
package com.talrizo.osyg.module.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.PhotoImageView;
import com.talrizo.core.util.FileStore;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.BaseActivityPh;

@BindLayout(name="crop_photo")
public class CropPhotoActivity extends BaseActivityPh {

	private PhotoImageView photoView;
	private Uri outputUri;

	@Override
	protected void onControllerReady(ModelObservable controller) {
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		Intent intent = getIntent();

		final Uri sourceUri = intent.getData();
		// EXTRA_OUTPUT is read as a file URI, and savePhoto later writes to its path.
		outputUri = (Uri)intent.getExtras().get(MediaStore.EXTRA_OUTPUT);

		photoView = (PhotoImageView)findViewById(R.id.originalImg);
		photoView.setCropMode(true);

		showLoading();
		// Loading has to wait for layout, since the padding comes from the height of
		// crop_top_view, which is zero until it has been measured.
		photoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				try {
					View topView = findViewById(R.id.crop_top_view);
					final int padding = topView.getHeight();
					// Returning early keeps the listener attached, so it runs again on the next
					// layout pass until the height is known.
					if (padding <= 0) return;
					// Equal top and bottom padding set the square crop window to the middle of the
					// view.
					photoView.setPadding(0, padding, 0, padding);

					// The bitmap is decoded sampled against a limit of 1440 to bound memory. The
					// listener is removed only after a successful load.
					Bitmap bitmap = FileStore.decodeSampledBitmap(FileStore.getPathFromUri(getContext(),  sourceUri), 1440);
					photoView.setImageBitmap(bitmap);
					photoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					hideLoading();
				}catch(Throwable t) {
					final ViewTreeObserver.OnGlobalLayoutListener listener = this;
					// retry shortly, reading the uri's path directly
					MainThread.runOnUiThreadDelayed(new Runnable() {
						public void run() {
							View topView = findViewById(R.id.crop_top_view);
							final int padding = topView.getHeight();
							photoView.setPadding(0, padding, 0, padding);
							Bitmap bitmap = FileStore.decodeSampledBitmap(sourceUri.getPath(), 1440);
							photoView.setImageBitmap(bitmap);
							photoView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
							hideLoading();
						}
					}, 100);
				}
			}
		});

	}

	public void savePhoto(View view) {
		// The crop is a square as wide as the view, centred vertically. For a 1080 by 1920 view,
		// top is (1920 - 1080) / 2 = 420, and the canvas shifts up by 420 so rows 420 to 1499 fill
		// the bitmap.
		int cropSize = photoView.getWidth();
		int top = (photoView.getHeight() - cropSize) / 2;
		Bitmap bitmap = Bitmap.createBitmap(cropSize, cropSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(0, -top);
		photoView.draw(canvas);

		// Written as a PNG at quality 100, and the result intent carries no data, so the caller
		// reads the file back from its own output path.
		FileStore.saveBitmap(bitmap, outputUri.getPath(), Bitmap.CompressFormat.PNG, 100);

		setResult(RESULT_OK, new Intent());
		onBackButtonClicked(view);
	}

}

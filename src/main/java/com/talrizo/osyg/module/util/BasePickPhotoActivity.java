/*
 * Gives activities one flow for getting a photo from the camera or the gallery, with an optional
 * crop step, and hands the result to subclasses as a stored file name. Each entry point records
 * pendingId, the crop flag and the crop sizes, then starts an external screen under request code
 * 171 (camera), 172 (gallery) or 173 (crop). onActivityResult reads those stored fields to decide
 * whether to start cropping or to go straight to processPhoto. processPhoto copies the image into
 * the cache on a pool thread and calls onPhotoReady on the UI thread. Only one request can be in
 * flight, because later calls overwrite the shared fields.
 */
package com.talrizo.osyg.module.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talrizo.core.server.ServerManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.ImageCache;
import com.talrizo.core.util.TaskRunner;
import com.talrizo.core.util.UiUtil;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.osyg.module.BaseActivityPh;
import com.talrizo.osyg.module.AppNavigator;

import java.io.File;
import java.util.UUID;

public abstract class BasePickPhotoActivity extends BaseActivityPh {

	/**
	 * The names are fixed, so each capture or crop overwrites the same two files in the external
	 * cache dir.
	 */
	private String originalPhotoName = "photo_orig.jpg";
	private String cropPhotoName = "photo_crop.jpg";

	private int cropWidth;
	private int cropHeight;
	private int outputWidth;
	private int outputHeight;

	/**
	 * Read in onActivityResult for results 171 and 172: when it is true the picked image is sent
	 * on to the crop screen instead of being processed directly.
	 */
	boolean cropEnabled = false;

	/**
	 * Passed back to onPhotoReady unchanged, so a subclass can tell which of its requests a result
	 * belongs to.
	 */
	private int pendingId;

	private File getPhotoDir() {
		return this.getExternalCacheDir();
	}

	/**
	 * The fields are set inside the runnable, so they change only when TaskRunner actually runs
	 * it.
	 */
	public final void pickPhotoCropped(final int id, final int cropWidth, final int cropHeight, final int outputWidth, final int outputHeight) {
		TaskRunner.runForGallery(asActivityCallback(), new Runnable() {
			public void run() {
				pendingId = id;
				cropEnabled = true;
				BasePickPhotoActivity.this.cropWidth = cropWidth;
				BasePickPhotoActivity.this.cropHeight = cropHeight;
				BasePickPhotoActivity.this.outputWidth = outputWidth;
				BasePickPhotoActivity.this.outputHeight = outputHeight;
				AppNavigator.pickImageFromGallery(BasePickPhotoActivity.this, 172);
			}
		}, null);
	}

	/**
	 * The stored name is the current server name, an underscore, a random UUID and ".jpg", for
	 * example "main_" followed by the UUID and ".jpg"; if reading the server throws, the exception
	 * is ignored. onPhotoReady runs on the UI thread after the image has been stored.
	 */
	protected void processPhoto(final int pendingId, final int resultCode, final Uri uri) {
		showLoading();
		BackgroundExecutor.runOnPool(new Runnable() {
			public void run() {
				String name = null;
				try {
					name = ServerManager.getInstance().getCurrentServer().getName() + "_";
				} catch (Exception ignore) {
				}
				final String fileName = name + UUID.randomUUID() + ".jpg";
				ImageCache.storeImage(BasePickPhotoActivity.this.getSelf(), FileStore.getPathFromUri(getApplicationContext(), uri), fileName);
				hideLoading();
				MainThread.runOnUiThread(new Runnable() {
					public void run() {
						onPhotoReady(pendingId, resultCode, fileName);
					}
				});
			}
		});
	}

	/**
	 * Called with a null fileName whenever the camera, gallery or crop screen returns anything but
	 * RESULT_OK.
	 */
	protected abstract void onPhotoReady(int pendingId, int resultCode, String fileName);

	/**
	 * The camera writes straight to the fixed original file, which onActivityResult later reads
	 * back for code 171.
	 */
	public final void takePhoto(final int pendingId, final boolean front) {
		TaskRunner.runForCamera(asActivityCallback(), new Runnable() {
			public void run() {
				BasePickPhotoActivity.this.pendingId = pendingId;
				cropEnabled = false;
				AppNavigator.startCamera(BasePickPhotoActivity.this, 171, front, getOriginalUri());
			}
		}, null);
	}

	public final void takePhotoCropped(final int pendingId, final boolean front, final int cropWidth, final int cropHeight, final int outputWidth, final int outputHeight) {
		TaskRunner.runForCamera(asActivityCallback(), new Runnable() {
			public void run() {
				BasePickPhotoActivity.this.pendingId = pendingId;
				cropEnabled = true;
				BasePickPhotoActivity.this.cropWidth = cropWidth;
				BasePickPhotoActivity.this.cropHeight = cropHeight;
				BasePickPhotoActivity.this.outputWidth = outputWidth;
				BasePickPhotoActivity.this.outputHeight = outputHeight;
				AppNavigator.startCamera(BasePickPhotoActivity.this, 171, front, getOriginalUri());
			}
		}, null);
	}

	/**
	 * Item 0 leads to the camera and item 1 to the gallery; defaultCrop picks the screen-sized
	 * square crop over no crop.
	 */
	public void showPhotoSourceDialog(final int pendingId, final boolean defaultCrop, final boolean front) {
		UiUtil.showListDialog(getSelf(), new String[]{"拍照", "从手机相册选择"}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						TaskRunner.runForCamera(asActivityCallback(), new Runnable() {
							public void run() {
								if (defaultCrop) {
									takePhotoDefaultCrop(pendingId, front);
								} else {
									takePhoto(pendingId, front);
								}
							}
						}, null);
						break;
					case 1:
						TaskRunner.runForGallery(asActivityCallback(), new Runnable() {
							public void run() {
								if (defaultCrop) {
									pickPhotoDefaultCrop(pendingId);
								} else {
									pickPhoto(pendingId);
								}

							}
						}, null);
						break;
				}
			}
		});
	}

	public final void pickPhoto(final int pendingId) {
		TaskRunner.runForGallery(asActivityCallback(), new Runnable() {
			public void run() {
				BasePickPhotoActivity.this.pendingId = pendingId;
				cropEnabled = false;
				AppNavigator.pickImageFromGallery(BasePickPhotoActivity.this, 172);
			}
		}, null);
	}

	/**
	 * Width of 1080 or less gives 640, up to 1440 gives 720, and wider gives 800; a 1440-pixel
	 * screen yields a 720 by 720 crop and output. If reading the metrics throws, size stays 0 and
	 * falls back to 640.
	 */
	public final void takePhotoDefaultCrop(int pendingId, boolean front) {
		// crop size follows the screen width
		int photoSize = 0;
		try {
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			if (screenWidth <= 1080)
				photoSize = 640;
			else if (screenWidth <= 1440)
				photoSize = 720;
			else
				photoSize = 800;
		} catch (Exception ex) {

		}
		if (photoSize <= 0)
			photoSize = 640;
		takePhotoCropped(pendingId, front, photoSize, photoSize, photoSize, photoSize);
	}

	/**
	 * Uses the same width-to-size mapping as takePhotoDefaultCrop, but for gallery picks.
	 */
	public final void pickPhotoDefaultCrop(int pendingId) {
		int photoSize = 0;
		try {
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			if (screenWidth <= 1080)
				photoSize = 640;
			else if (screenWidth <= 1440)
				photoSize = 720;
			else
				photoSize = 800;
		} catch (Exception ex) {

		}
		if (photoSize <= 0)
			photoSize = 640;
		pickPhotoCropped(pendingId, photoSize, photoSize, photoSize, photoSize);
	}

	/**
	 * Always asks for the front camera when the user picks the camera option.
	 */
	public void choosePhoto(int pendingId, boolean isDefaultCrop) {
		showPhotoSourceDialog(pendingId, isDefaultCrop, true);
	}

	/**
	 * Ignores request codes it did not start. The gallery result carries its image in the intent
	 * data, the camera result lives in the fixed original file, and a crop result always goes to
	 * processPhoto whatever cropEnabled says.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (172 != requestCode && 171 != requestCode && 173 != requestCode)
			return;

		if (resultCode != Activity.RESULT_OK) {
			onPhotoReady(pendingId, resultCode, null);
			return;
		}

		switch (requestCode) {
			case 172:
				if (cropEnabled) {
					Uri uri = data.getData();
					AppNavigator.cropPhoto(this, 173, uri, getCropUri(), cropWidth, cropHeight, outputWidth, outputHeight);
				} else {
					Uri uri = data.getData();
					processPhoto(pendingId, resultCode, uri);
				}
				break;
			case 171:
				if (cropEnabled) {
					Uri uri = getOriginalUri();
					AppNavigator.cropPhoto(this, 173, uri, getCropUri(), cropWidth, cropHeight, outputWidth, outputHeight);
				} else {
					Uri uri = getOriginalUri();
					processPhoto(pendingId, resultCode, uri);
				}
				break;
			case 173:
				Uri uri = getCropUri();
				processPhoto(pendingId, resultCode, uri);
				break;
		}
	}

	protected Uri getOriginalUri() {
		File dir = getPhotoDir();
		return Uri.fromFile(new File(dir, originalPhotoName));
	}

	protected Uri getCropUri() {
		File dir = getPhotoDir();
		return Uri.fromFile(new File(dir, cropPhotoName));
	}

}

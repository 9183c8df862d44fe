/*
 * Fragment version of the photo flow: camera or gallery, then an optional crop, then a copy into
 * the image cache reported through onPhotoReady. Request codes are 30301 for the camera, 30302 for
 * the gallery and 30303 for the crop screen. The pick and take methods set pendingId, the crop
 * flag and the sizes at once, with no TaskRunner wrap except in showPhotoSourceDialog.
 * onActivityResult reads those fields to route each result. processPhoto reports failures as
 * RESULT_CANCELED with a null name.
 */
package com.talrizo.osyg.module.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.talrizo.core.server.ServerManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.ImageCache;
import com.talrizo.core.util.TaskRunner;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.module.BaseFragmentPh;
import com.talrizo.osyg.module.AppNavigator;

import java.io.File;
import java.util.UUID;

public abstract class BasePickPhotoFragment extends BaseFragmentPh {

	/**
	 * Fixed file names in the host activity's external cache dir, so each new capture replaces the
	 * last one.
	 */
	private String originalPhotoName = "photo_orig.jpg";
	private String cropPhotoName = "photo_crop.jpg";

	private int cropWidth;
	private int cropHeight;
	private int outputWidth;
	private int outputHeight;

	boolean cropEnabled = false;

	private int pendingId;

	private File getPhotoDir() {
		// Depends on getActivity, so it works only while the fragment is attached.
		return getActivity().getExternalCacheDir();
	}

	public final void pickPhotoCropped(final int pendingId, final int cropWidth, final int cropHeight, final int outputWidth, final int outputHeight) {
		this.pendingId = pendingId;
		cropEnabled = true;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		this.outputWidth = outputWidth;
		this.outputHeight = outputHeight;
		// The cast selects the Fragment overload of pickImageFromGallery, with 30302 as its
		// request code.
		AppNavigator.pickImageFromGallery((Fragment) this, 30302);
	}

	/**
	 * Unlike the activity version, this shows a dialog instead of the loading view, and on success
	 * passes on the incoming resultCode. The file name is the server name, an underscore, a random
	 * UUID and ".jpg".
	 */
	protected void processPhoto(final int pendingId, final int resultCode, final Uri uri) {
		showDialog();
		BackgroundExecutor.runOnPool(new Runnable() {
			public void run() {
				try {
					// Server list is loaded before the name is read; any exception hides the
					// dialog and reports a cancel with a null file name.
					ServerManager.getInstance().loadServerList(getContext());
					final String orgKey = ServerManager.getInstance().getCurrentServer().getName() + "_" + UUID.randomUUID() + ".jpg";
					ImageCache.storeImage(getActivity(), FileStore.getPathFromUri(getApplicationContext(), uri), orgKey);
					hideDialog();
					MainThread.runOnUiThread(new Runnable() {
						public void run() {
							onPhotoReady(pendingId, resultCode, orgKey);
						}
					});
				} catch (Exception ex) {
					hideDialog();
					MainThread.runOnUiThread(new Runnable() {
						public void run() {
							onPhotoReady(pendingId, Activity.RESULT_CANCELED, null);
						}
					});
				}
			}
		});
	}

	protected abstract void onPhotoReady(int pendingId, int resultCode, String fileName);

	public final void takePhoto(final int pendingId, final boolean front) {
		this.pendingId = pendingId;
		cropEnabled = false;
		// The camera writes to the fixed original file, which is read back when result 30301
		// arrives.
		AppNavigator.startCamera(this, 30301, front, getOriginalUri());
	}

	public final void takePhotoCropped(final int pendingId, final boolean front, final int cropWidth, final int cropHeight, final int outputWidth, final int outputHeight) {
		this.pendingId = pendingId;
		cropEnabled = true;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		this.outputWidth = outputWidth;
		this.outputHeight = outputHeight;
		AppNavigator.startCamera(this, 30301, front, getOriginalUri());
	}

	/**
	 * Item 0 goes to the camera and item 1 to the gallery, each run through TaskRunner with the
	 * page host; the camera is always the front one.
	 */
	public void showPhotoSourceDialog(final int pendingId, final boolean defaultCrop) {
		UiUtil.showListDialog(getContext(), new String[]{"拍照", "从手机相册选择"}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						TaskRunner.runForCamera(asPageHost(), new Runnable() {
							public void run() {
								if (defaultCrop) {
									takePhotoDefaultCrop(pendingId);
								} else {
									takePhoto(pendingId, true);
								}
							}
						}, null);
						break;
					case 1:
						TaskRunner.runForGallery(asPageHost(), new Runnable() {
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
		this.pendingId = pendingId;
		cropEnabled = false;
		AppNavigator.pickImageFromGallery((Fragment) this, 30302);
	}

	/**
	 * Always a 640 by 640 crop and output, unlike the activity version, which sizes by screen
	 * width.
	 */
	public final void takePhotoDefaultCrop(int pendingId) {
		int photoSize = 640;
		takePhotoCropped(pendingId, true, photoSize, photoSize, photoSize, photoSize);
	}

	public final void pickPhotoDefaultCrop(int pendingId) {
		int photoSize = 640;
		pickPhotoCropped(pendingId, photoSize, photoSize, photoSize, photoSize);
	}

	protected Uri getOriginalUri() {
		return Uri.fromFile(new File(getPhotoDir(), originalPhotoName));
	}

	protected Uri getCropUri() {
		return Uri.fromFile(new File(getPhotoDir(), cropPhotoName));
	}

	/**
	 * Drops any other request code; any non-OK result reports a null name. A gallery result gives
	 * its URI in the intent, a camera result reads the original file, and a crop result reads the
	 * crop file.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (30302 != requestCode && 30301 != requestCode && 30303 != requestCode)
			return;

		if (resultCode != Activity.RESULT_OK) {
			onPhotoReady(pendingId, resultCode, null);
			return;
		}

		switch (requestCode) {
			case 30302:
				if (cropEnabled) {
					Uri uri = data.getData();
					AppNavigator.cropPhoto(this, 30303, uri, getCropUri(), cropWidth, cropHeight, outputWidth, outputHeight);
				} else {
					Uri uri = data.getData();
					processPhoto(pendingId, resultCode, uri);
				}
				break;
			case 30301:
				if (cropEnabled) {
					Uri uri = getOriginalUri();
					AppNavigator.cropPhoto(this, 30303, uri, getCropUri(), cropWidth, cropHeight, outputWidth, outputHeight);
				} else {
					Uri uri = getOriginalUri();
					processPhoto(pendingId, resultCode, uri);
				}
				break;
			case 30303:
				Uri uri = getCropUri();
				processPhoto(pendingId, resultCode, uri);
				break;
		}
	}

}

/*
 * Lets an activity take a photo from the camera or album, optionally route it through
 * CropPhotoActivity, and get it back as a stored image id. onActivityResult accepts only request
 * codes 171, 172 and 173, and any non-OK result reports a null id. Camera and album results either
 * start a crop with code 173 when cropOnResult is set or go straight to savePickedPhoto; a crop
 * result is saved from the crop file. savePickedPhoto stores the image off the UI thread and calls
 * the subclass's onPhotoReady on the UI thread.
 */
package com.talrizo.core.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.ImageCache;

import java.io.File;
import java.util.UUID;

public abstract class BasePickPhotoActivity<T extends ModelObservable> extends BaseActivity<T> {

	/**
	 * These are fixed names in the external cache directory, so each new capture or crop
	 * overwrites the previous one.
	 */
	private String origPhotoFileName = "photo_orig.jpg";
	private String cropPhotoFileName = "photo_crop.jpg";
	private int aspectX;
	private int aspectY;
	private int outputX;
	private int outputY;
	private int resultRequestCode;
	boolean cropOnResult= false;
	
	private File getCacheDirectory() {
		return getExternalCacheDir();
	}
	
	protected Uri getOrigPhotoUri() {
		Uri uri = Uri.fromFile(new File(this.getCacheDirectory(), this.origPhotoFileName));
		return uri;
	}


	protected Uri getCropPhotoUri() {
		return Uri.fromFile(new File(this.getCacheDirectory(), this.cropPhotoFileName));
	}
	
	/**
	 * The id is the current server's name, an underscore, a random UUID and .jpg; for example,
	 * server s gives s_<uuid>.jpg. The image at photoUri is stored under that id through
	 * ImageCache before onPhotoReady receives it.
	 */
	protected void savePickedPhoto(final int requestCode, final int resultCode, final Uri photoUri) {
		
		showDialog();
		BackgroundExecutor.runOnPool(new Runnable() {
			@Override
			public void run() {
				String fname = null;
				try {
					fname = ServerManager.getInstance().getCurrentServer().getName()+"_";
				} catch (Exception e) {
					// the prefix stays null when no current server is known
				}
				
				final String fname2 = fname+UUID.randomUUID()+".jpg";
				
				ImageCache.storeImage(getSelf(), FileStore.getPath(getApplicationContext(), photoUri), fname2);
				
				hideDialog();

				MainThread.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPhotoReady(requestCode, resultCode, fname2);
					}
				});
			}
		});
		
		
		
	}
	
	protected abstract void onPhotoReady(int requestCode, int resultCode, String photoId);
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 171: camera, 172: album, 173: crop
		switch (requestCode) {
		case 171:
		case 172:
		case 173:
			break;
		default: return;
		}
		
		if (resultCode != Activity.RESULT_OK) {
			// Callers receive resultRequestCode, not the platform request code, both here and in
			// every save below.
			this.onPhotoReady(resultRequestCode, resultCode, (String)null);
			return;
		}
		

		Uri photoUri = null;
		
		switch (requestCode) {
		case 171:
			if (cropOnResult) {
				photoUri = getOrigPhotoUri();
				AppActions.startCrop(this, 173, photoUri, getCropPhotoUri(), aspectX, aspectY, outputX, outputY);
				return;
			} 
			
			savePickedPhoto(resultRequestCode, resultCode, getOrigPhotoUri());
			return;
			
		case 172:
			if (cropOnResult) {
				// Album results carry the chosen Uri in data. Camera results are instead read from
				// the fixed original file.
				photoUri = data.getData();
				AppActions.startCrop(this, 173, photoUri, getCropPhotoUri(), aspectX, aspectY, outputX, outputY);
				return;
			} 
			
			savePickedPhoto(resultRequestCode, resultCode, data.getData());
			return;
			
		case 173:
			savePickedPhoto(resultRequestCode, resultCode, getCropPhotoUri());
			return;
		}
	}

}

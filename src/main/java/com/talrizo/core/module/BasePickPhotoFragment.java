/*
 * Fragment version of the photo pick flow. onActivityResult accepts request codes 30301 (camera),
 * 30302 (album) and 30303 (crop), and reports a null id for any non-OK result. Camera or album
 * results go either through AppActions.startCrop with code 30303 when cropOnResult is set, or
 * straight to savePickedPhoto; crop results are saved from the crop file. savePickedPhoto loads
 * ServerManager, names the image after the current server plus a random UUID, stores it through
 * ImageCache on a pool thread, and hands the id to onPhotoReady on the UI thread.
 */
package com.talrizo.core.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.ImageCache;

import java.io.File;
import java.util.UUID;

public abstract class BasePickPhotoFragment extends BaseFragment {

	private String origPhotoFileName = "photo_orig.jpg";
	private String cropPhotoFileName = "photo_crop.jpg";
	private int aspectX;
	private int aspectY;
	private int outputX;
	private int outputY;
	private int resultRequestCode;
	boolean cropOnResult= false;
	
	private File getCacheDirectory() {
		// Resolved through the hosting activity, so these Uris can only be built while the
		// fragment is attached.
		return getActivity().getExternalCacheDir();
	}
	
	protected void savePickedPhoto(final int requestCode, final int resultCode, final Uri photoUri) {
		
		showDialog();
		BackgroundExecutor.runOnPool(new Runnable() {
			@Override
			public void run() {
				// Every step sits in one try block: if loading the server, naming or storing
				// throws, the dialog is hidden and onPhotoReady is called as for a cancel, with a null id.
				String fname;
				try {
					// Loads server state with the fragment's context before reading the current
					// server; a failure here ends in the cancel path below.
					ServerManager.getInstance().load(getContext());
					fname = ServerManager.getInstance().getCurrentServer().getName()+"_"+UUID.randomUUID()+".jpg";
                    ImageCache.storeImage(getActivity(), FileStore.getPath(getApplicationContext(), photoUri), fname);
                    hideDialog();
					// Copied into a final local so the UI-thread Runnable can capture it.
					final String fname2 = fname;

					MainThread.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPhotoReady(requestCode, resultCode, fname2);
						}
					});
				} catch (Exception e) {
					hideDialog();
					MainThread.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPhotoReady(requestCode, Activity.RESULT_CANCELED, (String)null);
						}
					});
				}
		
			}
		});
		
		
		
	}
	
	protected abstract void onPhotoReady(int requestCode, int resultCode, String photoId);
	
	protected Uri getOrigPhotoUri() {
		return Uri.fromFile(new File(this.getCacheDirectory(), this.origPhotoFileName));
	}

	protected Uri getCropPhotoUri() {
		return Uri.fromFile(new File(this.getCacheDirectory(), this.cropPhotoFileName));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 30301: camera, 30302: album, 30303: crop
		switch (requestCode) {
		case 30301:
		case 30302:
		case 30303:
			break;
		default: return;
		}
		
		if (resultCode != Activity.RESULT_OK) {
			// Non-OK results, including a user cancel, report resultRequestCode with a null id and
			// start no save.
			this.onPhotoReady(resultRequestCode, resultCode, (String)null);
			return;
		}
		

		Uri photoUri = null;
		
		switch (requestCode) {
		case 30301:
			if (cropOnResult) {
				photoUri = getOrigPhotoUri();
				AppActions.startCrop(this, 30303, photoUri, getCropPhotoUri(), aspectX, aspectY, outputX, outputY);
				return;
			} 
			
			savePickedPhoto(resultRequestCode, resultCode, getOrigPhotoUri());
			return;
			
		case 30302:
			if (cropOnResult) {
				// The album's chosen Uri comes from data, whereas the camera path reads the fixed
				// original file.
				photoUri = data.getData();
				AppActions.startCrop(this, 30303, photoUri, getCropPhotoUri(), aspectX, aspectY, outputX, outputY);
				return;
			} 
			
			savePickedPhoto(resultRequestCode, resultCode, data.getData());
			return;
			
		case 30303:
			savePickedPhoto(resultRequestCode, resultCode, getCropPhotoUri());
			return;
		}
		
	}

}

/*
 * Shows one image full screen on black, built in code, with an optional menu whose only item saves
 * the image. The image comes from an image id extra or, failing that, a URL extra; with neither,
 * the activity finishes at once. Tapping the photo closes the activity, and finish adds a fade
 * transition.
 */
package com.talrizo.osyg.module.util;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.imageview.PhotoImageView;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.BaseActivityPh;

public class PhotoActivity extends BaseActivityPh {

	PhotoImageView photoView;

	@Override
	protected void onControllerReady(ModelObservable controller) {

	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setBackgroundColor(Color.BLACK);

		photoView = new PhotoImageView(this);
		frameLayout.addView(photoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The menu button sits at the top right, 48 dp tall and at least 56 dp wide, with 12 dp
		// padding on each side.
		FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, UiUtil.dp2px(this, 48));
		menuParams.gravity = Gravity.RIGHT;

		int moreBtnPadding = UiUtil.dp2px(this, 12);
		int moreBtnWidth = UiUtil.dp2px(this, 56);

		ImageView moreBtn = new ImageView(this);
		moreBtn.setImageResource(R.drawable.navbar_more_white);
		moreBtn.setBackgroundResource(R.drawable.common_highlight_mask);
		moreBtn.setScaleType(ImageView.ScaleType.CENTER);
		moreBtn.setMinimumWidth(moreBtnWidth);
		moreBtn.setPadding(moreBtnPadding, 0, moreBtnPadding, 0);

		frameLayout.addView(moreBtn, menuParams);

		setContentView(frameLayout);

		setLoading(false);
		// Loading is hidden when the load result arrives, whether it succeeded or failed.
		photoView.setImageGotListener(new LazyLoadingImageView.OnImageLoadListener() {
			@Override
			public void onLoadResult(LazyLoadingImageView imageView, boolean success) {
				hideLoading();
			}
		});

		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String imageId = getIntent().getStringExtra("KEY_S_IMAGE_ID");
		String imageUrl = getIntent().getStringExtra("KEY_S_IMAGE_URL");
		// An image id wins over a URL, and the id is loaded with an empty second argument.
		if (!TextUtils.isEmpty(imageId)) {
			photoView.loadImage(imageId, "");
		} else if (!TextUtils.isEmpty(imageUrl)) {
			photoView.setImage(imageUrl);
		} else {
			finish();
		}

		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UiUtil.showListDialog(getContext(), new String[]{"保存"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0: {
								// Downloads whatever URL the photo view reports, so it works for
								// both the id and the URL source.
								ImageLoader.downloadImage(asActivityCallback(), photoView.getUrl());
							}
							break;
						}
					}
				});
			}
		});
		// The menu button is shown unless the caller passes KEY_B_SHOW_MENU as false.
		moreBtn.setVisibility(getIntent().getBooleanExtra("KEY_B_SHOW_MENU", true) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish so the fade replaces the default exit transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		photoView = null;
	}
}

/*
 * Shows a swipeable full-screen gallery of images identified by string ids, read as a JSON list
 * from the bundle passed to initPage along with an optional feed id and a start index. A ViewPager
 * backed by the inner adapter builds one page per id, and the pager's change listener keeps a
 * PageIndicator on the same page. Tapping an image closes the screen with a fade, and a long press
 * offers a one-entry dialog that downloads the image currently shown.
 */
package com.talrizo.osyg.module.util;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.imageview.LoadingAnimationView;
import com.talrizo.core.ui.imageview.PhotoImageView;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;

import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends BaseActivity {

	/**
	 * Ids in pager order. The adapter's page count and the save action both index into this list,
	 * so it is filled once in initPage before the adapter is set.
	 */
	private List<String> imageIds = new ArrayList<String>();
	/**
	 * Stays null unless the bundle holds a positive id, so the -1 default leaves it unset.
	 */
	Long feedId;

	@Override
	protected void onControllerReady(ModelObservable controller) {
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		setContentView(R.layout.photos);
		List<String> images = JsonUtil.fromJsonList(savedInstanceState.getString("KEY_LIST_IMAGE_IDS"), String.class);
		// A missing or empty list closes the screen before any pager or indicator is set up.
		if(images == null || images.size() == 0){
			finish();
			return;
		}
		long id = savedInstanceState.getLong("KEY_L_FEED_ID", -1);
		if(id > 0){
			this.feedId = id;
		}
		this.imageIds.addAll(images);
		// Clamps the requested start page into range: with 5 images a request for 9 becomes min(4,
		// 9) = 4, and -2 becomes max(0, -2) = 0.
		final int selectIndex = Math.max(0, Math.min(images.size() - 1, savedInstanceState.getInt("KEY_I_SELECT_INDEX", 0)));
		
		final PageIndicator indicator = ((PageIndicator)findViewById(R.id.pageIndicator));
		indicator.setPageSize(images.size());
		indicator.setCurrentItem(selectIndex);
		
		final ViewPager viewPager = ((ViewPager)findViewById(R.id.viewPager));
		viewPager.setAdapter(new PhotoPagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				indicator.setCurrentItem(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setCurrentItem(selectIndex);
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so the fade replaces the default exit transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void onMenuClicked(View view){
		UiUtil.showListDialog(getContext(), new String[]{"保存"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog has one entry, so index 0 is the save choice. The pager's current
				// page picks the id to download, and any failure is ignored.
				if(which == 0){
					try{
						ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
						int pos = viewPager.getCurrentItem();
						String imageId = imageIds.get(pos);
						ImageLoader.downloadImage(asActivityCallback(), imageId);
					}catch(Exception e){
					}
				}
			}
		});
	}

	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageIds.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough and destroyItem can remove the key directly.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.photos_page, container, false);
			PhotoImageView imageView = (PhotoImageView)view.findViewById(R.id.imageView);
			final LoadingAnimationView loadingView = (LoadingAnimationView)view.findViewById(R.id.loadingView);
			// The spinner stays until the image reports a result and is hidden on failure as well
			// as on success.
			loadingView.setVisibility(View.VISIBLE);

			imageView.setImageGotListener(new LazyLoadingImageView.OnImageLoadListener() {
				@Override
				public void onLoadResult(LazyLoadingImageView imageView, boolean success) {
					loadingView.setVisibility(View.GONE);
				}
			});
			imageView.resetMatrix();
			imageView.loadImage(imageIds.get(position), "");
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press opens the same save dialog as the menu and consumes the event.
					onMenuClicked(v);
					return true;
				}
			});
			container.addView(view);
			return view;
		}

	}
	
}

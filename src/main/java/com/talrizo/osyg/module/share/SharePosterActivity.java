/*
 * Shows up to six share posters in a swipeable pager and lets the user share the visible page as
 * an image or save it to the gallery. Each page overlays the training's title and duration on the
 * poster image. initPage reads the poster list and the training item from the bundle, finishing if
 * either is missing, and hands both to the adapter. Page changes update the left and right arrows.
 * The adapter records the primary page in setPrimaryItem, and the share and save handlers capture
 * that recorded page as a bitmap, so they rely on the pager having set a primary item.
 */
package com.talrizo.osyg.module.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrizo.core.model.PosterRule;
import com.talrizo.core.model.ShareInfo;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.data.TrainingItem;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.viewpager.BasePagerAdapter;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BitmapUtil;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.Analytics;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.BaseActivityPh;
import com.talrizo.osyg.share.FontProvider;
import com.talrizo.osyg.share.PosterManager;

import java.util.List;

@BindLayout(R.layout.share_poster)
public class SharePosterActivity extends BaseActivityPh {

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.turnLeft)
    View turnLeftView;
    @BindView(R.id.turnRight)
    View turnRightView;

    /**
     * Builds one page per poster; posters and program are assigned by initPage before the adapter
     * reaches the pager, and getCount reports 0 while posters is still null.
     */
    class PosterPagerAdapter extends BasePagerAdapter {
        List<PosterRule> posters;
        TrainingItem program;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return posters != null ? posters.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching and then added explicitly, so the page view itself is the
            // returned object that isViewFromObject compares by identity and destroyItem later
            // removes.
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.share_poster_page, container, false);

            container.addView(page);

            TextView pageTitle = (TextView) page.findViewById(R.id.pageTitle);
            TextView pageTime = (TextView) page.findViewById(R.id.pageTime);
            TextView pageTimeUnit = (TextView) page.findViewById(R.id.pageTimeUnit);

            pageTime.setTypeface(FontProvider.getInstance().getTypeface(container.getContext()));
            pageTimeUnit.setTypeface(FontProvider.getInstance().getTypeface(container.getContext()));

            // Title and a non-blank subtitle are joined with a middle dot, e.g. "Core" and "Flow"
            // give "Core·Flow", while a blank subtitle leaves just "Core".
            String title = "";
            if (program != null) {
                title += program.getTitle();
                if (program.getSubTitle() != null && program.getSubTitle().trim().length() > 0) {
                    if (title.length() > 0)
                        title += "·";
                    title += program.getSubTitle();
                }
            }
            pageTitle.setText(title);

            // The training time is multiplied by 1000 before formatting, e.g. 90 is passed as
            // 90000.
            pageTime.setText(program != null ? DateUtil.formatDuration(program.getTime() * 1000) : null);

            LazyLoadingImageView pageImage = (LazyLoadingImageView) page.findViewById(R.id.pageImage);
            ProgressBar progressBar = (ProgressBar) page.findViewById(R.id.pageProgessBar);
            PosterRule poster = this.posters.get(position);
            progressBar.setVisibility(View.GONE);

            pageImage.setImageGotListener(new LazyLoadingImageView.OnImageLoadListener() {
                @Override
                public void onLoadResult(LazyLoadingImageView image, boolean success) {
                    progressBar.setVisibility(View.GONE);
                }
            });


            // Local posters load from the app's assets by name; all others go through
            // setImageOrig.
            if (poster.isLocalPoster()) {
                pageImage.setImageAssets(poster.getPhoto());
            } else {
                pageImage.setImageOrig(poster.getPhoto());
            }

            return page;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Last page handed to setPrimaryItem; dismissLoading captures this view when sharing or
         * saving.
         */
        View currentPage;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            this.currentPage = (View) object;
        }

    }

    PosterPagerAdapter adapter = new PosterPagerAdapter();

    @Override
    protected void onControllerReady(ModelObservable controller) {

    }

    /**
     * Hides the arrow that cannot move further. With 3 pages, position 0 shows only the right
     * arrow, position 2 only the left, and position 1 both; with fewer than 2 pages both are
     * hidden.
     */
    private void updateArrows(int position) {
        int c = adapter.getCount();

        if (c >= 2) {
            if (position == 0) {
                turnLeftView.setVisibility(View.GONE);
                turnRightView.setVisibility(View.VISIBLE);
            } else if (position == c - 1) {
                turnLeftView.setVisibility(View.VISIBLE);
                turnRightView.setVisibility(View.GONE);
            } else {
                turnLeftView.setVisibility(View.VISIBLE);
                turnRightView.setVisibility(View.VISIBLE);
            }
        } else {
            turnLeftView.setVisibility(View.GONE);
            turnRightView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initPage(Bundle arg1) {
        // The poster list and the training item arrive as JSON strings in the bundle, and either
        // one missing or empty closes the screen.
        List<PosterRule> posterPhotos = JsonUtil.fromJsonList(arg1.getString("KEY_LIST_POSTER"), PosterRule.class);
        if (posterPhotos == null || posterPhotos.size() == 0) {
            finish();
            return;
        }

        TrainingItem program = JsonUtil.fromJson(arg1.getString("KEY_O_TRAIN_CONTEXT"), TrainingItem.class);
        if (program == null) {
            finish();
            return;
        }

        // At most six posters are shown
        if (posterPhotos.size() >= 6) {
            posterPhotos = posterPhotos.subList(0, 6);
        }

        // Both fields are set before setAdapter so the pager's first getCount already sees the
        // trimmed list.
        adapter.posters = posterPhotos;
        adapter.program = program;

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateArrows(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The listener only reacts to later selections, so the arrows for the starting page are
        // set here.
        updateArrows(0);
    }


    @BindClick(R.id.turnLeft)
    public void onTurnLeftClicked(View v) {
        int i = viewPager.getCurrentItem();
        i--;
        // Clamped at the first page, e.g. from page 0 the target stays 0.
        i = Math.max(0, i);
        viewPager.setCurrentItem(i, true);
    }

    @BindClick(R.id.turnRight)
    public void onTurnRightClicked(View v) {
        int i = viewPager.getCurrentItem();
        i++;
        // Clamped at the last index, e.g. with 3 pages a click on page 2 keeps the target at 2.
        i = Math.min(adapter.getCount() - 1, i);
        viewPager.setCurrentItem(i, true);
    }

    /**
     * Renders the recorded page into a bitmap at scale 1, then paints the logoAndQr view onto it
     * so the overlay's bottom edge meets the bitmap's bottom edge.
     */
    private Bitmap dismissLoading() {
        Bitmap bitmap = BitmapUtil.captureView(this.adapter.currentPage, 1);

        View loadingView = this.adapter.currentPage.findViewById(R.id.logoAndQr);

        // Draw the logo and QR code over the bottom of the captured page
        Canvas canvas = new Canvas(bitmap);
        // For a 1200-pixel-high bitmap and a 200-pixel-high overlay, drawing starts at y = 1000.
        canvas.translate(0, bitmap.getHeight() - loadingView.getHeight());
        loadingView.draw(canvas);
        return bitmap;
    }

    private ShareInfo buildShareContent() {
        // The subtitle, bracketed the same way, is appended only when it is non-blank.
        String trainTitle = "我在一首瑜伽完成了『" + adapter.program.getTitle() + "』";
        String subTitle = adapter.program.getSubTitle() != null && adapter.program.getSubTitle().trim().length() > 0 ? " 『" + adapter.program.getSubTitle() + "』" : "";
        final Bitmap bitmap = dismissLoading();
        final ShareInfo shareInfo = AppUtil.createImageShare(bitmap, "一首瑜伽分享", trainTitle + subTitle);
        return shareInfo;
    }

    @BindClick(R.id.wechatFeed)
    public void onWechatFeedClicked(View v) {
        Analytics.logEvent("PROGRAM_POSTER_SHARE_TO_WEIXIN_TIMELINE");
        // The bitmap is built at click time, so it reflects whichever page is visible now.
        PosterManager.getInstance().shareToWeixinTimeline(this, buildShareContent(), true, null, null);
    }

    @BindClick(R.id.wechat)
    public void onWechatClicked(View v) {
        Analytics.logEvent("PROGRAM_POSTER_SHARE_TO_WEIXIN");
        PosterManager.getInstance().shareToWeixin(this, buildShareContent(), true, null, null);
    }

    @BindClick(R.id.save)
    public void onSaveClicked(View v) {
        Analytics.logEvent("PROGRAM_POSTER_SAVE_TO_LOCAL");

        // Saves the same composed bitmap that the share buttons send.
        ImageLoader.saveBitmapToGallery(dismissLoading());

        UiUtil.showToast(getContext(), "保存成功");
    }
}

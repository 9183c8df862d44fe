/*
 * Extends the video player with three kinds of ad: a pre-roll before the video, an overlay shown
 * when the user pauses, and an ad shown after playback ends. play() first fetches the pre-roll
 * through AdManager and shows it as a video (on Wi-Fi with a video URL) or as an image with a
 * countdown. When that ad completes, fails or times out, finishPreAdv starts the real video
 * through the parent and prefetches the end ad. The preShowing and pauseShowing flags gate
 * progress updates, visibility handling and click routing, and resetAdv clears all ad state for
 * each new video.
 */
package com.talrizo.osyg.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.cache.advert.AdManager;
import com.talrizo.core.service.download.DownloadManager;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.model.Advertisement;
import com.talrizo.core.model.Video;
import com.talrizo.core.response.AdverListResult;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.CountdownTimer;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.NetworkUtil;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.share.AppDownloadHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * Reuses the parent's videoView, previewImageView, loading indicator and bottom bar; the ad layout
 * is inflated into the parent's advFront container in onInitialize.
 */
public class VideoPlayerViewHasAdv extends VideoPlayerView {

    public VideoPlayerViewHasAdv(Context context) {
        super(context);
    }

    public VideoPlayerViewHasAdv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerViewHasAdv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Placement key passed to every ad fetch; playVideoUrl sets it and playVideo passes the video
     * title here, and each fetch reads the value current at call time.
     */
    private String advCode;

    /**
     * The pre pair is fired for the pre-roll; the pause pair is fired for the ad shown after
     * playback, by showPauseVideo/showPauseImage and showControls, not for the user-pause overlay.
     */
    public interface AdvListener {
        /**广告开始*/
        void onPreStart(VideoPlayerViewHasAdv playerView);

        /** 广告结束 */
        void onPreEnd(VideoPlayerViewHasAdv playerView);

        /**广告开始*/
        void onPauseStart(VideoPlayerViewHasAdv playerView);

        /** 广告结束 */
        void onPauseEnd(VideoPlayerViewHasAdv playerView);
    }

    /**
     * May be null; each notify helper below checks it before calling, so they are no-ops until
     * setAdvListener supplies one.
     */
    AdvListener advListener;

    private void notifyPreStarted() {
        if(advListener != null) advListener.onPreStart(VideoPlayerViewHasAdv.this);
    }

    private void notifyPreEnded() {
        if(advListener != null) advListener.onPreEnd(VideoPlayerViewHasAdv.this);
    }

    private void notifyPauseStarted() {
        if(advListener != null) advListener.onPauseStart(VideoPlayerViewHasAdv.this);
    }

    private void notifyPauseEnded() {
        if(advListener != null) advListener.onPauseEnd(VideoPlayerViewHasAdv.this);
    }

    /**
     * Bound from the inflated ad layout by AnnotationUtil.bindView in onInitialize, so it is null
     * before that; resetAdv hides it.
     */
    @BindView(R.id.pasterContaienr)
    View pasterContainer;
    /**
     * applyOrientation shows one of the two paster images: horizontal in landscape, vertical
     * otherwise.
     */
    @BindView(R.id.pasterImageV)
    LazyLoadingImageView pasterVerticalImage;
    @BindView(R.id.pasterImageH)
    LazyLoadingImageView pasterHorizontalImage;

    /**
     * Views of the overlay shown over a user-paused video; built in onInitialize around
     * advPauseContainer, and content and mask are always toggled together.
     */
    public static class AdvPauseHolder extends ViewHolder {

        @BindView(R.id.advPauseContent)
        View advPauseContent;

        @BindView(R.id.advPauseMask)
        View advPauseMask;


        @BindView(R.id.advPauseImage)
        LazyLoadingImageView advPauseImage;

        public AdvPauseHolder(View view) {
            super(view);
        }
    }

    /**
     * Views of the full-cover panel, used both for the pre-roll and for the end-of-playback ad;
     * advPreImage is visible only for image ads and advPreLeftTime shows the seconds left.
     */
    public static class AdvPreHolder extends ViewHolder {

        @BindView(R.id.advPreLeftTime)
        TextView advPreLeftTime;

        @BindView(R.id.advPreContent)
        View advPreContent;

        @BindView(R.id.advPreImage)
        LazyLoadingImageView advPreImage;

        public AdvPreHolder(View view) {
            super(view);
        }
    }

    /**
     * Created in onInitialize outside edit mode; resetAdv, the show methods and the click handlers
     * dereference them, so they must exist before playVideoUrl or play() runs.
     */
    AdvPreHolder preHolder;
    AdvPauseHolder pauseHolder;

    /**
     * Shown only in landscape by applyOrientation, so the pause overlay inside it can be seen only
     * in landscape.
     */
    @BindView(R.id.advPauseContainer)
    View advPauseContainer;

    /**
     * preAdv is the current pre-roll and pauseAdv the overlay ad for a user pause; the click
     * handlers read them and resetAdv clears both.
     */
    Advertisement preAdv;
    Advertisement pauseAdv;

    /**
     * Ad for after playback, filled by fetchEndAdv once the pre-roll is done; while null,
     * onPlaybackEnded falls through to the parent.
     */
    Advertisement endAdv;

    /**
     * Set once the pre-roll fetch has answered, so later play() calls go straight to the parent;
     * resetAdv clears it, so a new video fetches a new pre-roll.
     */
    private boolean preLoaded;
    /**
     * Each picks between a remaining time read from the video and a fixed countdown; pauseHasVideo
     * is written by fetchEndAdv and describes the end ad.
     */
    private boolean preHasVideo;
    private boolean pauseHasVideo;

    /**
     * Mark which full-cover ad is on screen; updateProgress, onVisibilityChanged and
     * onAdvPreContentClicked branch on them, testing preShowing first.
     */
    private boolean preShowing;
    private boolean pauseShowing;

    /**
     * Video ads use a repeating TimerTask that reads the video position; image ads use a
     * CountdownTimer. resetAdv cancels and nulls all four.
     */
    TimerTask preTimerTask;
    TimerTask pauseTimerTask;
    CountdownTimer preCountdown;
    CountdownTimer pauseCountdown;

    /**
     * Plays the pre-roll in the shared videoView, so the listeners installed here replace any
     * earlier ones; completion and error both hand over to finishPreAdv. The work is posted so
     * view changes run on the UI thread.
     */
    private void showPreVideo(final Advertisement adv) {
        post(new Runnable() {
            @Override
            public void run() {
                notifyPreStarted();
                // Shows the panel but hides its image, leaving the playing ad video visible; the
                // pause overlay is hidden so it does not cover the pre-roll.
                VideoPlayerViewHasAdv.this.preHolder.advPreContent.setVisibility(VISIBLE);
                VideoPlayerViewHasAdv.this.preHolder.advPreImage.setVisibility(GONE);
                VideoPlayerViewHasAdv.this.pauseHolder.advPauseContent.setVisibility(GONE);
                VideoPlayerViewHasAdv.this.pauseHolder.advPauseMask.setVisibility(GONE);
                hideBottomBar(false);
                // Must be set before startPreCountdown, which does nothing unless preShowing is
                // true.
                VideoPlayerViewHasAdv.this.preShowing = true;

                VideoPlayerViewHasAdv.this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        finishPreAdv();
                    }
                });

                VideoPlayerViewHasAdv.this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog and does not call the completion listener; finishPreAdv is the
                        // only follow-up.
                        VideoPlayerViewHasAdv.this.finishPreAdv();
                        return true;
                    }
                });
                VideoPlayerViewHasAdv.this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Hides the spinner and the cover image once the ad stream is ready;
                        // exceptions here are swallowed so they cannot stop the ad from playing.
                        try {
                            hideLoading();
                            previewImageView.setVisibility(GONE);
                        } catch (Exception e) {

                        }
                    }
                });
                // The spinner stays until onPrepared fires for the ad stream.
                showLoading();
                VideoPlayerViewHasAdv.this.videoView.setVideoURI(Uri.parse(adv.getVideoUrl()));
                VideoPlayerViewHasAdv.this.videoView.start();
                startPreCountdown();
            }
        });
    }

    /**
     * Requests pre-roll ads for advCode and keeps only the first. The consumer gets the ad at once
     * on Wi-Fi with a video URL; otherwise after its image has loaded, or null if the bitmap is
     * null. A failed or empty response gives null. The weak reference keeps the request from
     * holding the view; if it was collected, the consumer is never called.
     */
    private void fetchPreAdv(final Consumer<Advertisement> consumer) {
        final WeakReference<VideoPlayerViewHasAdv> ref = new WeakReference<VideoPlayerViewHasAdv>(this);
        AdManager.getInstance().fetchPreVideoAds(getContext(), advCode, new RequestSender.TypedCallback<AdverListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, AdverListResult result) {
                if (BaseResult.isSuccess(result) && result.getAdvers() != null && result.getAdvers().size() > 0) {
                    final Advertisement adv = result.getAdvers().get(0);

                    VideoPlayerViewHasAdv videoPlayerViewHasAdv = ref.get();
                    if(videoPlayerViewHasAdv != null){
                        videoPlayerViewHasAdv.preAdv = adv;
                        // Example: on mobile data, even with a video URL, preHasVideo becomes
                        // false and the image branch is used.
                        if (NetworkUtil.isWifiConnected(getContext()) && adv.getVideoUrl() != null) {
                            videoPlayerViewHasAdv.preHasVideo = true;
                            if (consumer != null) consumer.accept(adv);
                        } else {
                            videoPlayerViewHasAdv.preHasVideo = false;
                            ImageLoader.loadBitmap(getContext(), adv.getImageUrl(), new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) {
                                    if (consumer != null) consumer.accept(bitmap != null ? adv : null);
                                }
                            });
                        }
                        // Prepare tracking runs once per fetched ad in either branch, before the
                        // image load finishes.
                        AdManager.getInstance().trackPrepareAll(adv);
                    }
                } else {
                    if (consumer != null) consumer.accept(null);
                }
            }
        });
    }

    /**
     * Forwards the raw result; unlike the other fetches it does no success or emptiness check and
     * leaves that to the caller.
     */
    private void fetchPauseAdv(final RequestSender.TypedCallback<AdverListResult> callback) {
        AdManager.getInstance().fetchPauseVideoAds(getContext(), advCode, new RequestSender.TypedCallback<AdverListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, AdverListResult result) {
                if (callback != null) callback.onTypedResponse(request, response, result);
            }
        });
    }

    /**
     * Image form of the pre-roll: hides the cover image, shows the panel with the ad image and
     * starts the countdown that ends in finishPreAdv.
     */
    private void showPreImage(final Advertisement adv) {
        post(new Runnable() {
            @Override
            public void run() {
                notifyPreStarted();
                VideoPlayerViewHasAdv.this.previewImageView.setVisibility(GONE);
                VideoPlayerViewHasAdv.this.preHolder.advPreContent.setVisibility(VISIBLE);
                VideoPlayerViewHasAdv.this.preHolder.advPreImage.setVisibility(VISIBLE);
                VideoPlayerViewHasAdv.this.preHolder.advPreImage.setImageOrig(adv.getImageUrl());
                VideoPlayerViewHasAdv.this.pauseHolder.advPauseContent.setVisibility(GONE);

                VideoPlayerViewHasAdv.this.pauseHolder.advPauseMask.setVisibility(GONE);
                hideBottomBar(true);
                VideoPlayerViewHasAdv.this.preShowing = true;

                startPreCountdown();
            }
        });
    }

    /**
     * Same flow as fetchPreAdv, but the first ad goes to endAdv and its media type to
     * pauseHasVideo, which onPlaybackEnded reads to choose video or image.
     */
    private void fetchEndAdv(final Consumer<Advertisement> consumer) {
        final WeakReference<VideoPlayerViewHasAdv> ref = new WeakReference<VideoPlayerViewHasAdv>(this);
        AdManager.getInstance().fetchSufVideoAds(getContext(), advCode, new RequestSender.TypedCallback<AdverListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, AdverListResult result) {
                if (BaseResult.isSuccess(result) && result.getAdvers() != null && result.getAdvers().size() > 0) {
                    final Advertisement adv = result.getAdvers().get(0);
                    final VideoPlayerViewHasAdv videoPlayerViewHasAdv = ref.get();
                    if(videoPlayerViewHasAdv != null){
                        videoPlayerViewHasAdv.endAdv = adv;
                        if (NetworkUtil.isWifiConnected(getContext()) && adv.getVideoUrl() != null) {
                            videoPlayerViewHasAdv.pauseHasVideo = true;
                            if (consumer != null) consumer.accept(adv);
                        } else {
                            videoPlayerViewHasAdv.pauseHasVideo = false;
                            ImageLoader.loadBitmap(getContext(), adv.getImageUrl(), new Consumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) {
                                    if (consumer != null)
                                        consumer.accept(bitmap != null ? adv : null);
                                }
                            });
                        }
                        AdManager.getInstance().trackPrepareAll(adv);
                    }
                } else {
                    if (consumer != null) consumer.accept(null);
                }
            }
        });
    }

    /**
     * Plays the end ad in the videoView on the pre-roll panel. pauseShowing is set at once and
     * again inside the post, so updateProgress stops before the runnable runs. Completion and
     * error call showControls, which closes the panel instead of resuming the video.
     */
    private void showPauseVideo(final Advertisement adv) {
        pauseShowing = true;
        post(new Runnable() {
            @Override
            public void run() {
                notifyPauseStarted();
                VideoPlayerViewHasAdv.this.preHolder.advPreContent.setVisibility(VISIBLE);
                VideoPlayerViewHasAdv.this.preHolder.advPreImage.setVisibility(GONE);
                VideoPlayerViewHasAdv.this.pauseHolder.advPauseContent.setVisibility(GONE);
                VideoPlayerViewHasAdv.this.pauseHolder.advPauseMask.setVisibility(GONE);
                hideBottomBar(false);
                VideoPlayerViewHasAdv.this.pauseShowing = true;

                VideoPlayerViewHasAdv.this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        showControls();
                    }
                });

                VideoPlayerViewHasAdv.this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        showControls();
                        return true;
                    }
                });
                VideoPlayerViewHasAdv.this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        try {
                            hideLoading();
                            previewImageView.setVisibility(GONE);
                        } catch (Exception e) {

                        }
                    }
                });
                showLoading();
                VideoPlayerViewHasAdv.this.videoView.setVideoURI(Uri.parse(adv.getVideoUrl()));
                VideoPlayerViewHasAdv.this.videoView.start();
                startPauseCountdown();
            }
        });
    }

    /**
     * Image form of the end ad on the same panel; its countdown ends in showControls.
     */
    private void showPauseImage(final Advertisement adv) {
        pauseShowing = true;
        post(new Runnable() {
            @Override
            public void run() {
                notifyPauseStarted();
                VideoPlayerViewHasAdv.this.previewImageView.setVisibility(GONE);
                VideoPlayerViewHasAdv.this.preHolder.advPreContent.setVisibility(VISIBLE);
                VideoPlayerViewHasAdv.this.preHolder.advPreImage.setVisibility(VISIBLE);
                VideoPlayerViewHasAdv.this.preHolder.advPreImage.setImageOrig(adv.getImageUrl());
                VideoPlayerViewHasAdv.this.pauseHolder.advPauseContent.setVisibility(GONE);
                VideoPlayerViewHasAdv.this.pauseHolder.advPauseMask.setVisibility(GONE);
                hideBottomBar(true);
                VideoPlayerViewHasAdv.this.pauseShowing = true;

                startPauseCountdown();
            }
        });
    }

    /**
     * Returns the view to the no-ad state: clears the three ads and the loaded and showing flags,
     * hides every ad panel and stops all timers. preHasVideo and pauseHasVideo keep their values
     * until the next fetch writes them. Called on initialize, for each new video, and when a
     * pre-roll fetch answers.
     */
    private void resetAdv() {
        preAdv = pauseAdv = endAdv = null;
        preLoaded = preShowing = pauseShowing = false;

        preHolder.advPreContent.setVisibility(GONE);
        pauseHolder.advPauseContent.setVisibility(GONE);
        pauseHolder.advPauseMask.setVisibility(GONE);

        // Cancelling before nulling stops a scheduled task from posting updates for the old ad.
        if (preTimerTask != null) {
            preTimerTask.cancel();
            preTimerTask = null;
        }

        if(preCountdown != null) {
            preCountdown.stop();
            preCountdown = null;
        }

        if (pauseTimerTask != null) {
            pauseTimerTask.cancel();
            pauseTimerTask = null;
        }

        if(pauseCountdown != null) {
            pauseCountdown.stop();
            pauseCountdown = null;
        }

        pasterContainer.setVisibility(GONE);
    }

    /**
     * Ends the pre-roll and hands playback to the parent. Called from the ad video's completion
     * and error listeners, from the image countdown, and from play() when no pre-roll is
     * available. preShowing is cleared at once, before the posted work runs, so updateProgress
     * stops returning early right away. The end ad is then prefetched with no consumer, so the
     * result only fills endAdv and pauseHasVideo.
     */
    private void finishPreAdv() {
        preShowing = false;
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelPreTimers();
                preShowing = false;
                notifyPreEnded();
                preHolder.advPreContent.setVisibility(GONE);
                // Calls the parent's play directly, not this class's override.
                VideoPlayerViewHasAdv.super.play();

                fetchEndAdv(null);
            }
        });
    }


    /**
     * Does nothing unless preShowing. For a video ad a TimerTask runs every 800 ms and posts the
     * seconds left from the videoView, and the video's own completion ends the ad. For an image ad
     * a CountdownTimer built with 5000, 1000, 1000 shows remain/1000 and calls finishPreAdv when
     * remain reaches 0.
     */
    private void startPreCountdown() {
        if (preShowing) {
            if (preHasVideo) {
                preTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        VideoPlayerViewHasAdv.this.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: duration 15000 ms and position 6200 ms give 8800/1000 =
                                // 8 by integer division; a result of 0 or less, such as when the
                                // duration is not yet known, shows an empty label.
                                int left = (VideoPlayerViewHasAdv.this.videoView.getDuration() - VideoPlayerViewHasAdv.this.videoView.getCurrentPosition()) / 1000;
                                VideoPlayerViewHasAdv.this.preHolder.advPreLeftTime.setText(left > 0 ? left + "" : "");
                            }
                        });
                    }
                };
                TimerUtil.scheduleRepeated(preTimerTask, 0, 800);
            } else {
                // The countdown is created once and reused, so a restart from onVisibilityChanged
                // calls start() on the same instance.
                if(preCountdown == null){
                    preCountdown = new CountdownTimer(5000, 1000, 1000) {
                        @Override
                        public void onTick(long total, long cycle, long remain) {
                            VideoPlayerViewHasAdv.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: remain 3000 shows 3; remain 0 shows 0 and ends the
                                    // ad.
                                    preHolder.advPreLeftTime.setText("" + remain / 1000);
                                    if (remain <= 0) {
                                        finishPreAdv();
                                    }
                                }
                            });
                        }
                    };
                }
                preCountdown.start();
            }
        }
    }

    /**
     * Stops the pre-roll timers but keeps the references, unlike resetAdv; startPreCountdown then
     * schedules a new TimerTask or restarts the same countdown.
     */
    private void cancelPreTimers() {
        if (preTimerTask != null) preTimerTask.cancel();
        if(preCountdown != null) preCountdown.stop();
    }


    /**
     * Same scheme as startPreCountdown for the end ad, writing into the same advPreLeftTime label,
     * except that an image countdown reaching 0 calls showControls instead of starting playback.
     */
    private void startPauseCountdown() {
        if (pauseShowing) {
            if (pauseHasVideo) {
                pauseTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        VideoPlayerViewHasAdv.this.post(new Runnable() {
                            @Override
                            public void run() {
                                int left = (VideoPlayerViewHasAdv.this.videoView.getDuration() - VideoPlayerViewHasAdv.this.videoView.getCurrentPosition()) / 1000;
                                VideoPlayerViewHasAdv.this.preHolder.advPreLeftTime.setText(left > 0 ? left + "" : "");
                            }
                        });
                    }
                };
                TimerUtil.scheduleRepeated(pauseTimerTask, 0, 800);
            } else {
                if(pauseCountdown == null){
                    pauseCountdown = new CountdownTimer(5000, 1000, 1000) {
                        @Override
                        public void onTick(long total, long cycle, long remain) {
                            VideoPlayerViewHasAdv.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    preHolder.advPreLeftTime.setText("" + remain / 1000);
                                    if (remain <= 0) {
                                        showControls();
                                    }
                                }
                            });
                        }
                    };
                }
                pauseCountdown.start();
            }
        }
    }

    /**
     * Used by onVisibilityChanged; the references stay set so startPauseCountdown can reuse the
     * countdown.
     */
    private void cancelPauseTimers() {
        if (pauseTimerTask != null) pauseTimerTask.cancel();
        if(pauseCountdown != null) pauseCountdown.stop();
    }

    /**
     * Closes the end ad: clears pauseShowing, hides the panel and fades the cover image back in if
     * it was hidden. A missing animation resource is ignored so the listener is still notified.
     */
    private void showControls() {
        pauseShowing = false;
        preHolder.advPreContent.setVisibility(GONE);
        try {
            if(previewImageView.getVisibility() != VISIBLE){
                previewImageView.setVisibility(VISIBLE);
                previewImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            }
        } catch (Resources.NotFoundException e) {}
        notifyPauseEnded();
    }

    /**
     * The first call for a video shows the spinner and fetches the pre-roll; when it answers,
     * preLoaded is set and the ad is shown, or with no ad the video starts through finishPreAdv.
     * Later calls go straight to the parent until resetAdv clears preLoaded.
     */
    @Override
    public void play() {
        if (preLoaded) {
            super.play();
        } else {
            showLoading();
            final WeakReference<VideoPlayerViewHasAdv> ref = new WeakReference<VideoPlayerViewHasAdv>(this);
            fetchPreAdv(new Consumer<Advertisement>() {
                @Override
                public void accept(final Advertisement adv) {
                    final VideoPlayerViewHasAdv videoPlayerViewHasAdv = ref.get();
                    if(videoPlayerViewHasAdv != null){
                        videoPlayerViewHasAdv.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // resetAdv clears preLoaded and preAdv, so both are set again
                                // right after it.
                                resetAdv();

                                preLoaded = true;
                                preAdv = adv;
                                if (adv != null) {
                                    // Same test as in fetchPreAdv: Wi-Fi plus a video URL selects
                                    // the video form, read again from the current network state.
                                    if (NetworkUtil.isWifiConnected(getContext()) && adv.getVideoUrl() != null) {
                                        videoPlayerViewHasAdv.showPreVideo(adv);
                                    } else {
                                        videoPlayerViewHasAdv.showPreImage(adv);
                                    }
                                } else {
                                    finishPreAdv();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Only rotation 2 counts as landscape; any other value hides the pause container and shows the
     * vertical paster image.
     */
    @Override
    protected void applyOrientation(int rotation) {
        super.applyOrientation(rotation);
        boolean landscape = (rotation == 2);
        advPauseContainer.setVisibility(landscape ? VISIBLE : GONE);
        pasterVerticalImage.setVisibility(landscape ? GONE : VISIBLE);
        pasterHorizontalImage.setVisibility(landscape? VISIBLE: GONE);
    }

    /**
     * Prefers a downloaded cache file when it exists and falls back to the URL from VideoManager.
     * A null video gives a null path, title and cover, and the title is passed on as the ad code.
     */
    public void playVideo(Video video, int playPos, PlayMode mode){
        String path = null;
        if(video != null){
            File cacheFile = video != null && video.getFile() != null?  DownloadManager.getInstance().getCacheFile(video.getFile()) : null;
            if(cacheFile != null && cacheFile.exists()){
                path = cacheFile.getAbsolutePath();
            }
            if (path == null) {
                path = VideoManager.getInstance().getVideoUrl(video);
            }
        }
        playVideoUrl(video != null ? video.getTitle() : null, path, playPos, video != null ? video.getPhoto() : null, mode);
    }
    /**
     * Clears all ad state before handing the source to the parent, so the next play() fetches a
     * fresh pre-roll; the first parameter becomes the ad code for later fetches.
     */
    public void playVideoUrl(String advCode, String path, int playPos, String placeholderUrl, PlayMode mode){
        resetAdv();
        super.setVideo(path, playPos, placeholderUrl, mode);
        this.advCode = advCode;
    }


    /**
     * Suppressed while either full-cover ad is on screen, since the videoView is then playing the
     * ad or the panel covers the player.
     */
    @Override
    protected void updateProgress() {
        if (preShowing) return;
        if (pauseShowing) return;

        super.updateProgress();
    }

    /**
     * Inflates the ad layout into advFront. In the layout editor it is only added, with no
     * binding, holders or reset. Binding must come before the holders are built and before
     * resetAdv, which touches the bound views.
     */
    @Override
    protected void onInitialize(Context context, AttributeSet attrs) {
        ViewGroup frontContainer = (ViewGroup) rootLayout.findViewById(R.id.advFront);
        View advPart = LayoutInflater.from(context).inflate(R.layout.video_player_thin_adv_content, frontContainer, false);
        if (isInEditMode()) {
            frontContainer.addView(advPart);
        } else {
            AnnotationUtil.bindView(this, advPart);
            AnnotationUtil.bindClick(this, advPart);

            preHolder = new AdvPreHolder(advPart.findViewById(R.id.advPreContent));
            pauseHolder = new AdvPauseHolder(advPart.findViewById(R.id.advPauseContainer));

            frontContainer.addView(advPart);

            resetAdv();
        }
    }

    /**
     * Shows the end ad if one was fetched, as video or image according to pauseHasVideo, and still
     * reports completion through dispatchCompleted; with none, the parent's handling runs.
     */
    @Override
    public void onPlaybackEnded() {
        if (endAdv == null) {
            super.onPlaybackEnded();
            return;
        }
        if (pauseHasVideo) {
            showPauseVideo(endAdv);
        } else {
            showPauseImage(endAdv);
        }
        dispatchCompleted();
    }


    /**
     * One click target serves both ads on the shared panel, and preShowing is tested first. A
     * click opens the download confirmation on the current activity, which is cast to
     * BaseActivity, and then records the click.
     */
    @BindClick(R.id.advPreContent)
    public void onAdvPreContentClicked(View view) {
        if(preShowing) {
            if (preAdv == null) return;
            AppDownloadHelper.confirmDownload((BaseActivity) App.currentApp().getCurrentActivity(), preAdv, null);
            AdManager.getInstance().trackClickAll(preAdv);
        }else if(pauseShowing){
            if(endAdv == null) return;
            AppDownloadHelper.confirmDownload((BaseActivity) App.currentApp().getCurrentActivity(), endAdv, null);
            AdManager.getInstance().trackClickAll(endAdv);
        }
    }


    /**
     * Acts only after onPauseClicked has stored a pause ad.
     */
    @BindClick(R.id.advPauseContent)
    public void onAdvPauseClicked(View view) {
        if (pauseAdv == null) return;
        AppDownloadHelper.confirmDownload((BaseActivity)App.currentApp().getCurrentActivity(), pauseAdv, null);

        AdManager.getInstance().trackClickAll(pauseAdv);
    }

    /**
     * The skip, VIP and pause VIP buttons all open the pay screen using the application context.
     */
    @BindClick(R.id.advPreSkip)
    public void onAdvPreSkipClicked(View view) {
        AppNavigator.openPay(AppUtil.toAppContext(view.getContext()));
    }

    @BindClick(R.id.advPreVip)
    public void onAdvPreVipClicked(View view) {
        AppNavigator.openPay(AppUtil.toAppContext(view.getContext()));
    }

    @BindClick(R.id.advPauseVip)
    public void onAdvPauseVipClicked(View view) {
        AppNavigator.openPay(AppUtil.toAppContext(view.getContext()));
    }

    /**
     * Hides the overlay only; pauseAdv stays set and playback is not resumed here.
     */
    @BindClick(R.id.advPauseClose)
    public void onAdvPauseCloseClicked(View view) {
        pauseHolder.advPauseContent.setVisibility(GONE);
        pauseHolder.advPauseMask.setVisibility(GONE);
    }


    /**
     * Pauses through the parent, then requests a pause ad on every pause. The overlay is shown
     * only if the player is still paused with progress when the reply arrives, so resuming first
     * shows nothing. A failed or empty response leaves pauseAdv unchanged.
     */
    @Override
    public void onPauseClicked(View v) {
        super.onPauseClicked(v);
        final WeakReference<VideoPlayerViewHasAdv> ref = new WeakReference<VideoPlayerViewHasAdv>(this);
        fetchPauseAdv(new RequestSender.TypedCallback<AdverListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, AdverListResult result) {
                if (BaseResult.isSuccess(result) && result.getAdvers() != null && result.getAdvers().size() > 0) {
                    final VideoPlayerViewHasAdv videoPlayerViewHasAdv = ref.get();
                    if(videoPlayerViewHasAdv != null) {
                        videoPlayerViewHasAdv.pauseAdv = result.getAdvers().get(0);
                        videoPlayerViewHasAdv.post(new Runnable() {
                            @Override
                            public void run() {
                                if (videoPlayerViewHasAdv.isPausedWithProgress()) {
                                    videoPlayerViewHasAdv.pauseHolder.advPauseContent.setVisibility(VISIBLE);
                                    videoPlayerViewHasAdv.pauseHolder.advPauseMask.setVisibility(VISIBLE);
                                    videoPlayerViewHasAdv.pauseHolder.advPauseImage.setImageOrig(videoPlayerViewHasAdv.pauseAdv.getImageUrl());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * While an ad covers the player, visibility changes pause or resume the ad and its timers
     * instead of running the parent's handling; on resume the video restarts only for video ads.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (preShowing) {
            if (visibility != VISIBLE) {
                cancelPreTimers();
                videoView.pause();
            } else {
                startPreCountdown();
                if(preHasVideo) videoView.start();
            }
        } else if (pauseShowing) {
            if(visibility != VISIBLE){
                cancelPauseTimers();
                videoView.pause();
            }else{
                startPauseCountdown();
                if(pauseHasVideo) videoView.start();
            }
        }else{
            super.onVisibilityChanged(changedView, visibility);
        }
    }

    public boolean isPreShowing() {
        return preShowing;
    }

    public boolean isPauseShowing() {
        return pauseShowing;
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setAdvListener(AdvListener advListener) {
        this.advListener = advListener;
    }
}

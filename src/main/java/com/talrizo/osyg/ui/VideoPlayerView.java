/*
 * A video player built on a VideoView. It inflates its own controls: a seek bar, play, pause and
 * 15-second skip buttons, a cover image, a loading indicator and a CDN line picker. setVideo
 * stores the URL, start position and cover, then calls play() or pauseVideo() according to the
 * PlayMode. play() hands a URL to the VideoView only when it differs from loadedUrl, then seeks
 * and starts. While the view is attached and visible, a repeating timer posts updateProgress to
 * the UI thread, keeping the seek bar and the resume position current. The bottom and center bars
 * count their show/hide calls in tokens, so a delayed auto-hide acts only if no newer call came
 * in; orientation changes redo the aspect ratio, button margins, fullscreen flag and CDN label.
 */
package com.talrizo.osyg.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrizo.core.model.CdnHost;
import com.talrizo.core.app.App;
import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.anim.AnimatorEndListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.layout.RatioLayout;
import com.talrizo.core.ui.video.VideoView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.CollectionUtil;
import com.talrizo.core.util.NetworkUtil;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.dialog.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class VideoPlayerView extends FrameLayout {

  public interface StateListener {
    void onStarted(VideoPlayerView videoPlayerView);
    void onPaused(VideoPlayerView videoPlayerView);
    void onCompleted(VideoPlayerView videoPlayerView);
  }

  public interface LoadingListener {
    void onLoadingStart(VideoPlayerView videoPlayerView);
    void onLoadingEnd(VideoPlayerView videoPlayerView);
  }
  private StateListener stateListener;
  private LoadingListener loadingListener;

  public interface PlayClickListener {
    void onPlayClicked(View v);
  }
  private PlayClickListener playClickListener;

  public enum PlayMode {
    /**
     * Plays only when the user asks.
     */
    manual, // 手动播放
    /**
     * Plays as soon as a video is set, on any network.
     */
    auto,   // 自动（网络）播放
    /**
     * Plays automatically on Wi-Fi; on other networks the user must start it.
     */
    wifiAuto, // WIFI自动播放，流量需要手动播放
  }
  /**
   * Default mode, used until setVideo supplies one.
   */
  private PlayMode playMode = PlayMode.auto;

  @BindView(R.id.videoView)
  VideoView videoView;
  @BindView(R.id.bottomFrame)
  View bottomFrame;
  @BindView(R.id.centerFrame)
  View centerFrame;

  @BindView(R.id.seekBar)
  SeekBar seekBar;

  @BindView(R.id.previewImageView)
  LazyLoadingImageView previewImageView;

  @BindView(R.id.root)
  RatioLayout rootLayout;
  @BindView(R.id.play)
  View playButton;
  @BindView(R.id.fastbackward)
  View fastBackwardButton;
  @BindView(R.id.fastforward)
  View fastForwardButton;
  @BindView(R.id.pause)
  View pauseButton;
  @BindView(R.id.videoLoadingProgressBarContainer)
  View loadingContainer;
  @BindView(R.id.cdn)
  TextView cdnText;

  protected String coverUrl;
  /**
   * Position in ms to seek to on the next play(). It is set by setVideo, the seek bar and
   * updateProgress during playback, and play() resets it to 0 once used.
   */
  private int suggestFromPosition;
  /**
   * When true, setVideo shows the loading indicator while the cover image loads.
   */
  private boolean showImageLoading;

  private String videoUrl;
  /**
   * The URL last handed to the VideoView. A null value makes the position getters return 0. Manual
   * mode clears it so the next play() loads the URL again.
   */
  private String loadedUrl;
  /**
   * Set in onPrepared and cleared when the URL changes; showCenterBar uses it to decide whether
   * the skip buttons appear.
   */
  private boolean prepared;
  private boolean playing;
  /**
   * True while the user drags the seek bar, so updateProgress does not move the thumb under the
   * finger.
   */
  private boolean seeking;
  public VideoPlayerView(Context context) {
    super(context);
    init(context, null);
  }

  public VideoPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private TimerTask progressTimer;

  /**
   * Prefers the host VideoManager reports as available. Otherwise it matches the host:port of the
   * current URL against the known hosts. It returns null if neither gives a host or the lookup
   * throws.
   */
  private CdnHost getSelectCdn() {
    CdnHost selectedHost = VideoManager.getInstance().getAvailableCdnHost();
    if (selectedHost == null) {
      try {
        String host = CollectionUtil.getHostWithPort(getUrl());
        if (host != null && host.trim().length() > 0) {
          for (CdnHost h : VideoManager.getInstance().getHosts()) {
            if (host.equals(h.getHost())) {
              return h;
            }
          }
        }
      } catch(Exception e){
      }
    }
    return selectedHost;
  }

  private void startProgressTimer() {
    // Cancels any earlier task first, so each view has at most one progress task running.
    if (progressTimer != null) {
      progressTimer.cancel();
    }
    // The task is cancelled when the view leaves its window, so a running timer does not keep the
    // view alive. Each tick posts the update to the UI thread, because the views must not be
    // touched from the timer thread.
    final WeakReference<VideoPlayerView> ref = new WeakReference<VideoPlayerView>(this);
    progressTimer = new TimerTask() {
      @Override
      public void run() {
        final VideoPlayerView videoPlayerView = ref.get();
        if (videoPlayerView == null) {
          return;
        }
        videoPlayerView.post(new Runnable() {
          @Override
          public void run() {
              videoPlayerView.updateProgress();
          }
        });
      }
    };
    TimerUtil.scheduleRepeated(progressTimer, 0, 250);
  }
  private void stopProgressTimer() {
    if (progressTimer != null) {
      progressTimer.cancel();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // When the view is attached while hidden, no timer starts here; onVisibilityChanged starts it
    // once the view becomes visible.
    if (getVisibility() == View.VISIBLE) {
      startProgressTimer();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    stopProgressTimer();
    super.onDetachedFromWindow();
  }

  /**
   * Installs fresh completion and prepared listeners on every call. It loads the URL if it
   * changed, seeks to suggestFromPosition, and starts playback or pauses when there is no usable
   * URL.
   */
  public void play() {
    try{
      videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          playing = false;
          onPlaybackEnded();
        }
      });

      videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          int total = videoView.getDuration();
          if (total > 0) {
            seekBar.setMax(total);
          }
          mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
              // Scales the buffered percentage to the seek bar range. Example: max 120000 ms and
              // percent 25 give 30000.
              seekBar.setSecondaryProgress((int) (seekBar.getMax() * percent / 100.0f));
            }
          });

          hideLoading();
          // The cover fades out only if playback was requested before preparation finished.
          if (playing) {
            if (previewImageView.getVisibility() != View.GONE) {
              previewImageView.setVisibility(GONE);
              previewImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
            }
          }
          prepared = true;
        }
      });

      // Reloads when the URL differs from the loaded one, including a change from null. If both
      // are null, nothing is reloaded.
      if (loadedUrl == null ? videoUrl != null : !loadedUrl.equals(videoUrl)) {
        // A blank URL is recorded as loaded without reaching the VideoView, and the check below
        // then takes the pause branch.
        if (videoUrl != null && videoUrl.trim().length() > 0) {
          showLoading();
          // Matches both http and https, which go in as a URI; any other string is treated as a
          // file path.
          if (videoUrl!=null && videoUrl.startsWith("http")) {
            videoView.setVideoURI(Uri.parse(videoUrl));
          }
          else {
            videoView.setVideoPath(videoUrl);
          }
        }
        loadedUrl = videoUrl;
      }
      if (loadedUrl != null && loadedUrl.trim().length() > 0) {
        // Seeks only if the target is more than 1 s from the current position. Example: current
        // 5000 and target 5600 skips the seek, while target 9000 seeks.
        if(suggestFromPosition>0 && Math.abs(videoView.getCurrentPosition() - suggestFromPosition)>1000) {
          videoView.seekTo(suggestFromPosition);
        }
        suggestFromPosition = 0;
        playing = true;
        videoView.start();
        // showLoading hides both bars, so the bottom bar is shown with auto-hide only once nothing
        // is loading.
        if (!isLoading()) {
          showBottomBar(true, true);
        }
        hideCenterBar(true);
      }
      else {
        playing = false;
        videoView.pause();
      }
    }
    catch(Exception e) {
    }

    // These lines run even if the block above threw or took the pause branch. In every case the
    // pause button shows and listeners get onStarted.
    playButton.setVisibility(View.GONE);
    pauseButton.setVisibility(View.VISIBLE);

    notifyStarted();
  }

  protected void applyOrientation(int orientation) {
    boolean isLand = orientation == Configuration.ORIENTATION_LANDSCAPE;

    if (isLand) {
      Context context = getContext();
      int w = context.getResources().getDisplayMetrics().widthPixels;
      int h = context.getResources().getDisplayMetrics().heightPixels;
      // Landscape fills the screen. Example: 2340x1080 px gives a ratio of 2.1667.
      rootLayout.setWhRatio(w / (float)h);
    }
    else {
      // 16:9 in portrait.
      rootLayout.setWhRatio(1.7777778f);
    }

    String url = getUrl();
    // The CDN label appears only in landscape, and only when VideoManager knows a host for this
    // URL.
    if (isLand && VideoManager.getInstance().hasHostOf(url)) {
      cdnText.setVisibility(View.VISIBLE);
    }
    else {
      cdnText.setVisibility(View.GONE);
    }

    try {
      ((MarginLayoutParams) fastForwardButton.getLayoutParams()).leftMargin = DialogHelper.dp2px(getContext(), isLand?60.0f:30.0f);
      fastForwardButton.requestLayout();
      ((MarginLayoutParams) fastBackwardButton.getLayoutParams()).rightMargin = DialogHelper.dp2px(getContext(), isLand?60.0f:30.0f);
      fastBackwardButton.requestLayout();
    }
    catch(Exception e){

    }

    // 处理全屏状态
    try {
      // Toggles the fullscreen flag on the current activity's window. Failures, such as a missing
      // activity, are ignored.
      if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
        App.currentApp().getCurrentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      else {
        App.currentApp().getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
    catch(Exception e){

    }
  }
  /**
   * Hook for subclasses. It runs after the views are bound and the seek bar listener is set, and
   * before the first applyOrientation.
   */
  protected void onInitialize(Context context, AttributeSet attrs) {

  }

  protected final void init(Context context, AttributeSet attrs) {
    // In the layout editor it skips inflating and binding, leaving an empty frame.
    if (isInEditMode()) {
      return;
    }

    View v = LayoutInflater.from(context).inflate(R.layout.video_player_thin, this, false);
    addView(v);
    // Fills the annotated view fields and click handlers from the inflated layout, so no field
    // above may be used before this point.
    AnnotationUtil.bindView(this, v);
    AnnotationUtil.bindClick(this, v);

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
        // Keeps the bottom bar visible with no auto-hide for the whole drag.
        showBottomBar(false, false);
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        showBottomBar(true, true);
        // Records the drop point as the resume position, then starts playback if it was paused.
        suggestFromPosition = seekBar.getProgress();
        videoView.seekTo(seekBar.getProgress());
        seeking = false;
        if (!playing) {
          play();
        }
      }
    });

    onInitialize(context, attrs);

    applyOrientation(getConfigurationOrientation());
  }

  public void setVideo(String url, int from, String cover, PlayMode playMode) {
    // Treated as changed when either URL is null, so setting null twice still resets the player.
    boolean changed = this.videoUrl == null || url == null || !this.videoUrl.equals(url);
    this.videoUrl = url;
    this.suggestFromPosition = from;
    this.coverUrl = cover;
    this.playMode = playMode;

    if (changed) {
      prepared = false;

      // Clears the old source so the VideoView stops showing the previous video before the new one
      // is loaded.
      videoView.setVideoURI(null);

      if (showImageLoading) {
        showLoading();
      }
      previewImageView.setImageGotListener(new LazyLoadingImageView.OnImageLoadListener() {
        @Override
        public void onLoadResult(LazyLoadingImageView lazyLoadingImageView, boolean ok) {
          // Once the cover has loaded or failed, the indicator hides, unless playback has already
          // started and owns it.
          if (!isPlaying()) {
            hideLoading();
          }
        }
      });
      previewImageView.setImageLarge(cover);
      previewImageView.setVisibility(View.VISIBLE);
    }

    switch (playMode) {
      case auto:
        play();
        break;
      case manual:
        // Clearing loadedUrl forces the next play() to load the URL again, even if it is the same.
        loadedUrl = null;
        pauseVideo(false);
        break;
      case wifiAuto:
        if (NetworkUtil.isWifiConnected(getContext())) {
          play();
        }
        else {
          loadedUrl = null;
          pauseVideo(false);
        }
    }

    applyOrientation(getConfigurationOrientation());
    refreshCdn();
  }

  /**
   * Pausing shows the play button and the center bar. The bottom bar stays visible with
   * showBottomMask and is hidden at once without it.
   */
  public void pauseVideo(boolean showBottomMask) {
    try {
      playing = false;
      videoView.pause();
    }
    catch(Exception e){
    }

    playButton.setVisibility(View.VISIBLE);
    pauseButton.setVisibility(View.GONE);

    if (showBottomMask) {
      showBottomBar(true, false);
    }
    else {
      hideBottomBar(false);
    }
    showCenterBar(true, false);
    notifyPaused();
  }

  public int getConfigurationOrientation() {
    return getContext().getResources().getConfiguration().orientation;
  }

  /**
   * Incremented by every show and hide. Example: show gets token 4, then a pause shows the bar
   * again as token 5 within 3.5 s, so the first delayed hide sees 5 ≠ 4 and does nothing.
   */
  int bottomToken = 0;
  public void showBottomBar(final boolean animate, boolean autoHide) {
    final int token = ++bottomToken;
    bottomFrame.setVisibility(View.VISIBLE);
    if (animate) {
      bottomFrame.animate().setDuration(150)
          .alpha(1.0f).setListener(new AnimatorEndListener()).start();
    }
    else {
        bottomFrame.setAlpha(1.0f);
    }
    if (autoHide) {
      MainThread.runOnUiThreadDelayed(new Runnable() {
        @Override
        public void run() {
          if (token == bottomToken) {
            hideBottomBar(animate);
          }
        }
      }, 1000 * 3 + 500);
    }
  }

  /**
   * The thumb stays put while dragging or before the duration is known. During playback the
   * position becomes the resume point used after hiding or a CDN switch.
   */
  protected void updateProgress() {
    int total = videoView.getDuration();
    int current = videoView.getCurrentPosition();
    if (!seeking && total > 0) {
      seekBar.setProgress(current);
    }
    if (videoView.isPlaying()) {
      suggestFromPosition = current;
    }
  }

  public void hideBottomBar(boolean animate) {
    final int token = ++bottomToken;
    if (animate) {
      // The bar is made INVISIBLE only if no show call came during the 200 ms fade.
      bottomFrame.animate().setDuration(200).alpha(0.0f).setListener(new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if (token == bottomToken) {
            bottomFrame.setVisibility(View.INVISIBLE);
          }
        }
      }).start();
    }
    else {
      bottomFrame.setVisibility(View.INVISIBLE);
      bottomFrame.setAlpha(0);
    }
  }
  int centerToken = 0;

  public void showCenterBar(final boolean animate, boolean autoHide) {
    final int token = ++centerToken;
    centerFrame.setVisibility(View.VISIBLE);
    if (animate) {
      centerFrame.setAlpha(0.0f);
      centerFrame.animate().setDuration(150).alpha(1.0f).setListener(new AnimatorEndListener()).start();
    }
    else {
        centerFrame.setAlpha(1.0f);
    }

    // Skip buttons appear only after preparation, and only while the position is neither at 0 nor
    // at the end.
    fastBackwardButton.setVisibility(prepared && videoView.getCurrentPosition() != 0 && videoView.getCurrentPosition() != videoView.getDuration() ? View.VISIBLE : View.GONE);
    fastForwardButton.setVisibility(prepared && videoView.getCurrentPosition() != 0 && videoView.getCurrentPosition() != videoView.getDuration() ? View.VISIBLE : View.GONE);

    if (autoHide) {
      MainThread.runOnUiThreadDelayed(new Runnable() {
        @Override
        public void run() {
          if (token == centerToken) {
            hideCenterBar(animate);
          }
        }
      }, 1000 * 3 + 500);
    }
  }

  private long lastOrientationChangeTime;
  public void toggleFullScreen() {
    try{
      // Portrait switches to sensor landscape; any other orientation switches to sensor portrait.
      // Paused playback starts too.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        App.currentApp().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }
      else {
        App.currentApp().getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      }
    }
    catch(Exception e){

    }

    lastOrientationChangeTime = System.currentTimeMillis();
    if (!playing) {
      play();
    }
  }

  public void hideCenterBar(boolean animate) {
    // Incrementing the token cancels any pending auto-hide from showCenterBar. The fade's end then
    // hides the bar without checking the token.
    centerToken++;
    if (animate) {
      centerFrame.animate().setDuration(200).alpha(0.0f).setListener(new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          centerFrame.setVisibility(View.GONE);
        }
      }).start();
    }
    else {
      centerFrame.setVisibility(View.GONE);
      centerFrame.setAlpha(0);
    }
  }

  public void notifyStarted() {
    dispatchStarted();
  }

  public void notifyPaused() {
    dispatchPaused();
  }

  /**
   * Brings the cover back with a fade-in when the video finishes, then notifies the state
   * listener.
   */
  public void onPlaybackEnded() {
    if(previewImageView.getVisibility() != VISIBLE) {
      previewImageView.setVisibility(VISIBLE);
      previewImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
    }
    dispatchCompleted();
  }

  /**
   * Exceptions thrown by the listener are caught so they cannot break playback handling; the same
   * holds for the paused and completed dispatch.
   */
  protected void dispatchStarted() {
    if (stateListener != null) {
      try {
        stateListener.onStarted(this);
      }
      catch(Exception e){

      }
    }
  }

  protected void dispatchPaused() {
    if (stateListener != null) {
      try {
        stateListener.onPaused(this);
      }
      catch(Exception e){

      }
    }
  }

  protected void dispatchCompleted() {
    if (stateListener != null) {
      try {
        stateListener.onCompleted(this);
      }
      catch(Exception e){

      }
    }
  }

  /**
   * Returns 0 while loadedUrl is null, for example after setVideo in manual mode, even if the
   * VideoView still holds a position.
   */
  public int getCurrentPosition() {
    if (this.loadedUrl == null) {
      return 0;
    }
    return videoView.getCurrentPosition();
  }

  public int getDuration() {
    if (this.loadedUrl == null) {
      return 0;
    }
    return videoView.getDuration();
  }

  public int getPlayedPercent() {
    if (this.loadedUrl == null) {
      return 0;
    }
    // Integer percent of the duration. Example: 30000 of 120000 ms gives 25, and an unknown
    // duration gives 0.
    return videoView.getDuration()>0?(int)(videoView.getCurrentPosition() * 100f / videoView.getDuration()):0;
  }

  public int getRequestedOrientation() {
    return App.currentApp().getCurrentActivity().getRequestedOrientation();
  }

  public int getSuggestFromPosition() {
    return suggestFromPosition;
  }

  public String getUrl() {
    return videoUrl;
  }

  public void showLoading() {
    loadingContainer.setVisibility(View.VISIBLE);
    if (loadingListener != null) {
      loadingListener.onLoadingStart(this);
    }
    hideCenterBar(false);
    hideBottomBar(false);
  }

  public void hideLoading() {
    loadingContainer.setVisibility(View.GONE);
    if (loadingListener != null) {
      loadingListener.onLoadingEnd(this);
    }
  }

  public boolean isLoading() {
    return loadingContainer.getVisibility()==View.VISIBLE;
  }

  public boolean isPlaying() {
    return playing;
  }
  public boolean isPrepared() {
    return prepared;
  }
  /**
   * True when paused after playback has moved past the start.
   */
  public boolean isPausedWithProgress() {
    return !playing && videoView.getCurrentPosition()>0;
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    applyOrientation(newConfig.orientation);
  }

  @BindClick(R.id.contentArea)
  public void onContentClicked(View v) {
    if (isPlaying()) {
      pauseVideo(true);
    }
    else {
      play();
    }
  }

  @BindClick({R.id.fastbackward})
  public void onFastBackwardClicked(View v) {
    videoView.seekTo(videoView.getCurrentPosition()-15000);
    if (!playing) {
      suggestFromPosition = 0;
      play();
    }
  }

  @BindClick({R.id.fastforward})
  public void onFastForwardClicked(View v) {
    videoView.seekTo(videoView.getCurrentPosition()+15000);
    if (!playing) {
      suggestFromPosition = 0;
      play();
    }
  }

  @BindClick({R.id.fullscreen})
  public void onFullScreenClicked(View v) {
    toggleFullScreen();
  }

  @BindClick(R.id.pause)
  public void onPauseClicked(View v) {
    pauseVideo(true);
  }

  @BindClick({R.id.play, R.id.previewImageView})
  public void onPlayClicked(View v) {
    if (playClickListener!=null) {
      playClickListener.onPlayClicked(this);
    }
    else {
      play();
    }
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (visibility != View.VISIBLE) {
      // Remembers whether playback was running when hidden, pauses it and stops the timer. On
      // showing again, it resumes only if it was playing.
      resumeOnShow = playing;
      if (resumeOnShow) {
        pauseVideo(false);
      }
      stopProgressTimer();
    }
    else {
      if (resumeOnShow) {
        play();
      }
      startProgressTimer();
    }
  }

  boolean resumeOnShow;

  protected boolean isLandscape() {
    return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  protected void refreshCdn() {
    // Hides the label when VideoManager has no host for the URL. Otherwise the label shows in
    // landscape and opens a menu listing every host name, with the current one preselected or
    // index 0.
    if (!VideoManager.getInstance().hasHostOf(videoUrl)) {
      cdnText.setVisibility(View.GONE);
    }
    else {
      final List<CdnHost> hosts = VideoManager.getInstance().getHosts();
      final CdnHost selected = getSelectCdn();
      cdnText.setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
      cdnText.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          List<String> s = new ArrayList<String>();
          for(CdnHost h:hosts) {
            s.add(h.getName());
          }
          DialogHelper.showContextMenu(AppUtil.toAppContext(v.getContext()), "无法播放时，可尝试更换线路", s, selected!=null?CollectionUtil.indexOfItem(s, selected.getName()):0, new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
              // Out-of-range or unchanged picks are ignored. A new host is stored, and the URL is
              // reloaded through it at the current resume position, playing only if it was
              // playing.
              if (integer<0 || integer>=hosts.size()) {
                return;
              }
              CdnHost host = hosts.get(integer);
              if (host == selected) {
                return;
              }

              VideoManager.getInstance().setCdnHost(host);
              refreshCdn();
              setVideo(VideoManager.getInstance().replaceHost(videoUrl), getSuggestFromPosition(), coverUrl, isPlaying()?PlayMode.auto : PlayMode.manual);
            }
          });
        }
      });
      cdnText.setText(selected==null?"默认线路":selected.getName());
    }
  }

  public void setListener(final StateListener listener) {
    // Wraps the listener in a null-checking adapter, so passing null makes later dispatches do
    // nothing.
    this.stateListener = new StateListener() {
      @Override
      public void onStarted(VideoPlayerView videoPlayerView) {
        if (listener != null) {
          listener.onStarted(videoPlayerView);
        }
      }

      @Override
      public void onPaused(VideoPlayerView videoPlayerView) {
        if (listener != null) {
          listener.onPaused(videoPlayerView);
        }
      }

      @Override
      public void onCompleted(VideoPlayerView videoPlayerView) {
        if (listener != null) {
          listener.onCompleted(videoPlayerView);
        }
      }
    };
  }

  public void setLoadingListener(LoadingListener loadingListener) {
    this.loadingListener = loadingListener;
  }

  public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
    this.videoView.setOnErrorListener(errorListener);
  }

  /**
   * When set, play-button and cover clicks go to this listener instead of calling play().
   */
  public void setOnPlayClickListener(PlayClickListener playClickListener) {
    this.playClickListener = playClickListener;
  }

  public void setRequestedOrientation(int orientation) {
    App.currentApp().getCurrentActivity().setRequestedOrientation(orientation);
  }

  public void setShowImageLoading(boolean showImageLoading) {
    this.showImageLoading = showImageLoading;
  }
}

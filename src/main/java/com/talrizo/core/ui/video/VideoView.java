/*
 * Wraps the platform VideoView so that playback survives the window being hidden and shown, and so
 * that client listeners receive filtered callbacks. The view registers itself as the player's
 * prepared, completion and error listener, and keeps client listeners in its own fields instead.
 * start, pause and stopPlayback maintain a playing flag and the intent to resume in PlaybackState.
 * While the window is visible, a repeating timer copies the current position into that state; when
 * the window becomes visible again, the view seeks there and restarts if playback was running.
 * isPlaying reports the flag rather than asking the player.
 */
package com.talrizo.core.ui.video;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.AttributeSet;

import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.UiUtil;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class VideoView extends android.widget.VideoView implements OnCompletionListener, OnErrorListener, OnPreparedListener {

    public VideoView(Context context) {
        super(context);
        initListeners(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners(context, attrs);
    }

    Uri videoUri;
    boolean playing;
    boolean looping = false;
    MediaPlayer mediaPlayer;

    OnCompletionListener completionListener;
    OnErrorListener errorListener;
    OnPreparedListener preparedListener;

    /**
     * Holds what outlives a window hide: the last sampled position and whether playback should
     * restart when the window is shown again.
     */
    static class PlaybackState {
        int savedPosition;
        boolean shouldResume;
    }

    PlaybackState playbackState = new PlaybackState();

    /**
     * Starts at construction time, so a completion within 400 ms of creation is also deferred.
     */
    long lastCompletionTime = System.currentTimeMillis();

    @Override
    public void onCompletion(final MediaPlayer mp) {
        final int duration = this.getDuration();
        // A completion less than 400 ms after the previous one is not reported now but rechecked
        // after the remaining time; with a duration of 10000 at position 9800 it retries after 200
        // ms. The weak reference lets a dropped view be collected before the retry runs.
        if (System.currentTimeMillis() - lastCompletionTime < 400) {
            final WeakReference<VideoView> videoView = new WeakReference<VideoView>(VideoView.this);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoView view = videoView.get();
                    if (view != null) {
                        view.onCompletion(mp);
                    }
                }
            }, duration - getCurrentPosition());
        } else {
            lastCompletionTime = System.currentTimeMillis();
            // With looping on, the flags stay set, so the view still resumes after a hide.
            if (!looping) {
                playbackState.shouldResume = false;
                this.playing = false;
            }
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (errorListener != null) {
            errorListener.onError(mp, what, extra);
        }
        // Returning true marks the error as handled, so the platform view shows no error dialog
        // and does not call the completion listener.
        return true;
    }

    public void initListeners(Context context, AttributeSet attrs) {
        // Uses the super setters so that the player reports to this view; the overridden setters
        // below only store client listeners.
        super.setOnPreparedListener(VideoView.this);
        super.setOnCompletionListener(VideoView.this);
        super.setOnErrorListener(VideoView.this);
    }

    public Uri getVideoUri() {
        return this.videoUri;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        adjustSurfaceSize();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Restores the sampled position, resumes playback if it was running, and restarts position
        // sampling.
        if (visibility == VISIBLE) {
            this.seekTo(playbackState.savedPosition);
            if (playbackState.shouldResume) {
                this.start();
            }
            startPositionTimer();
        } else {
            stopPositionTimer();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fills whatever size the parent offers, ignoring the video's aspect ratio, and measures 0
        // under an UNSPECIFIED spec.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.mediaPlayer = mp;
        // The looping flag is applied here because a player exists only once prepared; setLoop
        // alone does not reach a player that is already prepared.
        this.mediaPlayer.setLooping(looping);
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        this.videoUri = uri;
        // On failure the player is stopped, which also zeroes the saved position, and the URI is
        // set once more; a second failure is logged and swallowed.
        try {
            super.setVideoURI(uri);
        } catch (Throwable e) {
            try {
                this.stopPlayback();
                super.setVideoURI(videoUri);
            } catch (Throwable e1) {
                UiUtil.logError("videoView", e1);
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        this.playing = false;
        playbackState.shouldResume = false;
    }

    @Override
    public void start() {
        super.start();
        this.playing = true;
        playbackState.shouldResume = true;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        this.playing = false;
        playbackState.shouldResume = false;
        playbackState.savedPosition = 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(int msec) {
        // When the duration is known, seeks are clamped to 3 s before the end; with a duration of
        // 10000, a request for 9500 seeks to 7000.
        if (this.getDuration() > 0) {
            int maxPos = this.getDuration() - 3000;
            super.seekTo(Math.min(msec, maxPos));
        } else {
            super.seekTo(msec);
        }
    }

    TimerTask positionTimer;

    private void startPositionTimer() {
        // Cancels any earlier task so that only one sampler is scheduled at a time.
        if (positionTimer != null) {
            positionTimer.cancel();
        }
        positionTimer = new TimerTask() {
            @Override
            public void run() {
                final WeakReference<VideoView> videoView = new WeakReference<VideoView>(VideoView.this);

                // The task fires off the UI thread, so the player is read on the UI thread. Once
                // playback stops or the window is hidden, the task cancels itself, so after a
                // pause no sampling happens until the window is next shown.
                MainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView.get().playing && VideoView.this.getWindowVisibility() == VISIBLE) {
                            videoView.get().playbackState.savedPosition = VideoView.this.getCurrentPosition();
                        } else {
                            cancel();
                        }
                    }
                });
            }
        };
        TimerUtil.scheduleRepeated(positionTimer, 0, 100);
    }

    private void stopPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        // Only stores the listener; the player keeps calling this view, which forwards after its
        // own filtering.
        this.completionListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        this.errorListener = l;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        this.preparedListener = l;
    }

    /**
     * Makes the surface take the layout size when its frame differs from the view's size, for
     * example a view resized to 720x480 while the frame is still 1280x720; any error is ignored.
     */
    public void adjustSurfaceSize() {
        try{
            int w = getWidth();
            int h = getHeight();
            Rect rt = this.getHolder().getSurfaceFrame();
            if( w != (rt.right-rt.left) || h != (rt.bottom-rt.top)){
                this.getHolder().setSizeFromLayout();
            }
        }catch(Exception ignored){
        }
    }

    /**
     * Reaches the player at the next prepare, through onPrepared; it also decides whether a
     * completion clears the playing flags.
     */
    public void setLoop(boolean loop) {
        looping = loop;
    }

}

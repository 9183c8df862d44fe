/*
 * Landscape video player screen. initPage reads the program, daily and video ids and a url from
 * the extras under static keys that callers reach through `keys`. It then plays the url directly,
 * or looks the video up by id in VideoManager, requesting it from the server when it is not
 * cached. When playback completes in program mode it counts the session, submits a training record
 * and opens the training-finish screen. The activity finishes after every completion.
 */
package com.talrizo.osyg.module;

import kotlin.text.StringsKt;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.data.TrainingItem;
import com.talrizo.core.model.Program;
import com.talrizo.core.model.Video;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.VideoListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.MainThread;
import com.talrizo.osyg.R;
import com.talrizo.osyg.dialog.DialogHelper;
import com.talrizo.osyg.ui.VideoPlayerView;
import com.talrizo.osyg.ui.VideoPlayerViewHasAdv;

import java.util.Arrays;

/**
 * 该类支持两种模式：如果存在programId videoId，播放该视频，播放结束后提交训练记录并进入训练结束界面
 * 另外一种模式是只传入url：这种模式就是单纯当个播放器播放
 */
@BindLayout(R.layout.video_player)
public final class VideoPlayerActivity extends BaseActivityPh implements VideoPlayerView.StateListener {

    /**
     * Exposes the static extra keys to callers such as AppNavigator.openVideoPlayer. setDailyIdKey
     * changes the key for every later write and read, not just one intent.
     */
    public static final class IntentKeys {
        private IntentKeys() {
        }

        public final String getUrlKey() {
            return VideoPlayerActivity.getKeyUrl();
        }

        public final void setDailyIdKey(String str) {
            VideoPlayerActivity.setKeyDailyId(str);
        }

        public final String getVideoIdKey() {
            return VideoPlayerActivity.getKeyVideoId();
        }

        public final String getProgramIdKey() {
            return VideoPlayerActivity.getKeyProgramId();
        }

        public final String getDailyIdKey() {
            return VideoPlayerActivity.getKeyDailyId();
        }
    }

    @Override
    protected void onControllerReady(ModelObservable modelObservable) {
    }

    @Override
    public void onStarted(VideoPlayerView videoPlayerView) {
    }

    @Override
    public void onPaused(VideoPlayerView videoPlayerView) {
    }

    @Override
    public void onCompleted(VideoPlayerView videoPlayerView) {
        // Both program and daily ids must be present; in url-only mode the method goes straight to
        // finish.
        if (programId == null || dailyId == null) {
            // 这种模式走不了真正的逻辑
        } else {
            // The daily count is raised locally before the record is submitted; the submit result
            // is thrown away by NoopResultCallback.
            TrainPlanManager.getInstance().increaseDailyCount(getContext(), dailyId.intValue());

            TrainPlanManager.getInstance().submitTrainRecord(getContext(), programId.intValue(), dailyId.intValue(), null, null, NoopResultCallback.INSTANCE);
            Program program = TrainPlanManager.getInstance().getProgram(programId.intValue());
            Video video = VideoManager.getInstance().getVideo(videoId.intValue());
            // If the program or video is not in its manager, reading its title throws. The
            // exception is caught and the finish screen is skipped, although the count and the
            // record were already sent.
            try {
                TrainingItem trainingItem = new TrainingItem();
                trainingItem.setTitle(program.getTitle());
                trainingItem.setSubTitle(video.getTitle());
                trainingItem.setTime(video.getTime());
                trainingItem.setProgramId(programId);
                trainingItem.setDailyId(dailyId);
                trainingItem.setVideoId(videoId);
                AppNavigator.openTrainFinish(asActivityCallback(), trainingItem);
            } catch (Exception e) {
            }
        }
        // Reached in both modes, so the player closes after every completed video.
        finish();
    }

    @Override
    protected void lockPortrait() {
        // Overrides the base portrait lock; the user-landscape setting lets the player turn
        // between the two landscape sides when the user allows rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @BindView(R.id.videoView)
    private VideoPlayerViewHasAdv videoView;
    private String url;
    public static final IntentKeys keys = new IntentKeys();
    /**
     * Static keys shared by every instance; they must match what the caller put into the intent.
     */
    private static String urlKey = "keyUrl";
    private static String videoIdKey = "keyVideoId";
    private static String programIdKey = "keyProgramId";
    private static String dailyIdKey = "keyDailyId";
    private Integer videoId;
    private Integer programId;
    private Integer dailyId;

    public static final void setKeyDailyId(String value) {
        VideoPlayerActivity.dailyIdKey = value;
    }

    public static final String getKeyUrl() {
        return urlKey;
    }

    public static final String getKeyVideoId() {
        return videoIdKey;
    }

    public static final String getKeyProgramId() {
        return programIdKey;
    }

    public static final String getKeyDailyId() {
        return dailyIdKey;
    }

    public final void setVideoView(VideoPlayerViewHasAdv videoPlayerViewHasAdv) {
        this.videoView = videoPlayerViewHasAdv;
    }

    public final VideoPlayerViewHasAdv getVideoView() {
        return videoView;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String str) {
        url = str;
    }

    public final Integer getVideoId() {
        return videoId;
    }

    public final void setVideoId(Integer num) {
        videoId = num;
    }

    public final Integer getProgramId() {
        return programId;
    }

    public final void setProgramId(Integer num) {
        programId = num;
    }

    public final Integer getDailyId() {
        return dailyId;
    }

    public final void setDailyId(Integer num) {
        dailyId = num;
    }

    @Override
    protected void initPage(Bundle bundle) {
        VideoPlayerViewHasAdv videoPlayerViewHasAdv = videoView;
        if (videoPlayerViewHasAdv != null) {
            videoPlayerViewHasAdv.setListener(this);
        }
        // getInt returns 0 for an absent key, so videoId is never null after initPage;
        // absent program and daily ids stay null, which the null test in onCompleted relies on.
        programId = bundle.containsKey(programIdKey) ? Integer.valueOf(bundle.getInt(programIdKey)) : null;
        videoId = Integer.valueOf(bundle.getInt(videoIdKey));
        dailyId = bundle.containsKey(dailyIdKey) ? Integer.valueOf(bundle.getInt(dailyIdKey)) : null;
        String string = bundle.getString(urlKey);
        // A null or whitespace-only url selects the id path. For example, url "  " with video id
        // 12 plays video 12, while video id 0 finishes the screen at once.
        if (string == null || StringsKt.trim((CharSequence) string).toString().length() <= 0) {
            int i2 = bundle.getInt(videoIdKey);
            if (i2 != 0) {
                playVideoById(i2);
                return;
            }
            finish();
            return;
        }
        loadUrl(string);
    }

    /**
     * A cached video plays at once from position 0 in auto mode; if the player view is missing,
     * nothing happens. Otherwise a progress indicator is shown and the single id is requested from
     * the server.
     */
    public final void playVideoById(int i) {
        Video video = VideoManager.getInstance().getVideo(i);
        if (video != null) {
            VideoPlayerViewHasAdv videoPlayerViewHasAdv = videoView;
            if (videoPlayerViewHasAdv != null) {
                videoPlayerViewHasAdv.playVideo(video, 0, VideoPlayerView.PlayMode.auto);
                return;
            }
            return;
        }
        showProgressBar();
        VideoManager.getInstance().requestVideos(this, Arrays.asList(i), new RequestSender.TypedCallback<VideoListResult>() {
            @Override
            public final void onTypedResponse(Request request, Response response, final VideoListResult result) {
                // Hidden before the result is checked, so the indicator clears on both success and
                // failure.
                VideoPlayerActivity.this.hideProgressBar();
                if (BaseResult.isSuccess(result)) {
                    if (result.getVideos().size() > 0) {
                        // Playback is posted to the main thread and looks the view up again, since
                        // the activity may have lost it by then.
                        MainThread.post(new Runnable() {
                            @Override
                            public final void run() {
                                VideoPlayerViewHasAdv playerView = VideoPlayerActivity.this.getVideoView();
                                if (playerView != null) {
                                    playerView.playVideo(result.getVideos().get(0), 0, VideoPlayerView.PlayMode.auto);
                                }
                            }
                        });
                        return;
                    }
                }
                // Reached on a failed request and also on a successful response with an empty
                // video list.
                DialogHelper.showError(VideoPlayerActivity.this, result);
            }
        });
    }

    public final void loadUrl(String str) {
        // The url is stored before playback starts, so getUrl returns it even when the player view
        // is missing.
        url = str;
        VideoPlayerViewHasAdv videoPlayerViewHasAdv = videoView;
        if (videoPlayerViewHasAdv != null) {
            videoPlayerViewHasAdv.setVideo(str, 0, null, VideoPlayerView.PlayMode.auto);
        }
    }
}

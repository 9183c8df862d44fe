/*
 * Shows one training program as a list of dailies and plays the selected daily's video in an
 * advert-capable player. initPage takes the program id from the bundle and loads the program from
 * TrainPlanManager, syncing it first if needed. restoreFromBundle then picks the current daily and
 * loads its video without autoplay, while dismissLoading fetches any videos not yet known to
 * VideoManager. Taps on a daily or on play pass a free/VIP/purchase check before playback. A
 * finished video, or the end of its closing advert, records the daily as done, opens the finish
 * screen and moves on to the next daily. The adapter's currentDaily, the saved positions in
 * dailyProgress, the purchased flag and the static playTimesByUrl are shared across these paths;
 * finish reads playTimesByUrl to report stalled urls.
 */
package com.talrizo.osyg.module.program.detail;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.data.TrainingItem;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.cache.purchase.PurchaseCache;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.model.Program;
import com.talrizo.core.module.AppActions;
import com.talrizo.core.model.ProgramDaily;
import com.talrizo.core.model.ProgramProgress;
import com.talrizo.core.model.Video;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.ProgramListResult;
import com.talrizo.core.response.ProgramPurchaseResult;
import com.talrizo.core.response.VideoListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.Analytics;
import com.talrizo.core.util.NetworkUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.dialog.DialogHelper;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseActivityPh;
import com.talrizo.osyg.share.PosterManager;
import com.talrizo.osyg.ui.VideoPlayerView;
import com.talrizo.osyg.ui.VideoPlayerViewHasAdv;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The layout is bound through the annotation. onControllerReady, onEvent, onPaused and both
 * loading callbacks are empty. The working callbacks are the player state, advert and
 * description-close ones.
 */
@BindLayout(R.layout.program_detail)
public class ProgramDetailActivity extends BaseActivityPh implements EventDispatcher.EventListener, ProgramDescFragment.DescListener,  VideoPlayerView.StateListener, VideoPlayerView.LoadingListener, VideoPlayerViewHasAdv.AdvListener {
    // start times of each played url, used to spot videos that keep restarting
    static final Map<String, List<Long>> playTimesByUrl = new LinkedHashMap<>();
    /**
     * initPage registers this activity as the player's state, advert and loading listener, and
     * also sets a media error listener.
     */
    @BindView(R.id.videoPlayer)
    VideoPlayerViewHasAdv videoPlayer;

    /**
     * Read from the bundle in initPage. A value of zero stops initPage before any listener or
     * adapter is attached.
     */
    int programId;
    /**
     * Stays null until it is found in TrainPlanManager or arrives from the sync. The adapter
     * reports zero rows while it is null.
     */
    Program program;

    @BindView(R.id.dailyItems)
    com.talrizo.core.ui.recyclerview.RecyclerView dailyList;

    /**
     * Besides binding rows, the adapter holds currentDaily, the single record of which daily is
     * selected. Playback, progress and finish recording all read it.
     */
    DailyAdapter dailyAdapter = new DailyAdapter();

    @BindView(R.id.menuMore)
    View moreView;

    /**
     * Time of the first tap in the current tap sequence on the comment title; it is reset to 0
     * after a report.
     */
    long lastCommentClickTime;
    int commentClickCount;


    /**
     * Created lazily on the first info tap and reused afterwards, so its description url comes
     * from the program as it was at that moment.
     */
    ProgramDescFragment descFragment;

    /**
     * Sends the stalled urls, one per line, as plain text through the system's send chooser on the
     * given activity, so the user can pass them on.
     */
    protected void reportVideoUrls(Activity activity, List<String> logList) {
        // Each url is followed by a newline, so two urls give the text "a\nb\n". The chooser is
        // opened on the passed activity, which need not be this one.
        StringBuilder text = new StringBuilder();
        for (String url : logList) {
            text.append(url).append('\n');
        }
        Intent intent = AppActions.createShareIntent(null, null, "video urls", text.toString(), null);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Set to true only after a successful purchase check says the program is bought, and never
     * reset. Later taps and play clicks therefore skip the network check.
     */
    boolean purchased = false;

    @Override
    protected void onControllerReady(ModelObservable controller) {

    }

    /**
     * Refreshes the rows, then builds a TrainingItem from the current daily's video and opens the
     * finish screen. After that it selects nextDaily, or the daily after the current one, without
     * autoplay. Each half has its own try, so an exception while building the item skips the
     * finish screen but still advances.
     */
    private void advanceDaily(final ProgramDaily nextDaily) {
        dailyAdapter.notifyDataSetChanged();

        try {
            TrainingItem item = new TrainingItem();
            item.setTitle(program.getTitle());
            Video video = VideoManager.getInstance().getVideo(dailyAdapter.currentDaily.getVideoId());
            item.setSubTitle(video.getTitle());
            item.setKcal(video.getKcal());
            item.setTime(video.getTime());
            item.setProgramId(program.getId());
            item.setDailyId(dailyAdapter.currentDaily.getId());

            item.setVideoId(video.getId());

            AppNavigator.openTrainFinish(asActivityCallback(), item);
        } catch (Exception e) {}

        try {
            // When nextDaily is null, the program is asked for the daily after the current id. If
            // that also gives null, setCurrentDaily returns at once and the selection stays.
            ProgramDaily nextDailyFin = nextDaily != null ? nextDaily : Program.getNextDaily(program, dailyAdapter.currentDaily.getId());
            setCurrentDaily(nextDailyFin, false);
        } catch (Exception e) {
        }
    }

    /**
     * Player position per daily id. It is saved when the user switches away and used as the start
     * position by loadVideo. A missing entry reads as 0.
     */
    Map<Integer, Integer> dailyProgress = new ConcurrentHashMap<>();
    private void putProgress(int dailyId, int progress) {
        dailyProgress.put(dailyId, progress);
    }
    private int getProgress(int dailyId) {
        Integer p = dailyProgress.get(dailyId);
        return p != null ? p.intValue() : 0;
    }

    /**
     * Runs on the UI thread, and a tap on the daily that is already current does nothing. Below 90
     * percent played it saves the position and switches with autoplay; at 90 or more it asks
     * first.
     */
    private void playDaily(final ProgramDaily daily) {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dailyAdapter.currentDaily != daily) {
                    // With the video playing, the positive button records the finish and advances
                    // to the tapped daily; the negative button has no listener and only closes the
                    // dialog. With it stopped, both buttons record the finish. The negative one
                    // then resets the old daily's position to 0 and switches with autoplay,
                    // without the finish screen.
                    if (videoPlayer.getPlayedPercent() >= 90) {
                        if (videoPlayer.isPlaying()) {
                            showConfirmDialog(asActivityCallback(), "训练已完成，要不要晒一晒?", "晒一晒", "继续播放", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    TrainPlanManager.getInstance().recordDailyFinished(getApplicationContext(), program.getId(), dailyAdapter.currentDaily.getId(), null, null, null);
                                                    // advanceDaily receives the tapped daily, so the
                                                    // finish screen is opened for the old daily but the
                                                    // tapped one becomes current, without autoplay.
                                                    advanceDaily(daily);
                                                }
                                            },
                                    null);
                        } else {
                            showConfirmDialog(asActivityCallback(), "训练已完成，要不要晒一晒?", "晒一晒", "取消", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    TrainPlanManager.getInstance().recordDailyFinished(getApplicationContext(), program.getId(), dailyAdapter.currentDaily.getId(), null, null, null);

                                                    advanceDaily(daily);
                                                }
                                            },
                                    new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    TrainPlanManager.getInstance().recordDailyFinished(getApplicationContext(), program.getId(), dailyAdapter.currentDaily.getId(), null, null, null);

                                                    putProgress(dailyAdapter.currentDaily.getId(), 0);
                                                    setCurrentDaily(daily, true);
                                                }
                                            }
                                    );
                        }
                    } else {
                        // For example, leaving at position 42000 stores 42000 under the old
                        // daily's id. Tapping back on that daily later resumes from 42000.
                        putProgress(dailyAdapter.currentDaily.getId(), videoPlayer.getCurrentPosition());
                        setCurrentDaily(daily, true);
                    }
                }
            }
        });
    }

    /**
     * Null is ignored, which lets callers pass an unknown next daily. Otherwise it selects the
     * daily, rebinds the rows and loads its video.
     */
    private void setCurrentDaily(final ProgramDaily daily, boolean autoPlay) {
        if (daily == null) return;
        dailyAdapter.currentDaily = daily;
        dailyAdapter.notifyDataSetChanged();

        loadVideo(autoPlay);
    }

    /**
     * The video is null when no daily is current or VideoManager does not know the id yet; it is
     * passed to the player either way. Autoplay maps to the wifiAuto mode and anything else to
     * manual.
     */
    private void loadVideo(boolean autoPlay) {
        Video video = dailyAdapter.currentDaily != null ? VideoManager.getInstance().getVideo(dailyAdapter.currentDaily.getVideoId()) : null;
        videoPlayer.playVideo(video, dailyAdapter.currentDaily != null ? getProgress(dailyAdapter.currentDaily.getId()) : 0, autoPlay ? VideoPlayerView.PlayMode.wifiAuto : VideoPlayerView.PlayMode.manual);
    }

    /**
     * Runs once the program is known. The daily is chosen in order: the bundle's daily id, then
     * the last daily in the program history, then the first daily of the list.
     */
    private void restoreFromBundle(Bundle bundle) {
        int dailyId = bundle.getInt("KEY_I_DAILY_ID", 0);
        ProgramDaily daily = Program.getDailyBean(program, dailyId);
        if (daily == null) {
            ProgramProgress pp = TrainPlanManager.getInstance().getProgramHistory(program.getId());
            if (pp != null) daily = Program.getDailyBean(program, pp.getLastDailyId());
        }
        if (daily == null) daily = program.getProgramDailyList().get(0);

        // Starts fetching missing videos before the first load, so a video that is missing now can
        // be reloaded when it arrives.
        dismissLoading();
        dailyAdapter.currentDaily = daily;
        dailyAdapter.notifyDataSetChanged();

        loadVideo(false);
    }

    /**
     * If the description fragment already occupies the container it is just shown, otherwise it
     * replaces whatever is there. The commit allows state loss, so it does not throw after the
     * state has been saved.
     */
    private void showDescFragment() {
        if (program == null) return;
        if (descFragment == null) descFragment = ProgramDescFragment.newInstance(Program.getProgramDescUrl(program));
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.bottomContent);
        FragmentTransaction t = f == descFragment ? getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_in, 0).show(descFragment) : getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_in, 0).replace(R.id.bottomContent, descFragment);
        t.commitAllowingStateLoss();
    }

    /**
     * Hides the fragment with a slide-down exit but keeps it in the container for the next show.
     */
    private void hideDescFragment() {
        if (descFragment != null) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.slide_down_out).hide(descFragment);
            t.commitAllowingStateLoss();
        }
    }

    /**
     * Collects the video ids of all dailies that VideoManager does not have yet and requests them
     * in one call. Nothing is requested when all are present. The callback does not hide the
     * loading view.
     */
    private void dismissLoading() {
        List<Integer> videoIds = new ArrayList<>();
        for(ProgramDaily d : program.getProgramDailyList()) {
            Video video = VideoManager.getInstance().getVideo(d.getVideoId());
            if (video == null) videoIds.add(d.getVideoId());
        }
        if (videoIds.size() > 0) {
            VideoManager.getInstance().requestVideos(getContext(), videoIds, new RequestSender.TypedCallback<VideoListResult>() {
                @Override
                public void onTypedResponse(Request req, Response res, VideoListResult objRes) {
                    if (BaseResult.isSuccess(objRes)) {
                        MainThread.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null url means the earlier loadVideo had no video to give the
                                // player. Only in that case is the video loaded again, so a video
                                // that is already loaded is not restarted.
                                if (videoPlayer.getUrl() == null) loadVideo(false);
                                dailyAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void initPage(final Bundle bundle) {
        programId = bundle.getInt("KEY_I_PROGRAM_ID");
        // With no program id the page stays empty and without listeners.
        if (programId == 0) return;

        videoPlayer.setListener(this);
        videoPlayer.setAdvListener(this);
        videoPlayer.setLoadingListener(this);
        dailyList.setVerticalAdapter(dailyAdapter);

        program = TrainPlanManager.getInstance().getProgram(programId);
        if (program == null) {
            showLoading();
            TrainPlanManager.getInstance().syncProgramsByIds(this, Arrays.asList(programId), new RequestSender.TypedCallback<ProgramListResult>() {
                @Override
                public void onTypedResponse(Request req, Response res, final ProgramListResult result) {
                    hideLoading();
                    // Fails when the result is unsuccessful or the list is empty, and shows the
                    // error.
                    if (!BaseResult.isSuccess(result) || result.getPrograms().size() == 0) {
                        DialogHelper.showError(getContext(), result);
                    } else {
                        MainThread.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The program is assigned on the UI thread right before the
                                // restore that reads it.
                                program = result.getPrograms().get(0);
                                restoreFromBundle(bundle);
                            }
                        });
                    }
                }
            });
        } else {
            restoreFromBundle(bundle);
        }
        // Click handlers read this field when the click happens, so rows bound earlier by a
        // synchronous restore still reach it. Free programs, VIP users and the purchased flag all
        // skip the check. onPlayClicked asks more of a VIP user: the program must also be VFree.
        dailyAdapter.itemListener = new DailyClickListener() {
            @Override
            public void onDailyClicked(final ProgramDaily daily) {
                if (Program.isFree(program)
                        || UserManager.getInstance().isVip() || purchased) {
                    playDaily(daily);
                } else {
                    showLoading();
                    // A bought program sets the flag and plays the daily. An unbought one opens
                    // the pay page. A failed request shows the error, and the daily is not played.
                    PurchaseCache.getInstance().fetchPayProgram(getContext(), programId, new RequestSender.TypedCallback<ProgramPurchaseResult>() {
                        @Override
                        public void onTypedResponse(Request req, Response res, ProgramPurchaseResult objRes) {
                            hideLoading();
                            if (BaseResult.isSuccess(objRes)) {
                                if (ProgramPurchaseResult.isPurchased(objRes)) {
                                    purchased = true;
                                    playDaily(daily);
                                } else {
                                    AppNavigator.openPay(asActivityCallback());
                                }
                            } else {
                                DialogHelper.showError(getContext(), objRes);
                            }
                        }
                    });
                }
            }
        };
        updateMoreVisibility();

        // A url not starting with "http" is taken as a local file path. If that file exists and is
        // deleted, a toast shows and the current video reloads with autoplay 1000 ms later. Any
        // exception inside is swallowed.
        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                try {
                    // a broken cached file is deleted and the video reloaded
                    if (!videoPlayer.getUrl().startsWith("http")) {
                        File f = new File(videoPlayer.getUrl());
                        if (f.exists()) {
                            boolean g = f.delete();
                            if (g) {
                                DialogHelper.showToast(getContext(), "缓存文件异常，请重新下载");
                                MainThread.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadVideo(true);
                                    }
                                }, 1000);
                            }
                        }
                    }
                } catch (Exception e) {}
                return false;
            }
        });

    }

    /**
     * playAction plays at once on wifi and otherwise asks for confirmation first. The outer
     * runnable is run straight away, so the purchase gate runs before playAction does.
     */
    @BindClick( R.id.play)
    public void onPlayClicked(final View v) {
        if (program == null) return;
        Runnable playAction = new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtil.isWifiConnected(getContext())) {
                    DialogHelper.showOptionDialog(asActivityCallback(), "当前wifi不可用，确认要播放吗？", "播放", "取消", new Consumer() {
                        @Override
                        public void accept(Object value) {
                            videoPlayer.play();
                        }
                    }, null);
                } else {
                    videoPlayer.play();
                }
            }
        };
        new Runnable() {
            public void run() {
                // The check is skipped for a free program, for a VIP user on a VFree program, or
                // once purchased is set. Example: not free, VFree but user not VIP, not purchased,
                // so the network check runs.
                if (!Program.isFree(program) && !(Program.isVFree(program) && UserManager.getInstance().isVip()) && !purchased) {
                    showLoading();
                    PurchaseCache.getInstance().fetchPayProgram(getContext(), programId, new RequestSender.TypedCallback<ProgramPurchaseResult>() {
                        @Override
                        public void onTypedResponse(Request req, Response res, ProgramPurchaseResult objRes) {
                            hideLoading();
                            if (BaseResult.isSuccess(objRes)) {
                                if (ProgramPurchaseResult.isPurchased(objRes)) {
                                    purchased = true;
                                    // Posted to the UI thread because playAction shows dialogs and
                                    // drives the player from the callback.
                                    MainThread.runOnUiThread(playAction);
                                } else {
                                    AppNavigator.openPay(asActivityCallback());
                                }
                            } else {
                                DialogHelper.showError(getContext(), objRes);
                            }
                        }
                    });
                } else {
                    playAction.run();
                }
            }
        }.run();
    }

    /**
     * lastCommentClickTime is set only on the first tap of a sequence, so the next five taps must
     * all land within 3000 ms of that first tap. Taps at 0, 400, 800, 1200, 1600 and 2000 ms
     * report; a tap at 3100 ms starts over with a count of 1.
     */
    public void onCommentTitleClicked(final View v) {
        final String url = videoPlayer.getUrl();
        if (url == null || url.trim().length() == 0) return;

        // six quick taps within three seconds of each other report the current url
        long now = System.currentTimeMillis();
        if (now - lastCommentClickTime > 3000) {
            lastCommentClickTime = now;
            commentClickCount = 1;
            return;
        }
        commentClickCount++;
        if (commentClickCount >= 6) {
            // Resets the sequence and clears the start history, so finish does not report the same
            // data again.
            lastCommentClickTime = 0;
            commentClickCount = 0;
            try {
                playTimesByUrl.clear();
                reportVideoUrls(this, Arrays.asList(url));
            } catch (Exception e) {}
            return;
        }
    }

    /**
     * Hides the menu while the opening advert plays.
     */
    @Override
    public void onPreStart(VideoPlayerViewHasAdv videoPlayer) {
        moreView.setVisibility(View.GONE);
    }

    /**
     * Refreshes the rows and submits a training record for the current daily. playStartTime is
     * kept for the stall check in finish.
     */
    @Override
    public void onStarted(final VideoPlayerView videoPlayer) {
        dailyAdapter.notifyDataSetChanged();
        TrainPlanManager.getInstance().submitTrainRecord(this, program.getId(), dailyAdapter.currentDaily.getId(), null, null);
        try {
            final VideoPlayerViewHasAdv advPlayer = this.videoPlayer;
            final String url = videoPlayer.getUrl();
            // After 3000 ms, if the player still returns the same url reference, a timestamp is
            // appended under the current daily's video url. That url may differ from the player's
            // url when a local file is playing.
            MainThread.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (advPlayer.getUrl() == url) {
                        int vid = dailyAdapter.currentDaily.getVideoId();
                        Video video = VideoManager.getInstance().getVideo(vid);
                        List<Long> t = playTimesByUrl.get(video.getUrl());
                        if (t == null) {
                            t = new ArrayList<>();
                            playTimesByUrl.put(video.getUrl(), t);
                        }
                        t.add(System.currentTimeMillis());
                    }
                }
            }, 3000);
            playStartTime = System.currentTimeMillis();
        } catch (Exception e) {}
    }

    @Override
    public void onPaused(VideoPlayerView videoPlayer) {
    }

    /**
     * The finish is always recorded here.
     */
    @Override
    public void onCompleted(VideoPlayerView videoPlayer) {
        TrainPlanManager.getInstance().recordDailyFinished(getApplicationContext(), program.getId(), dailyAdapter.currentDaily.getId(), null, null, null);
        // While the end advert shows, the finish is recorded but the page does not move on;
        // onPauseEnd advances when the advert ends.
        if (this.videoPlayer.isPauseShowing()) return;
        // With no closing advert, the page moves on at once; it opens the finish screen and
        // selects the next daily.
        advanceDaily(null);
    }

    @Override
    public void onLoadingStart(final VideoPlayerView videoPlayer) {}

    @Override
    public void onLoadingEnd(final VideoPlayerView videoPlayer) {}

    /**
     * Closes any confirm dialog left over from before the activity was stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        dismissDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A url counts as stalled when it has more than five timestamps and its first one is 15000 to
     * 600000 ms old. Example: six starts, the first 20000 ms ago, is reported. Exactly five starts
     * are not.
     */
    @Override
    public void finish() {
        try {
            // urls started more than five times between 15 seconds and 10 minutes ago
            final List<String> urls = new ArrayList<>();
            for (Map.Entry<String, List<Long>> e : playTimesByUrl.entrySet()) {
                List<Long> t = e.getValue();
                if (t != null && t.size() > 5 && System.currentTimeMillis() - t.get(0) > 15000 && System.currentTimeMillis() - t.get(0) < 600000) urls.add(e.getKey());
            }

            // The report runs 1500 ms later on whatever activity is current by then, because this
            // one is finishing. The map is cleared right away.
            Runnable onUrlFound = new Runnable() {
                @Override
                public void run() {
                    MainThread.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity a = App.currentApp().getCurrentActivity();
                            if (a != null && !a.isFinishing()) reportVideoUrls(a, urls);
                        }
                    }, 1500);
                    playTimesByUrl.clear();
                }
            };
            if (urls.size() > 0) {
                onUrlFound.run();
            } else if (videoPlayer.getUrl() != null && playStartTime > 0 && videoPlayer.isPlaying() && !videoPlayer.isPrepared() && System.currentTimeMillis() - playStartTime > 12 * 1000) {
                urls.add(videoPlayer.getUrl());
                onUrlFound.run();
            }
        } catch (Exception e) {
        }
        // Runs whether or not the stall checks threw.
        super.finish();
    }

    /**
     * Hides the menu while the closing advert shows.
     */
    @Override
    public void onPauseStart(VideoPlayerViewHasAdv videoPlayer) {
        moreView.setVisibility(View.GONE);
    }

    /**
     * Brings the menu back in portrait once the opening advert ends.
     */
    @Override
    public void onPreEnd(VideoPlayerViewHasAdv videoPlayer) {
        if (!isLandscape()) {
            moreView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPauseEnd(VideoPlayerViewHasAdv videoPlayer) {
        if (!isLandscape()) {
            moreView.setVisibility(View.VISIBLE);
        }
        // Advances here because onCompleted returned early while this advert was showing.
        advanceDaily(null);
    }

    /**
     * Back is handled in order: hide a visible bottom fragment, then leave landscape, then block
     * exit at 90 percent or during the closing advert. At 5 percent or less it leaves straight
     * away, and above that it asks.
     */
    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.bottomContent);
        if (f != null && f.isVisible()) {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.slide_down_out).hide(f);
            t.commitAllowingStateLoss();
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        // At ninety percent or more, or while the end advert shows, back is consumed and does
        // nothing.
        if (videoPlayer.getPlayedPercent() >= 90 || videoPlayer.isPauseShowing()) {
            return;
        }
        if (videoPlayer.getPlayedPercent() <= 5) {
            super.onBackPressed();
        } else {
            // The positive button has no listener and only closes the dialog, so training goes on.
            // The negative one calls finish, which also runs the stalled-url checks.
            showConfirmDialog(asActivityCallback(), "现在退出将不能保存训练进度及数据，确认要结束训练吗？", "继续训练", "确认结束",
                    null
                    , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }

            );
        }
    }

    @BindClick( R.id.info)
    public void onInfoClicked(View v)  {
        showDescFragment();
        Analytics.logEvent("click_program_introduce");
    }

    /**
     * The menu has a single entry. Once the user confirms, the program is quit on the server. On
     * success the program page for the same id opens and this page finishes; on failure the error
     * is shown.
     */
    @BindClick(R.id.menuMore)
    public void onMenuMoreClicked(final View v) {
        final String[] menuItems = new String[]{
                "放弃该训练",
        };
        DialogHelper.showPopupMenu(v, menuItems, new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The clicked item is matched by its title text against the one menu
                        // string.
                        if (menuItems[0].equals(item.getTitle())) {
                            DialogHelper.showOptionDialog(asActivityCallback(), "放弃该训练，则之前的训练进度及次数丢失。确定要放弃吗？", "确定", "取消", new Consumer() {
                                        @Override
                                        public void accept(Object value) {
                                            showLoading();
                                            TrainPlanManager.getInstance().quitProgram(getContext(), programId, new RequestSender.TypedCallback<BaseResult>() {
                                                @Override
                                                public void onTypedResponse(Request req, Response res, BaseResult objRes) {
                                                    hideLoading();
                                                    if (BaseResult.isSuccess(objRes)) {
                                                        AppNavigator.openProgramAuto(asActivityCallback(), program.getId());
                                                        finish();
                                                    } else {
                                                        DialogHelper.showError(getContext(), objRes);
                                                    }
                                                }
                                            });
                                        }
                                    }, null);
                            Analytics.logEvent("click_program_detail_give_up");
                        }
                        // Returns false for every item, including the matched one.
                        return false;
                    }

                });
    }

    @Override
    public void onDescCloseClicked(View v) {
        hideDescFragment();
    }

    /**
     * Only the last dialog made by showConfirmDialog is tracked; earlier ones are not dismissed
     * here.
     */
    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Exception e) {}
    }

    AlertDialog dialog;
    /**
     * Only the host's context is used. A null listener is swapped for a no-op so both buttons
     * still appear and just close the dialog. The new dialog replaces the tracked one. Any
     * exception is swallowed, and then no dialog shows.
     */
    private void showConfirmDialog(PageHost host, String tip, String okLabel, String cancelLabel, DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(host.getContext());
            builder.setMessage(tip);
            builder.setPositiveButton(okLabel, onOk == null ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            } : onOk);
            builder.setNegativeButton(cancelLabel, onCancel == null ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            } : onCancel);
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * In portrait while the opening advert shows, the visibility is left as it is. Called from
     * initPage and on every configuration change.
     */
    private void updateMoreVisibility() {
        // In landscape the menu is hidden. In portrait it is shown only while no pre-roll advert
        // shows.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            moreView.setVisibility(View.GONE);
        } else if (!videoPlayer.isPreShowing()) {
            moreView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the menu visibility for the new orientation.
        updateMoreVisibility();
    }

    @BindClick( R.id.share)
    public void onShareClicked(final View v) {
        // Does nothing until the program is known.
        if (program != null) PosterManager.getInstance().shareDailyPlan(this, program);
    }

    /**
     * Reports zero rows while the program or its daily list is null, so the list stays empty until
     * a program is set.
     */
    class DailyAdapter extends ViewHolderAdapter{

        private DailyClickListener itemListener;
        @Override
        public int getCount() {
            return program != null && program.getProgramDailyList() != null ? program.getProgramDailyList().size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getDailyAt(i);
        }

        public DailyViewHolder createDailyViewHolder(ViewGroup parent, int type) {
            return new DailyViewHolder(parent);
        }

        /**
         * A video not yet known leaves the thumbnail, title and duration empty. The divider is
         * hidden on the last row only. The duration is getTime() / 60 in integer division, e.g.
         * 1250 gives 20.
         */
        public void bindDailyItem(final DailyViewHolder viewHolder, int position) {
            final ProgramDaily daily = getDailyAt(position);
            Video video = VideoManager.getInstance().getVideo(Program.getDailyVideoId(program, daily.getId()));
            viewHolder.borderBottom.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            viewHolder.thumbnail.setRadius(DialogHelper.dipToPx(viewHolder.itemView.getContext(), 2.0f));
            viewHolder.thumbnail.setImageIdMedium(video != null ? video.findSuitablePhoto(1.0f) : null);
            // The default difficulty label stays for any value other than 1 or 2, and also when
            // the video is missing.
            viewHolder.difficultyView.setText("难度：初级");
            if (video != null) {
                if (video.getDifficulty() == 1) {
                    viewHolder.difficultyView.setText("难度：中级");
                } else if (video.getDifficulty() == 2) {
                    viewHolder.difficultyView.setText("难度：高级");
                }
            }
            viewHolder.titleView.setText(video != null ? video.getTitle() : null);
            viewHolder.durationView.setText(video != null ? video.getTime() / 60 + "分钟" : null);
            // The selection is compared by reference, so only the exact object held in
            // currentDaily is highlighted.
            viewHolder.titleView.setSelected(daily == currentDaily);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemListener != null) itemListener.onDailyClicked(daily);
                }
            });
        }

        /**
         * Written by setCurrentDaily and restoreFromBundle, and read by playback, progress and
         * finish recording.
         */
        private ProgramDaily currentDaily;

        /**
         * Expects the program to be loaded; this holds when it is called only for positions below
         * getCount.
         */
        public ProgramDaily getDailyAt(int i) {
            return program.getProgramDailyList().get(i);
        }

        @Override
        public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is passed on but every row uses the same holder.
            return createDailyViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            bindDailyItem((DailyViewHolder)holder, position);
        }
    }


    /**
     * Inflates program_daily_item and binds its views through the annotations.
     */
    static class DailyViewHolder extends ViewHolder {
        @BindView(R.id.borderBottom)
        View borderBottom;
        @BindView(R.id.imageView)
        LazyLoadingImageView thumbnail;
        @BindView(R.id.title)
        TextView titleView;
        @BindView(R.id.difficultDesc)
        TextView difficultyView;
        @BindView(R.id.duration)
        TextView durationView;

        public DailyViewHolder(ViewGroup parent) {
            super(parent, R.layout.program_daily_item);
        }
    }

    interface DailyClickListener {
        void onDailyClicked(ProgramDaily daily);
    }

    /**
     * Stays 0 until the first onStarted, which makes the stall check in finish skip.
     */
    private long playStartTime;
    @Override
    public void onEvent(String event, Object obj) {
    }

}

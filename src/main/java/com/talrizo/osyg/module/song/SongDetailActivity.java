/*
 * Shows one training program's detail screen. The program is resolved from the id in the launch
 * bundle, either from the TrainPlanManager cache or by syncing that id. Then the first daily video
 * is resolved, the text and cover are bound in onControllerReady, and the joined or unjoined
 * bottom bar is chosen. Most network callbacks hop back to the UI thread through MainThread before
 * touching views, and rebinding always goes through reloadController. Free, VIP and
 * purchase-status checks gate both the joined-button action and playback, and a positive purchase
 * check during play is remembered in the purchased flag.
 */
package com.talrizo.osyg.module.song;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.cache.purchase.PurchaseCache;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.model.Program;
import com.talrizo.core.model.ProgramDaily;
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
import com.talrizo.core.ui.video.VideoView;
import com.talrizo.core.util.Analytics;
import com.talrizo.core.util.NetworkUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.dialog.DialogHelper;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseActivityPh;
import com.talrizo.osyg.share.PosterManager;

import java.util.Arrays;

@BindLayout(R.layout.song_detail)
public class SongDetailActivity extends BaseActivityPh {

    @BindView(R.id.navbarMenu)
    View menuButton;

    @BindView(R.id.program_title)
    TextView programTitle;

    @BindView(R.id.program_subTitle)
    TextView programSubtitle;

    @BindView(R.id.video_cover)
    LazyLoadingImageView videoCover;

    @BindView(R.id.center_play)
    ImageView centerPlayButton;

    @BindView(R.id.preview_video)
    VideoView previewVideo;

    @BindView(R.id.program_desc)
    TextView programDesc;

    @BindView(R.id.play_total_count)
    TextView playTotalCount;

    @BindView(R.id.play_duration)
    TextView playDuration;

    @BindView(R.id.program_difficult)
    TextView programDifficulty;

    @BindView(R.id.bottom_btn_unJoined)
    LinearLayout bottomBtnUnJoined;

    @BindView(R.id.bottom_btn_joined)
    LinearLayout bottomBtnJoined;

    @BindView(R.id.program_play_count)
    TextView programPlayCount;

    @BindView(R.id.program_price)
    TextView programPrice;

    /**
     * Program shown on this screen; null until initPage finds it in the cache or the sync
     * succeeds, so onControllerReady, the share handlers and the play handler check it first.
     */
    Program program;

    @BindView(R.id.navbarBackBtn)
    View backButton;

    /**
     * Video of the first daily entry; stays null until VideoManager has it, and while null the
     * duration label shows zero minutes.
     */
    Video dailyVideo;

    /**
     * First entry of the program's daily list, set by loadDailyVideo; its id and video id are what
     * the player is opened with.
     */
    ProgramDaily programDaily;

    // set once a purchase check succeeded, so later plays skip the check
    boolean purchased = false;

    /**
     * Settles the bottom bar once the program is known. A program already in the training history
     * goes straight to refreshJoinState. Otherwise, for a VIP user or a free program,
     * quitTrainPlan is called behind the progress dialog and the state is refreshed when it
     * answers. For the rest, the purchase record is fetched first: only purchase status 1 leads to
     * that same call, any other status just refreshes, and a failed fetch shows the error.
     */
    private void dismissLoading() {
        if(TrainPlanManager.getInstance().isProgramInHistory(program.getId())){
            refreshJoinState();
        }
        else{

            Runnable afterPurchase = new Runnable() {
                @Override
                public void run() {
                    showDialog();
                    TrainPlanManager.getInstance().quitTrainPlan(getContext(), program.getId(), new RequestSender.TypedCallback<BaseResult>() {
                        @Override
                        public void onTypedResponse(Request request, Response response, BaseResult result) {
                            // The response may arrive off the UI thread, so hiding the dialog and
                            // redrawing the bar are posted to it.
                            MainThread.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideDialog();
                                    refreshJoinState();
                                }
                            });
                        }
                    });
                }
            };
            if(UserManager.getInstance().isVip() || Program.isFree(program)){
                afterPurchase.run();
            }
            else{
                showDialog();
                PurchaseCache.getInstance().fetchPayProgram(getContext(), program.getId(), new RequestSender.TypedCallback<ProgramPurchaseResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, final ProgramPurchaseResult result) {
                        MainThread.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideDialog();

                                if (BaseResult.isSuccess(result)) {
                                    if (result.getPurchaseStatus() == 1) {
                                        afterPurchase.run();
                                    }
                                    else{
                                        refreshJoinState();
                                    }
                                } else {
                                    // On a failed fetch the bar keeps whatever refreshJoinState
                                    // last set from onControllerReady.
                                    DialogHelper.showError(getContext(), result);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Swaps the cover and centre play button for the video view; showCover is its inverse, run
     * when playback completes.
     */
    private void showVideo(){
        videoCover.setVisibility(View.GONE);
        centerPlayButton.setVisibility(View.GONE);
        previewVideo.setVisibility(View.VISIBLE);
    }

    private void showCover(){
        videoCover.setVisibility(View.VISIBLE);
        centerPlayButton.setVisibility(View.VISIBLE);
        previewVideo.setVisibility(View.GONE);
    }

    /**
     * Takes the first daily entry, so the program must have at least one. The video comes from
     * VideoManager's cache when present. Otherwise it is requested, read from the cache again on
     * the UI thread, and rebound through reloadController so the duration appears. The response
     * itself is not inspected: if the video is still absent, dailyVideo stays null.
     */
    private void loadDailyVideo(){
        ProgramDaily pd = program.getProgramDailyList().get(0);
        this.programDaily = pd;
        dailyVideo = VideoManager.getInstance().getVideo(pd.getVideoId());

        if(dailyVideo==null){
            VideoManager.getInstance().requestVideos(getContext(), Arrays.asList(pd.getVideoId()), new RequestSender.TypedCallback<VideoListResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, VideoListResult result) {
                    MainThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dailyVideo = VideoManager.getInstance().getVideo(programDaily.getVideoId());
                            reloadController();
                        }
                    });
                }
            });
        }
    }

    /**
     * Derives every join-dependent view from whether the program is in the training history: the
     * joined bar and the menu button show only when joined, and the unjoined bar only when not.
     */
    private void refreshJoinState() {
        boolean joined = TrainPlanManager.getInstance().isProgramInHistory(program.getId());
        bottomBtnJoined.setVisibility(joined ? View.VISIBLE : View.GONE);
        bottomBtnUnJoined.setVisibility(joined ? View.GONE : View.VISIBLE);
        menuButton.setVisibility(joined ? View.VISIBLE : View.GONE);

        // Visibility was just set from joined, so this holds exactly when joined. The label shows
        // one past the stored count: a count of 2 gives the third-play label, and a count of 0
        // gives the first.
        if(bottomBtnJoined.getVisibility()==View.VISIBLE){
            int c = TrainPlanManager.getInstance().getProgramPlayCount(program.getId());
            programPlayCount.setText("第"+(c+1)+"次播放");
        }

        // The unjoined label offers joining when the program is free or the user is VIP, and
        // otherwise offers to open a membership.
        if(!joined) {
            if(Program.isFree(program) || UserManager.getInstance().isVip()){
                programPrice.setText("加入我的练习");
            }
            else{
                programPrice.setText("开通会员解锁该训练");
            }
        }
    }

    /**
     * Binds program fields to the views and ends with refreshJoinState, so the bottom bar is
     * redrawn on every reload.
     */
    @Override
    protected void onControllerReady(ModelObservable controller) {
        // reloadController can run (for example from onResume) before the program has loaded, so nothing
        // is bound until it exists.
        if (program == null) {
            return;
        }

        programTitle.setText(program.getTitle());
        programSubtitle.setText(program.getSubtitle());
        videoCover.setImageLarge(program != null ? program.findSuitablePhoto(670, 503) : null);
        programDesc.setText(program.getDescSimple());

        playTotalCount.setText(program.getPlayCount()+"人训练过");
        // A difficulty matching none of the three constants leaves the label as it was.
        if(program.getDifficulty()==Program.DIFFICULTY_JUNIOR){
            programDifficulty.setText("难度：初级");
        }
        else if(program.getDifficulty()==Program.DIFFICULTY_MIDDLE){
            programDifficulty.setText("难度：中级");
        }
        else if(program.getDifficulty()==Program.DIFFICULTY_SENIOR){
            programDifficulty.setText("难度：高级");
        }

        // getTime is divided by 60 with integer division, so 150 becomes 2 and anything under 60
        // becomes 0; a missing video also shows 0.
        playDuration.setText("时间："+ (dailyVideo != null ? (dailyVideo.getTime() / 60 + "分钟") : "0分钟"));

        refreshJoinState();
    }

    /**
     * Reads the program id from the launch bundle. An id of 0 means none was given, and the page
     * then stays unbound with no listeners attached. Listeners are registered before the program
     * is resolved, so the centre play handler guards against a null program.
     */
    @Override
    protected void initPage(Bundle bundle) {
        final int programId = bundle.getInt("KEY_I_PROGRAM_ID");
        if(programId==0){
            return;
        }

        // Returning to the cover when the preview ends lets the centre button start it again.
        previewVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                showCover();
            }
        });

        previewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the preview view itself toggle between pause and resume.
                if(previewVideo.isPlaying()) {
                    previewVideo.pause();
                }
                else{
                    previewVideo.resume();
                }
            }
        });

        centerPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the program has loaded do nothing; after that, the preview URI is
                // set again on every tap.
                if(program!=null) {
                    showVideo();
                    previewVideo.setVideoURI(Uri.parse(program.getPreviewUrl()));
                    previewVideo.start();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A cache hit binds synchronously. A miss syncs just this id and, on success, binds the
        // first program in the result.
        this.program = TrainPlanManager.getInstance().getProgram(programId);
        if(this.program==null){
            TrainPlanManager.getInstance().syncProgramsByIds(getContext(), Arrays.asList(programId), new RequestSender.TypedCallback<ProgramListResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, final ProgramListResult result) {
                    MainThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(BaseResult.isSuccess(result)){
                                program = result.getPrograms().get(0);
                                // The daily video must be resolved before reloadController, because
                                // onControllerReady reads dailyVideo to show the duration.
                                loadDailyVideo();
                                reloadController();
                                dismissLoading();
                            }
                            else{
                                // On failure program stays null, so reloads, including the one in
                                // onResume, leave the views unbound.
                                DialogHelper.showError(getContext(), result);
                            }
                        }
                    });
                }
            });
        }
        else{
            loadDailyVideo();
            reloadController();
            dismissLoading();
        }
    }

    /**
     * The navbar share button and the in-page share button, onClickShare, share the same poster
     * and log the same event.
     */
    @BindClick(R.id.navbarShare)
    public void onClickNavShare(View v){
        if(this.program!=null){
            PosterManager.getInstance().shareDailyPlan(this, this.program);
            Analytics.logEventSimple("click_share_program");
        }
    }

    @BindClick(R.id.sharePrograme)
    public void onClickShare(View v){
        if(this.program!=null){
            PosterManager.getInstance().shareDailyPlan(this, this.program);
            Analytics.logEventSimple("click_share_program");
        }
    }

    /**
     * Uses the same gating as dismissLoading's non-VIP, non-free branch, except that a
     * non-purchased status opens the pay screen instead of refreshing. When quitTrainPlan answers,
     * refreshJoinState redraws the bar from the training history.
     */
    @BindClick(R.id.bottom_btn_joined)
    public void onJoinedBtnClick(View btn){
        Runnable afterPurchase = new Runnable() {
            @Override
            public void run() {
                showDialog();
                TrainPlanManager.getInstance().quitTrainPlan(getContext(), program.getId(), new RequestSender.TypedCallback<BaseResult>() {
                    @Override
                    public void onTypedResponse(Request request, Response response, BaseResult result) {
                        MainThread.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideDialog();
                                refreshJoinState();
                            }
                        });
                    }
                });
            }
        };
        if(UserManager.getInstance().isVip() || Program.isFree(program)){
            afterPurchase.run();
        }
        else{
            showDialog();
            PurchaseCache.getInstance().fetchPayProgram(getContext(), program.getId(), new RequestSender.TypedCallback<ProgramPurchaseResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, final ProgramPurchaseResult result) {
                    MainThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideDialog();

                            if (BaseResult.isSuccess(result)) {
                                if (result.getPurchaseStatus() == 1) {
                                    afterPurchase.run();
                                }
                                else{
                                    AppNavigator.openPay(asActivityCallback());
                                }
                            } else {
                                DialogHelper.showError(getContext(), result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Single-item popup menu whose item is matched by its title string, so the text in menuItems
     * and the compared title must stay identical.
     */
    @BindClick(R.id.navbarMenu)
    public void onMenuMoreClicked(View v){
        final String[] menuItems = new String[]{
                "放弃该训练",
        };

        DialogHelper.showPopupMenu(v, menuItems, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItems[0].equals(menuItem.getTitle())) {
                    DialogHelper.showOptionDialog(asActivityCallback(), "放弃该训练，则之前的训练进度及次数丢失。确定要放弃吗？", "确定", "取消", new Consumer<Void>() {
                        @Override
                        public void accept(Void value) {
                            showDialog();
                            // Behind the progress dialog, quitProgram runs after the confirm
                            // dialog; success closes the activity, and failure shows the error
                            // while the screen stays open.
                            TrainPlanManager.getInstance().quitProgram(getContext(), program.getId(), new RequestSender.TypedCallback<BaseResult>() {
                                @Override
                                public void onTypedResponse(Request request, Response response, BaseResult result) {
                                    hideDialog();
                                    if(BaseResult.isSuccess(result)){
                                        finish();
                                    }
                                    else{
                                        DialogHelper.showError(getContext(), result);
                                    }
                                }
                            });
                        }
                    }, null);
                }
                // Returning false reports the menu click as not consumed by this listener.
                return false;
            }
        });
    }

    /**
     * Decides whether the user may play, then opens the player with the program id, daily-entry id
     * and video id. The checks run in order: a free program, a VFree program for a VIP user, the
     * remembered purchased flag, and only then a purchase fetch. A successful fetch that reports
     * purchased sets purchased, so repeat taps skip the network. A non-purchased result opens the
     * pay screen instead.
     */
    @BindClick(R.id.bottom_btn_play)
    public void onPlayTrainClicked(View btn){
        if(program==null){
            return;
        }

        final Runnable playAction = new Runnable() {
            @Override
            public void run() {
                // ask for confirmation before playing without wifi
                if(!NetworkUtil.isWifiConnected(getContext())){
                    DialogHelper.showOptionDialog(asActivityCallback(), "当前wifi不可用，确认要播放吗？", "播放", "取消", new Consumer<Void>() {
                        @Override
                        public void accept(Void value) {
                            // programDaily is set by loadDailyVideo on the UI thread right after
                            // program, so once program is non-null this field is already filled.
                            AppNavigator.openVideoPlayer(asActivityCallback(), program.getId(), programDaily.getId(), programDaily.getVideoId());
                        }
                    }, null);
                }
                else{
                    AppNavigator.openVideoPlayer(asActivityCallback(), program.getId(), programDaily.getId(), programDaily.getVideoId());
                }
            }
        };

        Runnable checkAction = new Runnable() {
            @Override
            public void run() {
                if(Program.isFree(program)) {
                    playAction.run();
                }
                else if(Program.isVFree(program) && UserManager.getInstance().isVip()){
                    playAction.run();
                }
                else if(purchased) {
                    playAction.run();
                }
                else {
                    showDialog();
                    PurchaseCache.getInstance().fetchPayProgram(getContext(), program.getId(), new RequestSender.TypedCallback<ProgramPurchaseResult>() {
                        @Override
                        public void onTypedResponse(Request request, Response response, final ProgramPurchaseResult result) {
                            hideDialog();

                            if (BaseResult.isSuccess(result)) {
                                if (ProgramPurchaseResult.isPurchased(result)) {
                                    purchased = true;
                                    // Posted to the UI thread because playAction may show a dialog
                                    // or open the player from this callback.
                                    MainThread.runOnUiThread(playAction);
                                }
                                else{
                                    AppNavigator.openPay(asActivityCallback());
                                }
                            } else {
                                DialogHelper.showError(getContext(), result);
                            }
                        }
                    });
                }

            }
        };

        checkAction.run();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebinds on every return to the screen so join state and play count reflect any changes
        // made meanwhile; before the program loads, the null guard in onControllerReady makes this
        // a no-op.
        reloadController();
    }

}

/*
 * Shows a preview page for one training program: a preview video, its title and subtitle, and a
 * web page of program details below, with a join button that depends on membership or purchase.
 * initPage reads the program id from the saved-state bundle and looks the program up in
 * TrainPlanManager. When the program is not held locally, it fetches the program by id and calls
 * showPreview again once it arrives. showPreview is the one place that binds the program to the
 * video, the texts and the WebViewFragment, so it may be called before the program exists, in
 * which case it does nothing. Joining runs at once for VIP users or free programs, and otherwise
 * only after PurchaseStatusCallback confirms a purchase.
 */
package com.talrizo.osyg.module.program;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.cache.purchase.PurchaseCache;
import com.talrizo.core.model.Program;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.ProgramListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.layout.FakeLayout;
import com.talrizo.core.ui.video.VideoView;
import com.talrizo.core.ui.webview.WebView;
import com.talrizo.core.util.Analytics;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseActivityPh;
import com.talrizo.osyg.module.webview.WebViewFragment;
import com.talrizo.osyg.share.PosterManager;
import com.talrizo.osyg.ui.SlidingPanelController;

import java.util.Arrays;
import java.util.Collection;

@BindLayout(R.layout.program_preview)
public final class ProgramPreviewActivity extends BaseActivityPh {

    /**
     * Extra key under which the program id is read in initPage; callers reach it through
     * Companion.getProgramIdKey().
     */
    private static String programIdKey = "keyProgramId";
    /**
     * Static holder through which other classes read the key, since programIdKey itself is
     * private.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final String getProgramIdKey() {
            return ProgramPreviewActivity.programIdKey;
        }
    }

    public ProgramPreviewActivity() {
    }

    @BindView(R.id.navbarBackBtn)
    private View navbarBackBtn;
    @BindView(R.id.videoView)
    private VideoView videoView;
    @BindView(R.id.playButton)
    private View playButton;
    @BindView(R.id.mask)
    private View videoMask;
    @BindView(R.id.topContainer)
    private ViewGroup topContainer;
    @BindView(R.id.content)
    private FakeLayout content;
    @BindView(R.id.topRootContainer)
    private View topRootContainer;
    @BindView(R.id.program_title)
    private TextView programTitle;
    @BindView(R.id.program_subTitle)
    private TextView programSubTitle;
    /**
     * Null until it is found in TrainPlanManager or fetched by id. Every handler checks it first,
     * except the join action, which only runs after onJoinButtonClicked has checked it.
     */
    private Program program;
    /**
     * Sliding loading panel over topContainer; it is set up in initPage and attached to the
     * WebView once the details fragment reports its view.
     */
    private final SlidingPanelController loadingOverlay = new SlidingPanelController();

    @Override
    protected void onControllerReady(ModelObservable c) {
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // Zero means no id. It is also the result when the bundle is null or has no entry under
        // programIdKey, and it leads to finish() below.
        int id = 0;
        if (savedInstanceState != null) {
            id = savedInstanceState.getInt(programIdKey, 0);
        }
        if (id != 0) {
            // Tries the locally held program first; a null result triggers the network fetch
            // further down.
            program = TrainPlanManager.getInstance().getProgram(id);
            if (this.videoView != null) {
                // Once the video is prepared, the mask over it fades to fully transparent so the
                // video shows through.
                this.videoView.setOnPreparedListener((MediaPlayer.OnPreparedListener) new MediaPlayer.OnPreparedListener() {
                    @Override
                    public final void onPrepared(MediaPlayer mp) {
                        View view = ProgramPreviewActivity.this.getVideoMask();
                        if (view != null) {
                            ViewPropertyAnimator animate = view.animate();
                            if (animate != null) {
                                ViewPropertyAnimator alpha = animate.alpha(0.0f);
                                if (alpha != null) {
                                    alpha.start();
                                }
                            }
                        }
                    }
                });
            }
            if (this.videoView != null) {
                this.videoView.setOnCompletionListener((MediaPlayer.OnCompletionListener) new MediaPlayer.OnCompletionListener() {
                    @Override
                    public final void onCompletion(MediaPlayer mp) {
                        // When playback ends, the play button is shown again so the user can
                        // replay.
                        View button = ProgramPreviewActivity.this.getPlayButton();
                        if (button != null) {
                            button.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // Runs before the fetch. With a cached program it binds everything now; with a null
            // program it returns without doing anything and is called again from the fetch
            // callback.
            showPreview();
            if (this.program == null) {
                showLoading();
                // Requests just this one id. The callback clears the loading state in every
                // outcome before it checks the result.
                TrainPlanManager.getInstance().syncProgramsByIds((Context) this, (Collection<Integer>) Arrays.asList(new Integer[]{Integer.valueOf(id)}), new RequestSender.TypedCallback<ProgramListResult>() {
                    @Override
                    public final void onTypedResponse(Request request, Response response, ProgramListResult result) {
                        ProgramPreviewActivity.this.hideLoading();
                        if (BaseResult.isSuccess(result)) {
                            // A successful result with an empty list is not treated as success and
                            // falls through to the error message below.
                            if (result.getPrograms().size() > 0) {
                                ProgramPreviewActivity.this.setProgram(result.getPrograms().get(0));
                                // Binding is posted to the UI thread since showPreview touches
                                // views and commits a fragment transaction.
                                MainThread.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        ProgramPreviewActivity.this.showPreview();
                                    }
                                });
                                return;
                            }
                        }
                        UiUtil.showError(ProgramPreviewActivity.this.getContext(), (BaseResult) result);
                    }
                });
            }
            // The last argument is 100 dp converted to pixels, for example 300 px on a device with
            // density 3.
            this.loadingOverlay.setup((View) this.topContainer, null, 0, UiUtil.dp2px((Context) this, 100.0f));
            // Matches the content area's height to the top root container's, polling until layout
            // has measured it.
            syncLayoutHeight();
            return;
        }
        // Without a usable id there is nothing to show, so the page closes.
        finish();
    }

    @BindClick(R.id.navbarBackBtn)
    public final void onBackBtnClicked(View view) {
        finish();
    }

    @BindClick(R.id.joinButton)
    public final void onJoinButtonClicked(View view) {
        if (this.program != null) {
            // Deferred join step shared by both paths below. It shows loading, sends the
            // TrainPlanManager request for this program id, and on success opens the program page
            // and closes this one 500 ms later.
            final Runnable joinAction = new Runnable() {
                @Override
                public final void run() {
                    ProgramPreviewActivity.this.showLoading();
                    TrainPlanManager.getInstance().quitTrainPlan(ProgramPreviewActivity.this.getContext(), ProgramPreviewActivity.this.getProgram().getId(), new RequestSender.TypedCallback<BaseResult>() {
                        @Override
                        public final void onTypedResponse(Request request, Response response, BaseResult result) {
                            ProgramPreviewActivity.this.hideLoading();
                            // On failure, loading is hidden but no error is shown and the page
                            // stays open.
                            if (BaseResult.isSuccess(result)) {
                                AppNavigator.openProgramAuto(ProgramPreviewActivity.this.asActivityCallback(), ProgramPreviewActivity.this.getProgram().getId());
                                MainThread.runOnUiThreadDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        ProgramPreviewActivity.this.finish();
                                    }
                                }, 500L);
                            }
                        }
                    });
                }
            };
            UserManager contextManager = UserManager.getInstance();
            // Membership or a free program skips the purchase check; otherwise the join waits for
            // PurchaseStatusCallback.
            if (contextManager.isVip() || Program.isFree(this.program)) {
                joinAction.run();
            } else {
                // Not yet unlocked: check the purchase status before joining
                showLoading();
                PurchaseCache purchaseCache = PurchaseCache.getInstance();
                Context context = getContext();
                Program program = this.program;
                purchaseCache.fetchPayProgram(context, program.getId(), new PurchaseStatusCallback(joinAction, this));
            }
            // Logged on every click while a program is loaded, whichever path is taken and whether
            // or not the join later succeeds.
            Analytics.logEvent("CLICK_PROGRAM_DETAIL_JOIN");
        }
    }

    /**
     * Bound to the content area, so a tap anywhere there toggles playback. The play button is
     * shown while paused and hidden while playing.
     */
    @BindClick(R.id.contentArea)
    public final void onPlayButtonClicked(View view) {
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            if (this.playButton != null) {
                this.playButton.setVisibility(View.VISIBLE);
            }
        } else {
            this.videoView.start();
            if (this.playButton != null) {
                this.playButton.setVisibility(View.GONE);
            }
        }
    }

    @BindClick(R.id.navbarShare)
    public final void onShareBtnClicked(View view) {
        // Does nothing until the program is loaded.
        if (this.program != null) {
            PosterManager.getInstance().shareDailyPlan((PageHost) this, this.program);
            Analytics.logEvent("click_share_program");
        }
    }

    public final void showPreview() {
        if (this.program != null) {
            // Playback starts at once; the mask fades only when the prepared listener set in
            // initPage fires.
            this.videoView.setVideoURI(Uri.parse(this.program.getPreviewUrl()));
            this.videoView.start();
            TextView textView = this.programTitle;
            if (textView != null) {
                textView.setText(this.program.getTitle());
            }
            TextView textView2 = this.programSubTitle;
            if (textView2 != null) {
                textView2.setText(this.program.getSubtitle());
            }
            // Details come from a WebViewFragment loaded with the daily URL that ConfigManager
            // builds for this program.
            WebViewFragment fragment = WebViewFragment.newInstance(ConfigManager.getInstance().getDailyUrl(this.program), false);
            // Ties the loading panel to the WebView's lifetime: it is attached when the view is
            // ready and its animation is cancelled when the view is destroyed.
            fragment.setViewListener(new WebViewFragment.ViewListener() {
                @Override
                public void onViewReady(WebViewFragment fragment, WebView view) {
                    ProgramPreviewActivity.this.getLoadingOverlay().attachToWebView(view);
                }

                @Override
                public void onViewDestroyed(WebViewFragment fragment, WebView view) {
                    ProgramPreviewActivity.this.getLoadingOverlay().cancelAnimation();
                }
            });
            // replace keeps at most one details fragment in R.id.content across repeated calls.
            // commitAllowingStateLoss lets the commit go through even after the activity's state
            // was saved, but that transaction is then not restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, (Fragment) fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Re-posts itself every 250 ms until topRootContainer has a positive height, then copies that
     * height to content. For example, a top root of 640 px and a content height of 0 sets content
     * to 640 and requests layout; if the heights already match, nothing is requested.
     */
    public final void syncLayoutHeight() {
        if (this.topRootContainer.getHeight() <= 0) {
            // Not measured yet, try again shortly
            this.content.postDelayed((Runnable) new Runnable() {
                @Override
                public final void run() {
                    ProgramPreviewActivity.this.syncLayoutHeight();
                }
            }, 250L);
            return;
        }
        int height = this.topRootContainer.getHeight();
        if (height != this.content.getLayoutParams().height) {
            this.content.getLayoutParams().height = height;
            this.content.requestLayout();
        }
    }

    public final View getNavbarBackBtn() {
        return this.navbarBackBtn;
    }

    public final void setNavbarBackBtn(View view) {
        this.navbarBackBtn = view;
    }

    public final VideoView getVideoView() {
        return this.videoView;
    }

    public final void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public final View getPlayButton() {
        return this.playButton;
    }

    public final void setPlayButton(View view) {
        this.playButton = view;
    }

    public final View getVideoMask() {
        return this.videoMask;
    }

    public final void setVideoMask(View view) {
        this.videoMask = view;
    }

    public final ViewGroup getTopContainer() {
        return this.topContainer;
    }

    public final void setTopContainer(ViewGroup viewGroup) {
        this.topContainer = viewGroup;
    }

    public final FakeLayout getContent() {
        return this.content;
    }

    public final void setContent(FakeLayout fakeLayout) {
        this.content = fakeLayout;
    }

    public final View getTopRootContainer() {
        return this.topRootContainer;
    }

    public final void setTopRootContainer(View view) {
        this.topRootContainer = view;
    }

    public final TextView getProgramTitle() {
        return this.programTitle;
    }

    public final void setProgramTitle(TextView textView) {
        this.programTitle = textView;
    }

    public final TextView getProgramSubTitle() {
        return this.programSubTitle;
    }

    public final void setProgramSubTitle(TextView textView) {
        this.programSubTitle = textView;
    }

    public final Program getProgram() {
        return this.program;
    }

    public final void setProgram(Program program) {
        this.program = program;
    }

    /**
     * The fragment listener in showPreview reaches the overlay through this getter.
     */
    public final SlidingPanelController getLoadingOverlay() {
        return this.loadingOverlay;
    }
}

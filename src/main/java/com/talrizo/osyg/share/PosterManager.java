/*
 * Keeps the poster rules used for sharing and orders them for display, and opens the share dialog
 * that sends content to WeChat chat or timeline or copies its link. loadPosters fills two lists:
 * posters from the server response and commonPosters built locally. filterPosters and
 * getPostersForProgram only read those lists, so both return nothing until a successful load. The
 * share flow runs showShareDialog, then a button handler, then shareToWeixin or
 * shareToWeixinTimeline, then WechatApi's share instance with the caller's callbacks. The lists
 * are plain LinkedLists, cleared and refilled in the request callback and read by the filters with
 * no locking.
 */
package com.talrizo.osyg.share;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talrizo.core.api.poster.request.PosterListRequest;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.cache.Predicate;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.model.PosterRule;
import com.talrizo.core.model.Program;
import com.talrizo.core.model.ShareInfo;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.PosterListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.Analytics;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.CollectionUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.dialog.DialogHelper;
import com.talrizo.osyg.wxapi.WechatApi;

import java.util.LinkedList;
import java.util.List;

/**
 * Singleton with a no-op onInitialize; the lists get their data from loadPosters.
 */
public class PosterManager extends CacheInitializer {

    private static final PosterManager instance = new PosterManager();

    public static PosterManager getInstance() {
        return instance;
    }

    /**
     * Builds a local poster with weight 1, so every common poster has equal odds in the weighted
     * shuffle.
     */
    private PosterRule createPoster(int posterId, String url) {
        PosterRule poster = new PosterRule();
        poster.setLocalPoster(true);
        poster.setId(posterId);
        poster.setPhoto(url);
        poster.setWeight(1);
        return poster;
    }

    /**
     * posters holds the server rules; commonPosters holds the local ones added after each
     * successful load.
     */
    List<PosterRule> posters = new LinkedList<PosterRule>();
    List<PosterRule> commonPosters = new LinkedList<PosterRule>();

    @Override
    protected void onInitialize(Context context) {
    }

    /**
     * Server posters must pass extraCondition and the gender check, then go into the first bucket
     * they match: festival today, festival match, today match, date match. Posters matching none
     * are dropped. Common posters skip all checks and join the date bucket. The result lists
     * festival-today posters first, then today matches, then festival matches, then a weighted
     * shuffle of the date bucket. For example, A (festival today), B (festival match), C (today
     * match), D (date, weight 3) and six common posters give A, C, B, then D and the commons
     * shuffled with D at weight 3 against 1 each.
     */
    public List<PosterRule> filterPosters(Predicate<PosterRule> extraCondition) {
        List<PosterRule> li = new LinkedList<PosterRule>();
        List<PosterRule> festivalTodayPosters = new LinkedList<PosterRule>();
        List<PosterRule> festivalMatchPosters = new LinkedList<PosterRule>();
        List<PosterRule> todayMatchPosters = new LinkedList<PosterRule>();
        List<PosterRule> dateMatchPosters = new LinkedList<PosterRule>();
        List<Integer> dateMatchWeights = new LinkedList<Integer>();
        for (PosterRule p : posters) {
            // The gender is read from the current user again for every poster checked.
            if ((extraCondition == null || extraCondition.test(p)) && PosterRule.isGenderMatch(p, UserManager.getInstance().getCurrentUser().getGender())) {
                if (PosterRule.isFestivalToday(p)) {
                    festivalTodayPosters.add(p);
                } else if (PosterRule.isFestivalMatch(p)) {
                    festivalMatchPosters.add(p);
                } else if (PosterRule.isTodayMatch(p)) {
                    todayMatchPosters.add(p);
                } else if (PosterRule.isDateMatch(p)) {
                    dateMatchPosters.add(p);
                    // dateMatchWeights stays parallel to dateMatchPosters: the weight at index i
                    // belongs to the poster at index i, which the shuffle depends on.
                    dateMatchWeights.add(p.getWeight());
                }
            }
        }
        for (PosterRule p : commonPosters) {
            dateMatchPosters.add(p);
            dateMatchWeights.add(p.getWeight());
        }
        // Today matches go ahead of festival matches here, even though festival matches win when
        // bucketing.
        li.addAll(festivalTodayPosters);
        li.addAll(todayMatchPosters);
        li.addAll(festivalMatchPosters);
        li.addAll(CollectionUtil.weightedShuffle(dateMatchPosters, dateMatchWeights, false));
        return li;
    }

    /**
     * The program filter applies only to server posters; the common posters are still included for
     * every program.
     */
    public List<PosterRule> getPostersForProgram(final int programId) {
        return filterPosters(new Predicate<PosterRule>() {
            @Override
            public boolean test(PosterRule posterRule) {
                return PosterRule.isProgramMatch(posterRule, programId);
            }
        });
    }

    /**
     * A successful result replaces both lists. A failed one leaves the previous lists as they
     * were. The caller's callback runs in every case with the raw result.
     */
    public void loadPosters(final Context context, final RequestSender.TypedCallback<PosterListResult> callback) {
        final PosterListRequest posterRequest = new PosterListRequest(context);
        RequestSender.enqueueTyped(posterRequest, PosterListResult.class, new RequestSender.TypedCallback<PosterListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, PosterListResult t) {
                if (BaseResult.isSuccess(t)) {
                    posters.clear();
                    if (t != null) {
                        posters.addAll(t.getPosters());
                    }
                    // local common posters, given negative ids
                    commonPosters.clear();
                    // Builds ids -1 to -6. For example, i = 3 gives id -3 with photo
                    // poster/poster_common_3.jpg. A failure stops the loop, keeping the posters
                    // already added.
                    for (int i = 1; i < 7; i++) {
                        try {
                            commonPosters.add(createPoster(-i, "poster/poster_common_" + i + ".jpg"));
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
                if (callback != null) {
                    callback.onTypedResponse(request, response, t);
                }
            }
        });
    }

    /**
     * Shares with tag "daily", no callbacks, and the dialog-closing behaviour of
     * shareWithDialogCallbacks.
     */
    public void shareDailyPlan(PageHost host, Program program) {
        ShareInfo shareInfo = AppUtil.buildRecommendShare(program);
        shareInfo.setTag("daily");

        shareWithDialogCallbacks(host, " 将训练计划分享给好友", shareInfo, false, null, null);
    }

    /**
     * Registers with the application context and installs the callbacks on the shared WechatApi
     * instance before each share, so they apply to this share. An exception is swallowed and does
     * not call errCallback.
     */
    public void shareToWeixin(PageHost host, ShareInfo shareInfo, boolean addRefId, Consumer<Void> okCallback, Consumer<Void> errCallback) {
        try {
            WechatApi.getShareInstance().registerApi(host.getApplicationContext());
            WechatApi.getShareInstance().setCallbacks(okCallback, errCallback);
            WechatApi.getShareInstance().shareToSession(host.getActivity(), shareInfo);
        } catch (Exception ex) {
        }
    }

    /**
     * Same steps as shareToWeixin, but posts to the WeChat timeline.
     */
    public void shareToWeixinTimeline(PageHost host, ShareInfo shareInfo, boolean addRefId, Consumer<Void> okCallback, Consumer<Void> errCallback) {
        try {
            WechatApi.getShareInstance().registerApi(host.getApplicationContext());
            WechatApi.getShareInstance().setCallbacks(okCallback, errCallback);
            WechatApi.getShareInstance().shareToTimeline(host.getActivity(), shareInfo);
        } catch (Exception ex) {
        }
    }

    /**
     * Wraps the callbacks. On success it clears the host's loading state and hides the host dialog
     * after 5000 ms; on error it hides the dialog after 2000 ms. The caller's callbacks run at
     * once, before those delayed hides.
     */
    public void shareWithDialogCallbacks(final PageHost host, String title, final ShareInfo shareInfo, final boolean addRefId, final Consumer okCallback, final Consumer errCallback) {
        showShareDialog(host, title, shareInfo, addRefId, new Consumer<Void>() {
            @Override
            public void accept(Void aVoid) {
                host.setLoading(false);
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        host.hideDialog();
                    }
                }, 5000);
                if (okCallback != null)
                    okCallback.accept(null);
            }
        }, new Consumer<Void>() {
            @Override
            public void accept(Void aVoid) {
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        host.hideDialog();
                    }
                }, 2000);
                if (errCallback != null)
                    errCallback.accept(null);
            }
        });
    }

    public void showShareDialog(final PageHost host, final String title, final ShareInfo shareInfo, final boolean addRefId, final Consumer<Void> okCallback, final Consumer<Void> errCallback) {
        // This try only covers posting the Runnable; exceptions thrown inside run() are not caught
        // here.
        try {
            MainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final Dialog dialog = new Dialog(host.getContext(), android.R.style.Theme_Translucent_NoTitleBar);

                    dialog.getWindow().setWindowAnimations(R.style.dialogAnimNA);

                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);

                    dialog.setContentView(R.layout.share);

                    View bgView = dialog.findViewById(R.id.background);
                    // Tapping the dimmed background closes the share sheet without sharing or
                    // calling any callback.
                    bgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final View contentContainer = dialog.findViewById(R.id.contentContainer);
                    View wechatBtn = dialog.findViewById(R.id.wechatButton);
                    View wechatFeedBtn = dialog.findViewById(R.id.wechatFeedButton);
                    View copyShareUrlBtn = dialog.findViewById(R.id.copyButton);


                    // The empty listener consumes taps on the panel so they do not reach the
                    // background and dismiss the dialog.
                    contentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    ((TextView) dialog.findViewById(R.id.shareTitle)).setText(title);

                    wechatBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The dialog is dismissed before sharing starts, so it is gone before
                            // the WeChat share runs.
                            shareToWeixin(host, shareInfo, addRefId, okCallback, errCallback);
                            Analytics.logEvent("program_share_to_weixin");
                        }
                    });
                    wechatFeedBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            shareToWeixinTimeline(host, shareInfo, addRefId, okCallback, errCallback);
                            Analytics.logEvent("program_share_to_weixin_timeLine");
                        }
                    });

                    // The copy button shows only for a non-blank URL; for example, a URL of "  "
                    // hides it.
                    if (shareInfo.getUrl() != null && shareInfo.getUrl().trim().length() > 0) {
                        copyShareUrlBtn.setVisibility(View.VISIBLE);
                    } else {
                        copyShareUrlBtn.setVisibility(View.GONE);
                    }
                    copyShareUrlBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Any failure, such as a missing clipboard service, is swallowed,
                                // so no toast appears and no analytics event is sent.
                                ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipboard.setText(shareInfo.getUrl());
                                DialogHelper.showToast(v.getContext(), "已复制到剪贴板");
                                Analytics.logEvent("program_share_to_copy_url");
                            } catch (Exception ex) {
                            }
                        }
                    });

                    dialog.show();
                    // The panel is put on a hardware layer before its entry animation begins.
                    contentContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    contentContainer.startAnimation(AnimationUtils.loadAnimation(host.getContext(), R.anim.fade_in));
                    contentContainer.startAnimation(AnimationUtils.loadAnimation(host.getContext(), R.anim.slide_up_in));

                }
            });
        } catch (Exception ex) {
        }
    }

}

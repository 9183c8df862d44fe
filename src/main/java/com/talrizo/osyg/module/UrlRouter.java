/*
 * Routes URL strings raised by a PageHost to in-app screens, the web view, the app market or other
 * apps. handleUrl and handleUrlWithTitle sort a URL by its prefix and pass deep links to
 * handleInternalUrl, which switches on the URI path and reads its query parameters. The
 * /newWebPage path rebuilds a page URL and feeds it back into handleUrlWithTitle, so routing can
 * recurse. Network-backed paths show the host's dialog before a request and hide it in the
 * callback. Exceptions thrown inside deep-link handling are swallowed, and the deep link is still
 * reported as handled.
 */
package com.talrizo.osyg.module;

import android.content.Intent;
import android.net.Uri;

import com.talrizo.core.app.App;
import com.talrizo.core.app.DeepLinkUtil;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.model.Program;
import com.talrizo.core.model.ShareInfo;
import com.talrizo.core.model.User;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.ProgramListResult;
import com.talrizo.core.response.UserResult;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.share.PosterManager;
import com.talrizo.osyg.wxapi.WechatApi;
import com.talrizo.osyg.module.webview.WebViewActivity;
import com.talrizo.osyg.module.webview.WebViewFragment;

import java.net.URLDecoder;
import java.util.Arrays;

/**
 * isDeepLink is called without a qualifier, so it comes from the DeepLinkUtil hierarchy. Every
 * method here is static and keeps no state of its own.
 */
public class UrlRouter extends DeepLinkUtil {
    public static final boolean handleUrl(final PageHost host, final String url) {
        // Passing a null title leaves the web view to choose its own heading.
        return handleUrlWithTitle(host, url, null);
    }

    public static final boolean handleUrlWithTitle(final PageHost host, final String _url, String pageTitle) {
        // Both null and whitespace-only input are rejected before any routing, so the rest of the
        // method can call string methods without null checks.
        if (_url == null || _url.trim().length() == 0) return false;

        String url = _url;

        // A URL that ends in an empty token= parameter needs a session token. A logged-out user is
        // sent to the splash screen instead of loading a page without one.
        if (url != null && url.endsWith("token=") && !UserManager.getInstance().isLoggedIn()) {
            AppNavigator.openSplash(host);
            return true;
        }

        // Deep links are checked before the http test below. This lets a deep link reach
        // handleInternalUrl even if it happens to use an http scheme.
        if (isDeepLink(url)) return handleInternalUrl(host, url);

        // App store links are not opened as given; they open the platform market.
        if (url.startsWith("itms-appss") || url.startsWith("http://itunes.apple.com/cn/app/") || url.startsWith("https://itunes.apple.com/cn/app/")) {
            AppNavigator.openMarket(host.getContext());
            return true;
        }

        // Any plain http or https URL opens in the app's own web view. It is not handed to the
        // browser, and the result is true.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            AppNavigator.openWebView(host, url, pageTitle, false, false);
            return true;
        }

        // An http or https ext prefix is already caught by the branch above, so only a bare ext
        // prefix gets here. This branch opens the URI but still returns false.
        if (url.startsWith("http://ext") || url.startsWith("https://ext") || url.startsWith("ext")) {
            AppNavigator.openUri(host.getContext(), url);
            return false;
        }
        return false;
    }

    public static final boolean handleInternalUrl(final PageHost host, String url) {
        if (url == null || url.trim().length() == 0) return false;
        // This repeats the ext check from handleUrlWithTitle because callers can reach this method
        // directly.
        if (url.startsWith("http://ext") || url.startsWith("https://ext") || url.startsWith("ext")) {
            AppNavigator.openUri(host.getContext(), url);
            return true;
        }

        // The URI is parsed once up front. Both the deep-link branch and the system-intent branch
        // below read it.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        if (isDeepLink(url)) {
            try {
                String path = uri.getPath();

                // A deep link with no path is reported as handled, and nothing happens.
                if(path == null) return true;

                if (path.equals("/appstore")) {
                    AppNavigator.openMarket(host.getContext());
                    return true;
                } else if (path.equals("/appstoreSelect")) {
                    AppNavigator.openMarketStore(host.getContext());
                    return true;
                } else if (path.equals("/newWebPage")) {
                    String pageUrl = uri.getQueryParameter("url");
                    if (pageUrl != null && pageUrl.length() > 0) {

                        // The session token is appended only when WebViewFragment.isOwnServer
                        // accepts the page URL. Other hosts keep the empty token= parameter.
                        if (pageUrl.endsWith("token=") && WebViewFragment.isOwnServer(pageUrl)) {
                            pageUrl += UserManager.getInstance().getToken();
                        }

                        try {
                            int planId = Integer.parseInt(uri.getQueryParameter("planId"));
                            int itemId = Integer.parseInt(uri.getQueryParameter("itemId"));
                            // The check is a plain substring test, so any URL that already
                            // mentions planId anywhere is left unchanged.
                            if (!pageUrl.contains("planId")) {
                                pageUrl += pageUrl.contains("?") ? "&" : "?";
                                pageUrl += "planId=" + planId;
                            }
                            if (!pageUrl.contains("itemId")) {
                                pageUrl += pageUrl.contains("?") ? "&" : "?";
                                pageUrl += "itemId=" + itemId;
                            }
                        } catch (Exception e) {
                        }

                        try {
                            // The style parameter is forwarded only to http(s) pages, and only
                            // when it is non-zero. A missing or non-numeric value throws and is
                            // skipped.
                            if(pageUrl.startsWith("http")) {
                                int FTRFStyle = Integer.parseInt(uri.getQueryParameter("FTRFStyle"));
                                if (FTRFStyle != 0 && !pageUrl.contains("FTRFStyle")) {
                                    pageUrl += pageUrl.contains("?") ? "&" : "?";
                                    pageUrl += "FTRFStyle=" + FTRFStyle;
                                }
                            }
                        } catch (Exception e) {
                        }

                        String title = uri.getQueryParameter("title");
                        // A blank or missing title falls back to FTRFTitle. That fallback may
                        // itself be null.
                        String pageTitle = !(title == null || title.trim().length() == 0) ? title : uri.getQueryParameter("FTRFTitle");
                        // The rebuilt URL goes back through full routing, so it may open the web
                        // view, the market, or another deep link. Its boolean result is ignored.
                        handleUrlWithTitle(host, pageUrl, pageTitle);
                    }

                    // True is returned even when the url parameter is missing or empty.
                    return true;
                }  else if (path.equals("/exitAppFtFtFt")) {
                    // This branch has no return of its own. It falls through to the return true
                    // after the try block.
                    App.currentApp().finishActivities();
                } else if (path.equals("/closeWebView")) {
                    // The finish only happens when the host activity is a WebViewActivity. In
                    // every other case the call does nothing but is still reported as handled.
                    if (host.getActivity() instanceof WebViewActivity) host.getActivity().finish();
                    return true;
                } else if (path.equals("/webBrowser")) {
                    String u = uri.getQueryParameter("url");
                    if (u != null) AppNavigator.openUri(host.getContext(), u);
                    return true;
                } else if (path.equals("/back")) {
                    if (host.getActivity() instanceof WebViewActivity) host.getActivity().finish();
                    return true;
                } else if (path.equals("/song")) {
                    // A missing or non-numeric id throws here, and the outer catch turns that into
                    // a handled result with no navigation.
                    final int songId = Integer.parseInt(uri.getQueryParameter("id"));
                    boolean autoAdd = "1".equals(uri.getQueryParameter("autoAdd"));
                    // The lookup and navigation are wrapped in a Runnable so that it can run
                    // either right away or after the server call below. It uses the local program
                    // when there is one, and otherwise syncs that single id first.
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Program program = TrainPlanManager.getInstance().getProgram(songId);
                            if (program != null) {
                                AppNavigator.openSongDetail(host, program.getId());
                            } else {
                                host.showDialog();
                                // If the sync fails or returns no programs, the dialog is hidden
                                // and nothing opens.
                                TrainPlanManager.getInstance().syncProgramsByIds(host.getActivity(), Arrays.asList(songId), new RequestSender.TypedCallback<ProgramListResult>() {
                                    @Override
                                    public void onTypedResponse(Request request, Response response, ProgramListResult result) {
                                        host.hideDialog();
                                        if (BaseResult.isSuccess(result) && result.getPrograms() != null && result.getPrograms().size() > 0) {
                                            Program program = result.getPrograms().get(0);
                                            AppNavigator.openSongDetail(host, program.getId());
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // autoAdd=1 for an id that isn't in history calls quitTrainPlan first. The
                    // Runnable runs in the callback whatever the result is, so navigation still
                    // happens.
                    if (autoAdd && !TrainPlanManager.getInstance().isProgramInHistory(songId)) {
                        host.showDialog();
                        TrainPlanManager.getInstance().quitTrainPlan(host.getContext(), songId, new RequestSender.TypedCallback<BaseResult>() {
                            @Override
                            public void onTypedResponse(Request request, Response response, BaseResult result) {
                                host.hideDialog();
                                runnable.run();
                            }
                        });
                    } else runnable.run();
                    // The method returns true right away, before any of the asynchronous work
                    // above has finished.
                    return true;
                } else if (path.equals("/program")) {
                    // This branch works like /song, but it opens the program screen with
                    // openProgramAuto instead of song detail.
                    final int programId = Integer.parseInt(uri.getQueryParameter("id"));
                    boolean autoAdd = "1".equals(uri.getQueryParameter("autoAdd"));
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Program program = TrainPlanManager.getInstance().getProgram(programId);
                            if (program != null) {
                                AppNavigator.openProgramAuto(host, program.getId());
                            } else {
                                host.showDialog();
                                TrainPlanManager.getInstance().syncProgramsByIds(host.getActivity(), Arrays.asList(programId), new RequestSender.TypedCallback<ProgramListResult>() {
                                    @Override
                                    public void onTypedResponse(Request request, Response response, ProgramListResult result) {
                                        host.hideDialog();
                                        if (BaseResult.isSuccess(result) && result.getPrograms() != null && result.getPrograms().size() > 0) {
                                            Program program = result.getPrograms().get(0);
                                            AppNavigator.openProgramAuto(host, program.getId());
                                        }
                                    }
                                });
                            }
                        }
                    };
                    if (autoAdd && !TrainPlanManager.getInstance().isProgramInHistory(programId)) {
                        host.showDialog();
                        TrainPlanManager.getInstance().quitTrainPlan(host.getContext(), programId, new RequestSender.TypedCallback<BaseResult>() {
                            @Override
                            public void onTypedResponse(Request request, Response response, BaseResult result) {
                                host.hideDialog();
                                runnable.run();
                            }
                        });
                    } else runnable.run();
                    return true;
                } else if (path.equals("/video")) {
                    // This path is accepted and does nothing.
                    return true;
                } else if (path.equals("/webShare")) {
                    // Each share field is copied straight from its query parameter, and absent
                    // parameters stay null. The tag marks the share as coming from an h5 page.
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setTitle(uri.getQueryParameter("title"));
                    shareInfo.setUrl(uri.getQueryParameter("url"));
                    shareInfo.setContent(uri.getQueryParameter("content"));
                    shareInfo.setImage(uri.getQueryParameter("image"));
                    shareInfo.setSinaDesc(uri.getQueryParameter("sinaDesc"));
                    shareInfo.setSinaTitle(uri.getQueryParameter("sinaTitle"));
                    shareInfo.setWeixinTimelineDesc(uri.getQueryParameter("weixinTimelineDesc"));
                    shareInfo.setTag("h5");

                    // type must parse even though every value goes to the default branch. A
                    // missing type throws, so the share dialog never opens.
                    int type = Integer.parseInt(uri.getQueryParameter("type"));
                    switch (type) {
                        default:
                            // The share title also serves as the dialog title, and no extra
                            // callbacks are given.
                            PosterManager.getInstance().shareWithDialogCallbacks(host, shareInfo.getTitle(), shareInfo, false, null, null);
                            break;
                    }

                    return true;
                } else if (path.equals("/webSMS")) {
                    AppNavigator.sendSms(host, uri.getQueryParameter("mobile"), uri.getQueryParameter("message"));
                    return true;
                } else if (path.equals("/memberPayHome")) {
                    // A logged-out user is sent to the splash screen, not to the pay page.
                    if (!UserManager.getInstance().isLoggedIn())
                        AppNavigator.openSplash(host);
                    else {
                        AppNavigator.openPay(host);
                    }
                    return true;
                } else if (path.equals("/imagePreview")) {
                    String idPath = uri.getQueryParameter("id");
                    String cover = uri.getQueryParameter("url");
                    // id takes priority over url. A blank id falls back to the cover URL, and if
                    // both are blank nothing opens.
                    if (idPath != null && idPath.trim().length() > 0) {
                        String newIdPath = idPath;
                        // Only an id with no slash is URL-decoded. For example, a%2Fb becomes a/b,
                        // while an id that already contains a slash is passed through unchanged.
                        if (!idPath.contains("/")) newIdPath = URLDecoder.decode(idPath, "utf-8");
                        AppNavigator.openImagePreview(host, newIdPath);
                    } else if (cover != null && cover.trim().length() > 0) {
                        AppNavigator.openImageUrlPreview(host, cover);
                    }
                    return true;
                } else if (path.equals("/home")) {
                    try {
                        int tabIndex = 0;
                        try {
                            // A missing or bad tabIndex drops back to tab 0 instead of aborting
                            // the navigation.
                            tabIndex = Integer.parseInt(uri.getQueryParameter("tabIndex"));
                        } catch (Exception e2) {
                            tabIndex = 0;
                        }
                        AppNavigator.openHome(host, Integer.valueOf(tabIndex));
                    } catch (Exception e) {
                    }
                    return true;
                } else if (path.equals("/refreshPayMember")) {
                    // The null callback means the refresh runs without this router waiting on it.
                    UserManager.getInstance().loadPayMember(host.getContext(), null);
                    return true;
                } else if (path.equals("/refreshUserState")) {
                    UserManager.getInstance().loadUserStats(host.getContext(), null);
                    return true;
                } else if (path.equals("/messageCenter")) {
                    AppNavigator.openMessage(host);
                    return true;
                } else if (path.equals("/customerService")) {
                    // This path is accepted and does nothing.
                    return true;
                } else if (path.equals("/programVip")) {
                    // This path and /programAll both just open home on tab 1.
                    AppNavigator.openHome(host, Integer.valueOf(1));
                    return true;
                } else if (path.equals("/programAll")) {
                    AppNavigator.openHome(host, Integer.valueOf(1));
                    return true;
                } else if (path.equals("/bindWechat")) {
                    User user = UserManager.getInstance().getCurrentUser();
                    // A WeChat login starts only when the current user is not already bound. If
                    // they are, nothing happens and the path is still reported as handled.
                    if (!User.isWeixinBind(user)) {
                        host.showDialog();
                        // The API is registered with the application context before every login
                        // call.
                        WechatApi.getInstance().registerApi(App.currentApp().getApplicationContext());
                        WechatApi.getInstance().login(host.getActivity(), new WechatApi.LoginCallback() {
                            @Override
                            public void onLoginResult(boolean success, UserResult result) {
                                host.hideDialog();
                                if (!success) {
                                    // Only a failure is shown to the user. Success just hides the
                                    // dialog.
                                    UiUtil.showError(host.getActivity(), result);
                                }
                            }
                        });
                    }
                    return true;
                } else if (path.equals("/redeem")) {
                    return true;
                } else if (path.equals("/copyText")) {
                    String copyedText = uri.getQueryParameter("text");
                    // Blank text isn't copied. It falls through to the shared return true below.
                    if (copyedText != null && copyedText.trim().length() > 0) {
                        AppUtil.copyToClipboard(host.getContext(), copyedText);
                        return true;
                    }
                }
            } catch (Exception e) {
            }

            // Every deep-link path ends here or earlier with true, including unknown paths and
            // swallowed exceptions.
            return true;
        } else if (url.contains("://") && !url.startsWith("http")) {
            // Hand other schemes to the system
            try {
                Intent intent = new Intent();
                // The action string is the standard VIEW action, so the system resolves which app
                // handles the scheme.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(uri);
                host.getActivity().startActivity(intent);
                return true;
            } catch (Throwable t) {
                // If no app can take the intent, the alipays and weixin schemes are still reported
                // as handled. Any other scheme returns false.
                return url.startsWith("alipays://")
                        || url.startsWith("weixin://");
            }
        } else {
            // A string with no scheme separator is left for the caller.
            return false;
        }
    }

}

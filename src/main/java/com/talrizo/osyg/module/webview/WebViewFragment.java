/*
 * Hosts a web page inside a fragment. onInitData reads the url and title-bar flag from the
 * arguments, appends the session token when the url is on the current server, sets up the
 * WebView's clients and settings, and loads the page. A chrome client moves fullscreen video into
 * a separate container and back. A view client tracks the current page url and the progress bar. A
 * script bridge lets page JavaScript call into the app. The loaded url and the last started page
 * url are shared state: the bridge hands out the token or routes actions only while both are on
 * the same host. Lifecycle callbacks forward pause and resume to the page and report the view's
 * creation and destruction to an optional listener.
 */
package com.talrizo.osyg.module.webview;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.Placeholder;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.webview.WebView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.UiUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.AppNavigator;
import com.talrizo.osyg.module.BaseFragmentPh;
import com.talrizo.osyg.module.UrlRouter;

import java.io.File;
import java.net.URLEncoder;

@BindLayout(R.layout.activity_webview)
public class WebViewFragment extends BaseFragmentPh {

    /**
     * Gives an owner the WebView once the fragment's view exists, and again before it is torn
     * down; see onViewCreated and onDestroyView.
     */
    static public interface ViewListener {
        public void onViewReady(WebViewFragment fragment, WebView view);
        public void onViewDestroyed(WebViewFragment fragment, WebView view);
    }

    /**
     * Argument keys read in onInitData. newInstance sets only the url and title-bar keys, so the
     * window-opening flag falls back to its default of true there.
     */
    public static String urlKey = "KEY_S_URL";
    public static String shareObjectKey = "KEY_O_SHARE_OBJECT";
    public static String showTitleBarKey = "KEY_B_SHOW_TITLE_BAR";
    public static String jsCanOpenWindowKey = "KEY_B_JS_CAN_OPEN_WINDOW";
    /**
     * Chooses what a long-press on an image does; NONE leaves the context menu untouched.
     */
    protected enum ContextMenuMode {
        NONE, PREVIEW, SAVE
    }

    @BindView(R.id.webview)
    protected WebView webView;

    /**
     * Set while a fullscreen custom view is shown and cleared once it is hidden. hideCustomView
     * relies on it being non-null to decide whether back should leave fullscreen.
     */
    protected WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * The starting url with any token already appended. popAllWebView reloads it, and the bridge
     * compares hosts against it.
     */
    protected String url;

    /**
     * Written by the view client on the UI thread and read by bridge methods, which WebView calls
     * on a background thread, hence volatile. It is null until the first page starts.
     */
    private volatile String pageUrl;

    protected ContextMenuMode menuMode = ContextMenuMode.NONE;

    @Override
    protected void updateViews(ModelObservable model) {

    }

    public static final WebViewFragment newInstance(String url, boolean showTitleBar) {
        WebViewFragment f = new WebViewFragment();
        f.setArguments(BundleBuilder.create()
                .withString(urlKey, url)
                .withBoolean(showTitleBarKey, showTitleBar)
                .build());
        return f;
    }

    private ViewListener viewListener;

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Posts the change to the UI thread, so it can be called from any thread. Any exception from
     * finding or updating the bar is swallowed.
     */
    private void setProgressVisible(final boolean visible) {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    findViewByIdSafe(R.id.menuProgressBar).setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                catch (Exception ex) {

                }
            }
        });
    }

    @Override
    protected void onInitData(Bundle arguments) {
        // The title bar is shown when the key is absent.
        findViewByIdSafe(R.id.actionBar).setVisibility(arguments.getBoolean(showTitleBarKey, true) ? View.VISIBLE : View.GONE);

        // The parent fragment takes precedence over the activity as the pre-handle listener. If
        // neither implements it, no listener is set.
        if (getParentFragment() instanceof WebView.PreHandleEventListener) {
            webView.setPreHandleEventListener((WebView.PreHandleEventListener) getParentFragment());
        }
        else if (getActivity() instanceof WebView.PreHandleEventListener) {
            webView.setPreHandleEventListener((WebView.PreHandleEventListener) getActivity());
        }

        this.url =  appendTokenToUrl(arguments.getString(urlKey));

        // Downloads are not handled in the view; the link is passed to AppNavigator.openUri
        // instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                AppNavigator.openUri(getActivity(), url);
            }
        });

        this.webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onHideCustomView() {

                // If the fragment is detached, getActivity returns null and the resulting
                // exception is swallowed here.
                try {
                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }

                    ViewGroup customViewContainer = getCustomViewContainer();

                    customViewContainer.setVisibility(View.GONE);
                    customViewContainer.removeAllViews();

                    // Undoes onShowCustomView: the orientation returns from landscape to portrait
                    // and the fullscreen flag is cleared.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getActivity().getWindow().setAttributes(attrs);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                } catch (Throwable ex) {

                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                try {
                    // Keeping the callback lets hideCustomView, and through it the back key or the
                    // bridge, exit fullscreen later.
                    customViewCallback = callback;
                    ViewGroup customViewContainer = getCustomViewContainer();
                    customViewContainer.setVisibility(View.VISIBLE);
                    customViewContainer.addView(view);

                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                catch (Throwable ex){

                }
            }

        });
        this.webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                setProgressVisible(false);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                // Records the url of each page that starts, so the bridge can check which host the
                // calling script comes from.
                pageUrl = url;
                setProgressVisible(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Returning true stops the WebView from loading the url because the router handled
                // it. Otherwise super returns false and the page loads in place.
                if (UrlRouter.handleInternalUrl(asPageHost(), url))
                    return true;
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.getSettings().setAllowContentAccess(true);

        // These two setters exist only from API 16, so older devices skip them.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Page scripts see the JSBridge methods below as a global object under this name.
        webView.addJavascriptInterface(new JSBridge(), "RockFitJSBridge");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Defaults to true when the key is absent.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(arguments.getBoolean(jsCanOpenWindowKey, true));

        // Any failure while creating the folder or setting the path leaves the default cache mode
        // and path in place.
        try {
            File webCacheFolder = new File(Environment.getExternalStorageDirectory(), "TalriZo/webCache");
            if(!webCacheFolder.exists())
                webCacheFolder.mkdirs();

            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCachePath(webCacheFolder.getAbsolutePath());
        }catch(Exception ex){

        }

        try {
            // setMixedContentMode exists only from API 21, so older devices keep their built-in
            // behaviour.
            if (Build.VERSION.SDK_INT >= 21) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }catch (Exception ex){

        }
        // A null or blank url skips loading, and the view stays empty.
        if (this.url!=null && this.url.trim().length()>0) {
            webView.loadUrl(this.url);
        }

        // Long-press on an image: preview it or offer to save it, depending on menuMode
        webView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                switch(menuMode){
                    case PREVIEW:
                        // getHitTestResult reports what lies under the long-press. Only IMAGE_TYPE
                        // acts, and in that case getExtra holds the image url.
                        android.webkit.WebView.HitTestResult result = webView.getHitTestResult();
                        if(result.getType() == android.webkit.WebView.HitTestResult.IMAGE_TYPE){
                            String url = result.getExtra();
                            previewImage(url);
                        }
                        break;
                    case SAVE:
                        android.webkit.WebView.HitTestResult result2 = webView.getHitTestResult();
                        if(result2.getType() == android.webkit.WebView.HitTestResult.IMAGE_TYPE){
                            String url2 = result2.getExtra();
                            showSaveDialog(url2);
                        }
                        break;
                }
            }
        });

        /** webView监听返回键 */
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true when fullscreen was exited, which consumes the back key. Returning
                // false lets the host handle back as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
                    return hideCustomView();
                }
                return false;
            }
        });
    }

    protected String appendTokenToUrl(String url) {
        if(url!=null && url.endsWith("token=") && isOwnServer(url)){
            try {
                return url + URLEncoder.encode(UserManager.getInstance().getToken(), "utf-8");
            }catch(Exception ex){

            }
        }
        return url;
    }

    // A page is the app's own when its host is the loaded url's. Until the view reports a page
    // start, pageUrl is null and the page is the loaded url itself.
    static boolean isOwnPage(String url, String pageUrl) {
        if (url == null)
            return false;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl != null ? pageUrl : url).getHost());
    }

    // The session token goes only to the app's own server: a url on the current server's host.
    public static boolean isOwnServer(String url) {
        // The server base is the reference url, and the candidate url sits in the page position.
        return isOwnPage(ServerManager.getInstance().getCurrentServer().getBase(), url);
    }

    public void previewImage(String url) {
        AppNavigator.openImagePreview(asPageHost(), url);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        hideDialog();
    }

    public void showSaveDialog(final String url) {
        // Shows a one-item list dialog. Picking index 0, the only entry, downloads the image
        // through ImageLoader.
        UiUtil.showListDialog(getContext(), new String[]{"保存"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which==0) {
                    ImageLoader.downloadImage(WebViewFragment.this.asPageHost(), url);
                }
            }
        });
    }

    public ViewGroup getCustomViewContainer() {
        // Holds the fullscreen custom view; both chrome client callbacks and hideCustomView use
        // it.
        return (ViewGroup) findViewByIdSafe(R.id.customViewContaner);
    }

    // 退出全屏
    public boolean hideCustomView() {
        try {
            // Returns true only when a callback is pending and the container still has a child. It
            // only tells the callback; container cleanup, orientation and window flags are handled
            // in onHideCustomView.
            if (customViewCallback != null && getCustomViewContainer().getChildCount() > 0) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
                return true;
            }
        }
        catch(Exception ex){

        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (this.viewListener!=null) {
            // Called before super so the listener gets the view before the fragment tears it down.
            this.viewListener.onViewDestroyed(this, webView);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The page is told before the view pauses, and on resume only after the view resumes,
            // so the script runs while the view is active. Exceptions, such as an unbound webView,
            // are ignored.
            this.webView.loadUrl("javascript:onWebViewPause()");
            this.webView.onPause();
        }
        catch(Throwable ex) {}

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            this.webView.onResume();
            this.webView.loadUrl("javascript:onWebViewResume()");
        }
        catch(Throwable ex){}
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.viewListener!=null) {
            // A listener must be set before the view is created to receive onViewReady; one set
            // later gets only onViewDestroyed.
            this.viewListener.onViewReady(this, webView);
        }
    }

    /**
     * Bridge methods run on a WebView background thread. The ones that touch views or page history
     * post their work to the UI thread through MainThread.
     */
    public class JSBridge extends Placeholder {

        @JavascriptInterface
        public boolean isRockFit() {
            return true;
        }

        @JavascriptInterface
        public void exitAppFtFtFt() {
            App.currentApp().finishActivities();
        }

        @JavascriptInterface
        public void exitFullScreen() {
            MainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebViewFragment.this.hideCustomView();
                    }
                    catch (Exception ex) {

                    }
                }
            });
        }

        @JavascriptInterface
        public String getVersion() {
            return App.currentApp().getCurrentVersion();
        }

        @JavascriptInterface
        public String getToken() {
            // Here url is the fragment's starting url, not a parameter. Scripts on a page from
            // another host get null.
            if (!isOwnPage(url, pageUrl))
                return null;
            return UserManager.getInstance().getToken();
        }

        @JavascriptInterface
        public void handleAction(String url) {
            // The parameter shadows the field, so the starting url is reached through
            // WebViewFragment.this. Actions from a page on another host are ignored.
            if (isOwnPage(WebViewFragment.this.url, pageUrl))
                UrlRouter.handleUrl((BaseActivity) getActivity(), url);
        }

        @JavascriptInterface
        public void back() {
            MainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Goes back one page in the history if possible; otherwise it finishes the
                    // hosting activity.
                    if (webView.canGoBack())
                        webView.goBack();
                    else {
                        getActivity().finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {
            getActivity().finish();
        }

        @JavascriptInterface
        public void hideSoftKeyboard() {
            try {
                UiUtil.hideKeyboard(getActivity());
            }
            catch(Exception ex) { }
        }

        @JavascriptInterface
        public void popToRoot() {
            AppNavigator.openHomeFresh(AppUtil.toAppContext(getActivity()));
        }

        @JavascriptInterface
        public void popAllWebView() {
            MainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loads the fragment's starting url again, with the token already appended,
                    // which returns the view to its first page.
                    webView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void showInAppStore() {
            AppNavigator.openMarket(getContext());
        }

        @JavascriptInterface
        public void showInBrowser(String url) {
            AppNavigator.openUri(getActivity(), url);
        }

        @JavascriptInterface
        public void showToast(final String msg) {
            // Posted to the UI thread because bridge calls arrive off it.
            MainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtil.showToast(getContext(), msg);
                }
            });
        }


        @JavascriptInterface
        public void refreshPayMember() {
            UserManager.getInstance().loadPayMember(getContext(), null);
        }

        @JavascriptInterface
        public void refreshUserState(){
            UserManager.getInstance().loadUserStats(getContext(), null);
        }


        @JavascriptInterface
        public void refreshUserTrainState(){
            UserManager.getInstance().refreshUser(getContext(), null);
        }

        @JavascriptInterface
        public void setShareObject(String wbId, String qqId, String wxId, String targetUrl, String title, String content) {

        }

    }


}

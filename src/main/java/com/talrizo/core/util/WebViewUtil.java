/*
 * Provides the base object that web pages call through the JavaScript interface. Bridge methods
 * reach the page host or web view through weak references set in the constructor, and those that
 * need the host skip their work once it has been collected. Back navigation and leaving full
 * screen run on the main thread. Navigation-specific calls are left abstract for subclasses.
 */
package com.talrizo.core.util;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talrizo.core.app.App;
import com.talrizo.core.app.Placeholder;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.module.AppActions;
import com.talrizo.core.thread.MainThread;

import java.lang.ref.WeakReference;

public class WebViewUtil {

    public static abstract class JSBridge  extends Placeholder {

        @JavascriptInterface
        public boolean isRockFit(){
            return true;
        }

        @JavascriptInterface
        public void showInAppStore() {
            PageHost context = getContext();
            if(context != null){
                AppActions.openMarket(context.getContext());
            }
        }

        @JavascriptInterface
        public void showInBrowser(String url) {
            PageHost context = getContext();
            if(context != null){
                AppActions.openUri(context.getContext(), url);
            }
        }

        @JavascriptInterface
        public void showToast(String text){
            PageHost context = getContext();
            if(context != null){
                UiUtil.showToast(context.getContext(), text);
            }
        }

        /**
         * The try blocks swallow any error, including a null activity from the host, so failures
         * are not passed back to the calling script.
         */
        @JavascriptInterface
        public void refreshUserState(){
            try {
                PageHost context = getContext();
                if(context != null){
                    UserManager.getInstance().loadUserStats(context.getActivity(), null);
                }
            } catch(Throwable t){

            }
        }

        @JavascriptInterface
        public void refreshUserTrainState(){
            try {
                PageHost context = getContext();
                if(context != null){
                    UserManager.getInstance().refreshUser(context.getActivity(), null);
                }
            } catch(Throwable t){}
        }

        @JavascriptInterface
        public void refreshPayMember() {
            try {
                PageHost context = getContext();
                if(context != null) {
                    UserManager.getInstance().loadPayMember(context.getActivity(), null);
                }
            } catch(Throwable t) {}
        }

        @JavascriptInterface
        public void hideSoftKeyboard() {
            try {
                PageHost context = getContext();
                if(context != null){
                    UiUtil.hideKeyboard(context.getActivity());
                }
            } catch(Throwable t){}
        }

        /**
         * A null activity from the host throws inside the try and is ignored, leaving the page
         * open.
         */
        @JavascriptInterface
        public void close() {
            try {
                PageHost context = getContext();
                if(context != null){
                    context.getActivity().finish();
                }
            } catch(Throwable t){}
        }

        /**
         * Values returned from bridge methods reach the calling script as JavaScript strings.
         */
        @JavascriptInterface
        public String getToken(){
            return UserManager.getInstance().getToken();
        }

        @JavascriptInterface
        public String getVersion(){
            return App.currentApp().getCurrentVersion();
        }

        /**
         * Finishes every activity tracked by the app object, without checking whether a host is
         * still present.
         */
        @JavascriptInterface
        public void exitAppFtFtFt(){
            App.currentApp().finishActivities();
        }

        @JavascriptInterface
        public abstract void popAllWebView();

        @JavascriptInterface
        public abstract void popToRoot();

        @JavascriptInterface
        public abstract void setTitle(String title);

        /**
         * 退出全屏页面。
         */
        @JavascriptInterface
        public void exitFullScreen() {
            // Posted to the UI thread because onBackPressed must run there; the host is looked up
            // when the runnable runs, not when the page calls.
            MainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PageHost context = getContext();
                        if(context != null){
                            context.getActivity().onBackPressed();
                        }
                    } catch(Throwable e) {}
                }
            });
        }

        @JavascriptInterface
        /**
         * 返回：
         * 1、如果WebView可以后退，则执行"返回"动作
         * 2、如果不能，则结束当前页面
         */
        public void back() {
            // Bridge calls come on a background thread, and the WebView is used on the UI thread.
            MainThread.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebView webView = getWebView();
                        if(webView != null) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return;
                            }
                        }
                        // Reached when the web view is gone or has no history to go back to.
                        PageHost context = getContext();
                        if(context != null){
                            context.getActivity().finish();
                        }
                    } catch(Throwable e) {}
                }
            });
        }

        @JavascriptInterface
        public abstract void handleAction(String actionStr);

        /**
         * Weak references keep the bridge from holding the host and web view reachable; once they
         * are collected, the getters return null.
         */
        public JSBridge(PageHost context, WebView webView) {
            this.contextRef = new WeakReference<>(context);
            this.webViewRef = new WeakReference<>(webView);
        }

        WeakReference<PageHost> contextRef;

        WeakReference<WebView> webViewRef;

        WebView getWebView(){
            return this.webViewRef.get();
        }

        PageHost getContext(){
            return this.contextRef.get();
        }
    }



}

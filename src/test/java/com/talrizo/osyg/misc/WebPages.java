/*
 * Opens the app's web screen with a url and records the url it loaded before its lifecycle
 * completes. It also looks up the screen's WebView and asks its WebViewClient about a link.
 */
package com.talrizo.osyg.misc;

import android.content.Intent;
import android.webkit.WebView;

import com.talrizo.core.app.App;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.webview.WebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a web page of the app (WebViewActivity as AppNavigator.openWebView starts it) and a person's tap on one of its links. */
final class WebPages {
    /** The url the page asked its WebView to load (before onResume's javascript calls). */
    static String loaded;

    static WebViewActivity open(String url) {
        Intent intent = new Intent(App.currentApp().getApplicationContext(), WebViewActivity.class).putExtra("KEY_S_URL", url);
        // Only created at this point, so the recorded url is the page load itself; the rest of the
        // lifecycle runs afterwards.
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).create();
        // Static and overwritten by every open(), so read it right after the open it belongs to.
        loaded = shadowOf(webView(page.get())).getLastLoadedUrl();
        return page.start().postCreate(null).resume().visible().get();
    }

    static WebView webView(WebViewActivity page) {
        return (WebView) page.findViewById(R.id.webview);
    }

    /** The page's WebViewClient decides about the link the way it does when the page navigates. */
    static boolean tap(WebViewActivity page, String link) {
        // True means the app takes over the link (for example by starting a screen); false leaves
        // the WebView to load it.
        return shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), link);
    }
}

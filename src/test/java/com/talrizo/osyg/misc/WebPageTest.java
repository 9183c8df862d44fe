/*
 * Opens server pages in the web view, in both its activity and fragment forms, and checks what
 * each loads and how it handles links. The activity test follows one page from its load with token
 * and title style, through the RockFitJSBridge calls, to a page start on another host. After that
 * start the bridge gives no token and ignores app links. A second page on another host then closes
 * itself from a script thread. The fragment test builds the program preview screen, waits for its
 * daily fragment, and checks its loaded url, link override and bridge the same way.
 */
package com.talrizo.osyg.misc;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.talrizo.core.app.App;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.message.MessageActivity;
import com.talrizo.osyg.module.program.ProgramPreviewActivity;
import com.talrizo.osyg.module.webview.WebViewActivity;
import com.talrizo.osyg.module.webview.WebViewFragment;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A server page in the web view (activity and fragment), its title styles, the token link, its links and the JS bridge. */
public class WebPageTest extends AppTest {
    @Test
    public void pageLoadsWithTitleStyleTokenAndBridge() throws Exception {
        Signup.newUser();
        // FTRFStyle=1 and FTRFTitle choose the bar style and title; the empty token sits last, so
        // the token is appended at the very end.
        String url = "http://127.0.0.1:" + server.getPort() + "/invite/index.html?FTRFStyle=1&FTRFTitle=Invite&token=";
        WebViewActivity page = WebPages.open(url);
        // The loaded url is the requested one with the token URL-encoded onto its end.
        assertEquals(url + URLEncoder.encode(UserManager.getInstance().getToken(), "utf-8"), WebPages.loaded);
        assertEquals("Invite", ((TextView) page.findViewById(R.id.navbarTitle)).getText().toString());
        // Style 1 shows actionBar2 and hides actionBar.
        assertEquals(View.VISIBLE, page.findViewById(R.id.actionBar2).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.actionBar).getVisibility());

        // The bridge is looked up by the name the page scripts use.
        WebViewActivity.JSBridge bridge = (WebViewActivity.JSBridge) shadowOf(WebPages.webView(page)).getJavascriptInterface("RockFitJSBridge");
        assertEquals(UserManager.getInstance().getToken(), bridge.getToken());
        bridge.setTitle("Friends");
        // setTitle's effect is read only after settle has run the main looper.
        settle();
        assertEquals("Friends", ((TextView) page.findViewById(R.id.navbarTitle)).getText().toString());
        bridge.handleAction("osyg://local/messageCenter");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        // a page of another host gets neither the token nor the app's actions
        shadowOf(WebPages.webView(page)).getWebViewClient().onPageStarted(WebPages.webView(page), "http://example.org/", null);
        assertNull(bridge.getToken());
        bridge.handleAction("osyg://local/messageCenter");
        assertNull(shadowOf(page).getNextStartedActivity());
        // close finishes the activity.
        bridge.close();
        assertTrue(page.isFinishing());

        WebViewActivity outside = WebPages.open("http://example.org/invite?token=");
        // The empty token on another host stays empty.
        assertEquals("http://example.org/invite?token=", WebPages.loaded);
        // the page script's exitFullScreen comes on the bridge's own thread and leaves the page
        Thread script = new Thread(((WebViewActivity.JSBridge) shadowOf(WebPages.webView(outside)).getJavascriptInterface("RockFitJSBridge"))::exitFullScreen);
        script.start();
        script.join();
        settle();
        assertTrue(outside.isFinishing());
    }

    @Test
    public void programPageInTheFragmentLoadsAndRoutesItsLinks() {
        Signup.newUser();
        Intent intent = new Intent(App.currentApp().getApplicationContext(), ProgramPreviewActivity.class)
                .putExtra(ProgramPreviewActivity.Companion.getProgramIdKey(), 1001);
        // Only create runs here; start follows once the fragment has appeared.
        ActivityController<ProgramPreviewActivity> preview = Robolectric.buildActivity(ProgramPreviewActivity.class, intent).create();
        // Waits because the fragment can be added after create returns.
        waitFor("the daily page", () -> preview.get().getSupportFragmentManager().findFragmentById(R.id.content) != null);
        Fragment daily = preview.get().getSupportFragmentManager().findFragmentById(R.id.content);
        preview.start();
        WebView web = (WebView) daily.getView().findViewById(R.id.webview);
        // Program 1001 names the page p1001.html, and showDaily=1 is added to its query.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/client/p1001.html?showDaily=1", shadowOf(web).getLastLoadedUrl());
        preview.postCreate(null).resume().visible();
        // The fragment keeps its own action bar hidden.
        assertEquals(View.GONE, daily.getView().findViewById(R.id.actionBar).getVisibility());

        // The override claims the app link and starts the preview screen for program 1002.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "osyg://local/program?id=1002"));
        Intent next = shadowOf(preview.get()).getNextStartedActivity();
        assertEquals(1002, next.getIntExtra(ProgramPreviewActivity.Companion.getProgramIdKey(), 0));
        WebViewFragment.JSBridge bridge = (WebViewFragment.JSBridge) shadowOf(web).getJavascriptInterface("RockFitJSBridge");
        assertEquals(UserManager.getInstance().getToken(), bridge.getToken());
        bridge.handleAction("osyg://local/messageCenter");
        assertEquals(MessageActivity.class.getName(), shadowOf(preview.get()).getNextStartedActivity().getComponent().getClassName());
        // After a page start on another host, the bridge starts nothing.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.org/", null);
        bridge.handleAction("osyg://local/messageCenter");
        assertNull(shadowOf(preview.get()).getNextStartedActivity());
    }
}

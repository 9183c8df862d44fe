package com.talrizo.osyg.misc;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.message.MessageActivity;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.program.ProgramPreviewActivity;
import com.talrizo.osyg.module.program.detail.ProgramDetailActivity;
import com.talrizo.osyg.module.song.SongDetailActivity;
import com.talrizo.osyg.module.webview.WebViewActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every internal link path of UrlRouter.handleInternalUrl, tapped on a web page, does what its branch says. */
public class InternalLinksTest extends AppTest {
    /**
     * Test server base url, set by start from the server's port.
     */
    private String base;
    /**
     * Web page every link is tapped on, opened fresh by start.
     */
    private WebViewActivity page;

    @Test
    public void linksOpenTheirScreens() throws Exception {
        start();
        // Expected: planId, itemId and FTRFStyle are appended to the page url, while title goes to
        // KEY_S_TITLE instead.
        Intent web = opens("osyg://local/newWebPage?url=" + base + "/client/about.html&planId=3&itemId=4&FTRFStyle=2&title=About", WebViewActivity.class);
        assertEquals(base + "/client/about.html?planId=3&itemId=4&FTRFStyle=2", web.getStringExtra("KEY_S_URL"));
        assertEquals("About", web.getStringExtra("KEY_S_TITLE"));
        // An empty token param on a test server page is filled with the signed-up user's token.
        web = opens("osyg://local/newWebPage?url=" + base + "/invite/index.html?token=", WebViewActivity.class);
        assertEquals(base + "/invite/index.html?token=" + UserManager.getInstance().getToken(), web.getStringExtra("KEY_S_URL"));
        // The same empty token on another host is left empty.
        web = opens("osyg://local/newWebPage?url=http://example.org/invite?token=", WebViewActivity.class);
        assertEquals("http://example.org/invite?token=", web.getStringExtra("KEY_S_URL"));

        // A song link passes its id under KEY_I_PROGRAM_ID.
        assertEquals(101, opens("osyg://local/song?id=101", SongDetailActivity.class).getIntExtra("KEY_I_PROGRAM_ID", 0));
        // Without autoAdd a program link opens the preview screen; the next line shows that
        // autoAdd=1 opens the detail screen.
        assertEquals(1002, opens("osyg://local/program?id=1002", ProgramPreviewActivity.class).getIntExtra(ProgramPreviewActivity.Companion.getProgramIdKey(), 0));
        assertEquals(1001, opens("osyg://local/program?id=1001&autoAdd=1", ProgramDetailActivity.class).getIntExtra("KEY_I_PROGRAM_ID", 0));
        opens("osyg://local/memberPayHome", PayActivity.class);
        opens("osyg://local/messageCenter", MessageActivity.class);
        // tabIndex is passed on as the home tab; programVip and programAll both select tab 1.
        assertEquals(2, opens("osyg://local/home?tabIndex=2", HomeActivity.class).getIntExtra(HomeActivity.companion.getTabIndex(), 0));
        assertEquals(1, opens("osyg://local/programVip", HomeActivity.class).getIntExtra(HomeActivity.companion.getTabIndex(), 0));
        assertEquals(1, opens("osyg://local/programAll", HomeActivity.class).getIntExtra(HomeActivity.companion.getTabIndex(), 0));

        // webBrowser decodes its url param into the view intent's data; other schemes and outside
        // http links are handed over unchanged.
        assertEquals("http://example.org/a", view("osyg://local/webBrowser?url=http%3A%2F%2Fexample.org%2Fa").getDataString());
        assertEquals("weixin://dl/moments", view("weixin://dl/moments").getDataString());
        assertEquals("http://ext.example.org/b", view("http://ext.example.org/b").getDataString());
        // The SMS permission is granted before the tap, and the intent is read from the page
        // rather than the application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        assertTrue(WebPages.tap(page, "osyg://local/webSMS?mobile=10086&message=hi"));
        Intent sms = shadowOf(page).getNextStartedActivity();
        // mobile becomes the smsto: data and message becomes the sms_body extra.
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
    }

    @Test
    public void linksActInPlace() throws Exception {
        start();
        // Keys the listener has seen; a set, so repeated posts of one key count once.
        final Set<String> events = new HashSet<>();
        EventDispatcher.EventListener listener = (key, value) -> events.add(key);
        EventDispatcher.getInstance().register(listener, "NOTIFICATION_USER_VIP_UPDATE");
        EventDispatcher.getInstance().register(listener, "NOTIFICATION_USER_STATE_UPDATE");
        assertTrue(WebPages.tap(page, "osyg://local/refreshPayMember"));
        // remove is true only once the key has arrived, and it also drops that key.
        waitFor("the membership reloaded", () -> events.remove("NOTIFICATION_USER_VIP_UPDATE"));
        events.clear();
        assertTrue(WebPages.tap(page, "osyg://local/refreshUserState"));
        waitFor("the user state reloaded", () -> events.contains("NOTIFICATION_USER_STATE_UPDATE"));

        assertTrue(WebPages.tap(page, "osyg://local/copyText?text=CODE42"));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the first item of the primary clip.
        assertEquals("CODE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(WebPages.tap(page, "osyg://local/webShare?type=0&title=Join&url=" + base + "/invite/index.html&content=c&image=i"));
        // Settling lets the share dialog show before the latest dialog is taken.
        settle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The dialog's title view shows the link's title param.
        assertEquals("Join", ((TextView) share.findViewById(R.id.shareTitle)).getText().toString());

        // These paths are accepted by the tap but start no activity.
        for (String nothing : new String[]{"video", "customerService", "redeem"}) {
            assertTrue(WebPages.tap(page, "osyg://local/" + nothing));
            assertNull(shadowOf(page).getNextStartedActivity());
        }
        // Each closing path runs on its own freshly opened page, so page stays open for the exit
        // check below.
        for (String close : new String[]{"closeWebView", "back"}) {
            WebViewActivity other = WebPages.open(base + "/client/about.html");
            assertTrue(WebPages.tap(other, "osyg://local/" + close));
            assertTrue(close, other.isFinishing());
        }
        WebViewActivity other = WebPages.open(base + "/client/about.html");
        // Tapping exit on other must finish both open pages, not only the one tapped.
        assertTrue(WebPages.tap(other, "osyg://local/exitAppFtFtFt"));
        assertTrue(page.isFinishing());
        assertTrue(other.isFinishing());
    }

    /**
     * Signs up before opening the page, so token links and state reloads have a user to work with.
     */
    private void start() {
        Signup.newUser();
        base = "http://127.0.0.1:" + server.getPort();
        page = WebPages.open(base + "/client/about.html");
    }

    /** Taps the link and returns the screen it opened, checking which one it is. */
    private Intent opens(String link, Class<?> screen) {
        // Each assertion carries the link as its message, so a failure names the link.
        assertTrue(link, WebPages.tap(page, link));
        // Waits because the start can come after the tap returns; peek leaves the intent queued
        // for the get below.
        waitFor(link, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Compares class names of the started component with the expected screen.
        assertEquals(link, screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the link and returns the view intent it handed to the system. */
    private Intent view(String link) {
        assertTrue(link, WebPages.tap(page, link));
        Intent next = shadowOf(page).getNextStartedActivity();
        // Only ACTION_VIEW intents pass; anything else fails with the link as the message.
        assertEquals(link, Intent.ACTION_VIEW, next.getAction());
        return next;
    }
}

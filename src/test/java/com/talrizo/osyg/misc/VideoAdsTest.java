/*
 * Drives the video player against the test backend's three ad slots. A one-time setup turns on the
 * pre-roll, pause and end ads and gives each an image and a link. The test then walks one player
 * activity through its whole life: the pre-roll, its apk download prompt and skip button,
 * playback, the pause ad, and a forced end of the video. Every started screen is read off the
 * player's shadow queue in the order it was started.
 */
package com.talrizo.osyg.misc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.talrizo.core.app.App;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.VideoPlayerActivity;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.webview.WebViewActivity;
import com.talrizo.osyg.testing.AppTest;
import com.talrizo.osyg.ui.VideoPlayerViewHasAdv;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The backend's pre-roll, pause and end ads show in the player; a tap follows the ad's link (an apk asks first), the pause ad closes, skip leads to membership. */
public class VideoAdsTest extends AppTest {
    /**
     * Loopback address of the shared backend, built once its port is known; the ads and the
     * assertions both use it.
     */
    private static String base;

    /**
     * Runs once, before any test, so the config flags and ads are on the server before the player
     * activity asks for them.
     */
    @BeforeClass
    public static void ads() {
        base = "http://127.0.0.1:" + server.getPort();
        // Each of the three ad config keys gets the value "1", one for each ad registered below.
        for (String key : new String[]{"adPreVideo", "adPauseVideo", "adSufVideo"}) {
            server.setConfig(key, "1");
        }
        // Only the pre-roll links to an .apk, so only its tap goes through the download
        // confirmation; the other two link to an html page.
        server.addAd("PRE_VIDEO", base + "/files/cover.png", null, base + "/files/fit.apk");
        server.addAd("PAUSE_VIDEO", base + "/files/poster.png", null, base + "/client/about.html");
        // The "?end" query makes the end ad's image url differ from the pause ad's, which is how
        // the last wait tells the two ads apart.
        server.addAd("SUF_VIDEO", base + "/files/poster.png?end", null, base + "/client/about.html");
    }

    @Test
    public void adsShowInThePlayerAndFollowTheirLinks() {
        Signup.newUser();
        RuntimeEnvironment.setQualifiers("+land");
        Intent intent = new Intent(App.currentApp().getApplicationContext(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.keys.getProgramIdKey(), 1001)
                .putExtra(VideoPlayerActivity.keys.getDailyIdKey(), 10011)
                .putExtra(VideoPlayerActivity.keys.getVideoIdKey(), 1);
        // setup() runs create, start, resume and visible, so the ad views are attached and
        // isShown() can become true.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoPlayerViewHasAdv view = player.getVideoView();
        View preAd = player.findViewById(R.id.advPreContent);
        // isShown() needs the view and all its ancestors visible; the player must also report the
        // pre-roll as showing.
        waitFor("the pre-roll ad", () -> preAd.isShown() && view.isPreShowing());
        assertEquals(base + "/files/cover.png", ((LazyLoadingImageView) player.findViewById(R.id.advPreImage)).getUrl());

        preAd.performClick();
        settle();
        // The tap on an apk link opens a confirmation dialog first; nothing is started until its
        // positive button is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要下载此应用?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // getNextStartedActivity removes the intent it returns, so the next call sees only later
        // starts; here the apk url arrives as the intent's data.
        assertEquals(base + "/files/fit.apk", shadowOf(player).getNextStartedActivity().getDataString());
        assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());

        // The skip button opens the membership page instead of closing the ad; the pre-roll still
        // ends on its own, as the next wait shows.
        player.findViewById(R.id.advPreSkip).performClick();
        assertEquals(PayActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        waitFor("the end of the pre-roll", () -> !preAd.isShown() && view.isPlaying());
        // Fast-forward, then pause: the pause ad is only waited for after the pause click.
        player.findViewById(R.id.fastforward).performClick();
        player.findViewById(R.id.pause).performClick();
        View pauseAd = player.findViewById(R.id.advPauseContent);
        waitFor("the pause ad", pauseAd::isShown);
        pauseAd.performClick();
        // A tap on the pause ad opens its html link in WebViewActivity, passed under the
        // "KEY_S_URL" extra.
        Intent page = shadowOf(player).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/client/about.html", page.getStringExtra("KEY_S_URL"));
        // Close hides the pause ad and starts nothing, so isShown() turns false at once.
        player.findViewById(R.id.advPauseClose).performClick();
        assertFalse(pauseAd.isShown());

        player.findViewById(R.id.play).performClick();
        // the media player reaches the end of the video
        shadowOf(AppTest.find(view, VideoView.class)).getOnCompletionListener().onCompletion(null);
        // The end ad is shown in the pre-roll image view while the player reports the pause ad
        // state, so only the "?end" url proves that it is the end ad.
        waitFor("the end ad", () -> view.isPauseShowing() && (base + "/files/poster.png?end").equals(((LazyLoadingImageView) player.findViewById(R.id.advPreImage)).getUrl()));
    }
}

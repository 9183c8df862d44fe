/*
 * Drives an image preview link from a web page to the full-screen photo screen and back out. Two
 * taps on the same page each start a photo screen: one passes an id that resolves against the test
 * server base, and one passes a url-encoded absolute url. Each started intent is fed to
 * Robolectric to build that screen. The second screen then loads its image, opens its menu, saves
 * the photo, and closes on a short tap.
 */
package com.talrizo.osyg.misc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrizo.core.ui.imageview.PhotoImageView;
import com.talrizo.osyg.module.util.PhotoActivity;
import com.talrizo.osyg.module.webview.WebViewActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An image preview link opens the photo full screen (by url or by image id), and saving puts it in the gallery. */
public class ImagePreviewTest extends AppTest {
    @Test
    public void previewLinkShowsThePhotoAndSavesIt() throws Exception {
        String base = "http://127.0.0.1:" + server.getPort();
        WebViewActivity page = WebPages.open(base + "/client/about.html");

        // The id is the url-encoded path files/cover.png, and the screen's url is expected to be
        // the server base joined with that decoded path.
        assertTrue(WebPages.tap(page, "osyg://local/imagePreview?id=files%2Fcover.png"));
        PhotoActivity byId = Robolectric.buildActivity(PhotoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals(base + "/files/cover.png", photo(byId).getUrl());

        // Here the whole absolute url is encoded with URLEncoder, so its colon and slashes travel
        // as a single query value.
        assertTrue(WebPages.tap(page, "osyg://local/imagePreview?url=" + URLEncoder.encode(base + "/files/poster.png", "utf-8")));
        Intent intent = shadowOf(page).getNextStartedActivity();
        final PhotoActivity screen = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        assertEquals(base + "/files/poster.png", photo(screen).getUrl());
        // Picasso hands finished images over in batches 200 ms apart, so the clock must move
        waitFor("the photo", () -> {
            // Each round moves the main looper on by 100 ms, so two rounds cover one 200 ms batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo(screen).getDrawable() != null;
        });

        // The storage write permission is granted in the shadow application before the save is
        // tried.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ViewGroup) photo(screen).getParent()).getChildAt(1).performClick();
        // The click above targets the second child of the photo's parent; settling lets the menu
        // dialog show before the latest dialog is read.
        settle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 is taken to be the save action; the toast wait below is what confirms it.
        shadowOf(menu).clickOnItem(0);
        waitFor("the saved toast", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // a short tap on the photo closes it
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap rather than a drag or long
        // press.
        photo(screen).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo(screen).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Relies on the photo view being the first child of the first child of the content frame; any
     * other nesting breaks the casts.
     */
    private static PhotoImageView photo(PhotoActivity screen) {
        ViewGroup frame = (ViewGroup) screen.findViewById(android.R.id.content);
        return (PhotoImageView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
    }
}

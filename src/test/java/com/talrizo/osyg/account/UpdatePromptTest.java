/*
 * Checks the update prompt the splash screen shows from the server config. serverOffers sets the
 * latest and minimum versions on the test server and waits until ConfigManager has fetched that
 * version; each test then opens the splash screen and moves the clock. A newer version is offered
 * after the delay and can be put off. A minimum above the installed version gives a dialog with no
 * negative button that back cannot close. An equal version shows nothing.
 */
package com.talrizo.osyg.account;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update prompt after the splash delay, from the version in the server's config. */
public class UpdatePromptTest extends AppTest {
    /** The server's config now names these versions, as the app's start fetches it. */
    private static void serverOffers(String version, String minVersion) {
        server.setLatestVersion(version, minVersion);
        boolean[] fetched = new boolean[1];
        ConfigManager.getInstance().fetchConfig(Person.app(), ok -> fetched[0] = ok);
        // Waiting for the version itself, not only the callback, makes sure the stored config
        // holds the new value before the splash screen reads it.
        waitFor("the config", () -> fetched[0]
                && version.equals(ConfigManager.getInstance().getVersionConfig(Person.app()).getVersion()));
    }

    @Test
    public void newerVersionIsOfferedAfterTheSplashDelayAndMayBePutOff() {
        serverOffers("1.2.0", "1.0.0");
        Person.splash();
        // Right after the splash screen opens no dialog exists yet; the prompt is tied to the
        // delay.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 4500 ms is past the splash delay, so the prompt must be up by now.
        Person.pass(4500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("A new version is out."));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // More time lets any follow-up work run; putting the update off must not bring the dialog
        // back.
        Person.pass(1500);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void belowTheMinimumTheUpdateCannotBeDismissed() {
        serverOffers("2.0.0", "1.5.0");
        Person.splash();
        Person.pass(4500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A hidden negative button leaves no way to put the forced update off.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Person.pass(1500);
        // The positive button leads to a different dialog that is still showing, so the forced
        // prompt keeps the screen blocked after the tap.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theSameVersionOffersNothing() {
        serverOffers("1.0.0", "1.0.0");
        Person.splash();
        // 6000 ms is past the point where the prompt appeared in the other tests, so no dialog
        // here means none is coming.
        Person.pass(6000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

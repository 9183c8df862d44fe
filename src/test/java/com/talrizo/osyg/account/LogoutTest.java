/*
 * Covers both ways out of a session: the user's own log-out from the profile, and the app's
 * reaction when the server refuses the stored token. Both must end logged out with no token and
 * lead to the splash. The forced case must also show its dialog exactly once.
 */
package com.talrizo.osyg.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.profile.ProfileActivity;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the profile, and the forced log-out when the server no longer knows the session. */
public class LogoutTest extends AppTest {
    @Test
    public void logoutReturnsToTheSplashWithoutTheToken() {
        signUp(newMobile());
        ProfileActivity profile = AppTest.open(new Intent(Person.app(), ProfileActivity.class));
        Person.tap(profile, R.id.logoutButton);
        // The log-out only goes ahead once it is confirmed through the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SplashActivity.class.getName(), Person.next(profile).getComponent().getClassName());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertNull(UserManager.getInstance().getToken());
    }

    @Test
    public void refusedSessionShowsOneOtherDeviceDialogThenTheSplash() {
        signUp(newMobile());
        ProfileActivity profile = AppTest.open(new Intent(Person.app(), ProfileActivity.class));
        // The token is replaced with one the server never issued, so the next authenticated
        // request is refused.
        UserManager.getInstance().setToken("ended-elsewhere");
        Person.tap(profile, R.id.genderButton);
        // Saving gender item 0 makes one request with the refused token, and refreshUser below
        // makes another, so two refusals arrive.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UserManager.getInstance().refreshUser(Person.app(), null);
        waitFor("the other-device dialog", () -> otherDeviceDialogs().size() > 0);
        Person.pass(1000);
        // One more second has passed and there is still only one such dialog, even though two
        // requests were refused.
        assertEquals(1, otherDeviceDialogs().size());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertNull(UserManager.getInstance().getToken());
        otherDeviceDialogs().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SplashActivity.class.getName(), Person.next(profile).getComponent().getClassName());
    }

    private static List<AlertDialog> otherDeviceDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs are matched on their message text. String.valueOf turns a missing message
            // into the text null, which never matches.
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("多个设备登录")) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }
}

/*
 * Logs in from the splash's login page, first with a wrong password and then with the right one.
 * The wrong one keeps the user on the splash; the right one opens the welcome screen and after it
 * Home.
 */
package com.talrizo.osyg.account;

import android.app.Activity;
import android.content.Intent;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.regist.FirstTimeLoginActivity;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in with a mobile number and password on the splash pager's login page. */
public class MobileLoginTest extends AppTest {
    @Test
    public void wrongPasswordStaysRightOneOpensTheWelcomeThenHome() {
        String mobile = newMobile();
        Person.signedUpElsewhere(server, mobile);
        SplashActivity splash = Person.splash();
        Person.tap(splash, R.id.mobileButton);
        Person.type(splash, R.id.loginName, mobile);
        Person.type(splash, R.id.loginPassword, "wrong-one");
        Person.tap(splash, R.id.loginButton);
        // The toast shows the server's own error text, so this checks that the reply's message
        // reaches the user.
        waitFor("the server's message", () -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal started no screen, so nothing is queued.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(UserManager.getInstance().isLoggedIn());

        // The number is left in place and only the password is typed again.
        Person.type(splash, R.id.loginPassword, PASSWORD);
        Person.tap(splash, R.id.loginButton);
        Intent welcome = Person.next(splash);
        assertEquals(FirstTimeLoginActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals(mobile, UserManager.getInstance().getCurrentUser().getMobile());
        Activity first = AppTest.open(welcome);
        // Eleven seconds of clock let the welcome screen hand over to Home by itself.
        Person.pass(11000);
        assertEquals(HomeActivity.class.getName(), Person.next(first).getComponent().getClassName());
    }
}

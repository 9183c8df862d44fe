package com.talrizo.osyg.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the song, player and share tests: a new user from the app's start, and a person's taps. */
public abstract class VideoTest extends AppTest {
    private static int seq;

    /**
     * Starts the app at its launcher, registers a fresh mobile number there and opens Home. The
     * user of an earlier test method of the class (statics persist) goes to Home at once.
     */
    static HomeActivity newUserAtHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (UserManager.getInstance().isLoggedIn()) {
            return open(new Intent(splash, HomeActivity.class));
        }
        waitFor("the register page", () -> splash.findViewById(R.id.registName) != null);
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
        tap(splash.findViewById(R.id.registBtn));
        ((EditText) splash.findViewById(R.id.registName)).setText(mobile);
        tap(splash.findViewById(R.id.sendVerifyCodeButton));
        waitFor("the SMS code", () -> server.lastCode(mobile) != null);
        ((EditText) splash.findViewById(R.id.registPassword)).setText("secret1");
        ((EditText) splash.findViewById(R.id.verifyCode)).setText(server.lastCode(mobile));
        tap(splash.findViewById(R.id.registButton));
        waitFor("the sign-up", () -> UserManager.getInstance().isLoggedIn());
        settle();
        return open(new Intent(splash, HomeActivity.class));
    }

    /** A person's tap: the view must be on screen. */
    static void tap(View view) {
        assertTrue(view + " is not on screen", view.isShown());
        view.performClick();
        settle();
    }


    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

}

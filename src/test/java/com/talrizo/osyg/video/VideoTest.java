package com.talrizo.osyg.video;

import android.content.Intent;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.robolectric.Robolectric;

/** Base of the song, player and share tests: a new user from the app's start. */
public abstract class VideoTest extends AppTest {

    /**
     * Starts the app at its launcher, registers a fresh mobile number there and opens Home. The
     * user of an earlier test method of the class (statics persist) goes to Home at once.
     */
    static HomeActivity newUserAtHome() {
        SplashActivity splash = UserManager.getInstance().isLoggedIn()
                ? Robolectric.buildActivity(SplashActivity.class).setup().get() : registerAtStart();
        return open(new Intent(splash, HomeActivity.class));
    }
}

/*
 * Checks WeChat sign-in when the WeChat app is not on the device. The button's container is
 * hidden, yet clicking the button directly still runs its handler, which must show the
 * not-installed toast, leave the user logged out and open no screen. The callback entry activity,
 * built with an empty intent, must then finish at once without logging anyone in.
 */
package com.talrizo.osyg.account;

import android.content.Intent;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;
import com.talrizo.osyg.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat sign-in through the stand-in, which is not installed: the path ends in the code's own not-installed branch. */
public class WechatSignInTest extends AppTest {
    @Test
    public void wechatSignInIsHiddenAndEndsInNotInstalled() {
        SplashActivity splash = Person.splash();
        // The container is hidden by the layout, so the button below is clicked in code rather
        // than tapped.
        assertFalse(splash.findViewById(R.id.wechatContainer).isShown());
        // the hidden button's own path
        splash.findViewById(R.id.wechatButton).performClick();
        waitFor("the not-installed message", () -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // WeChat's call back into the app is handed on and the entry screen closes
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
        // An empty callback intent carries no sign-in result, so the user must still be logged
        // out.
        assertFalse(UserManager.getInstance().isLoggedIn());
    }
}

package com.talrizo.osyg.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.splash.SplashActivity;

import org.robolectric.Robolectric;

import static com.talrizo.osyg.testing.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** The app's start for a new user: the splash screen's register page, as a person fills it in. */
final class NewUser {
    private static int seq;

    private NewUser() {
    }

    /** Registers a fresh mobile number on the splash screen; returns the splash activity. */
    static Activity register(backend.BackendServer server) {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("register page", () -> splash.findViewById(R.id.registName) != null);
        String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
        splash.findViewById(R.id.registBtn).performClick();
        ((EditText) splash.findViewById(R.id.registName)).setText(mobile);
        splash.findViewById(R.id.sendVerifyCodeButton).performClick();
        waitFor("verification code", () -> server.lastCode(mobile) != null);
        ((EditText) splash.findViewById(R.id.registPassword)).setText("secret1");
        ((EditText) splash.findViewById(R.id.verifyCode)).setText(server.lastCode(mobile));
        View button = splash.findViewById(R.id.registButton);
        button.performClick();
        waitFor("registered", () -> UserManager.getInstance().isLoggedIn());
        return splash;
    }

    static <T extends Activity> T open(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> type;
        try {
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}

package com.talrizo.osyg.training;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.robolectric.Robolectric;

import backend.BackendServer;

import static com.talrizo.osyg.testing.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A new user of the training screens: registered at the app's start, then on Home. */
final class Trainee {
    private static int seq;

    private Trainee() {
    }

    /** Starts the app at its launcher and registers a fresh mobile number; returns the splash screen. */
    static Activity register(BackendServer server) {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("register page", () -> splash.findViewById(R.id.registName) != null);
        String mobile = "136" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
        splash.findViewById(R.id.registBtn).performClick();
        ((EditText) splash.findViewById(R.id.registName)).setText(mobile);
        splash.findViewById(R.id.sendVerifyCodeButton).performClick();
        waitFor("verification code", () -> server.lastCode(mobile) != null);
        ((EditText) splash.findViewById(R.id.registPassword)).setText("secret1");
        ((EditText) splash.findViewById(R.id.verifyCode)).setText(server.lastCode(mobile));
        splash.findViewById(R.id.registButton).performClick();
        waitFor("registered", () -> UserManager.getInstance().isLoggedIn());
        AppTest.settle();
        return splash;
    }

    /** A new user on Home, as openHome starts it. */
    static HomeActivity home(BackendServer server) {
        Activity splash = register(server);
        return open(new Intent(splash, HomeActivity.class));
    }

    /** Opens the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}

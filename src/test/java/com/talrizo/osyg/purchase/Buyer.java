package com.talrizo.osyg.purchase;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.robolectric.Robolectric;

import static com.talrizo.osyg.testing.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A new user, registered on the splash screen as a person does, and the screens it opens. */
final class Buyer {
    private Buyer() {
    }

    /** Starts the app at its launcher, registers a fresh mobile number; returns the splash screen. */
    static Activity register(backend.BackendServer server) {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("register page", () -> splash.findViewById(R.id.registName) != null);
        String mobile = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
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

/*
 * Base class for the app's tests: one BackendServer starts before each test class and stops after
 * it, so tests of one class share its orders, codes and users. The helpers drive the Robolectric
 * main looper by hand. waitFor polls a condition until a deadline, while settle just idles for a
 * fixed time. signUp and registerAtStart create a logged-in user with a fresh number, either
 * through LoginManager or through the splash page's own form. The view helpers walk the window
 * tree; collect and withText skip hidden subtrees, while find does not.
 */
package com.talrizo.osyg.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.login.LoginManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.splash.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: the backend replacement runs, MainApplication starts from
 * the manifest, and the native integrity check is shadowed (test code only) so tests begin behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIdc.class, ShadowReflectUtil.class},
        instrumentedPackages = {"com.talrizo.core.guard", "com.talrizo.core.util"})
public abstract class AppTest {
    // Used by both sign-up paths, so any later log-in can reuse it.
    public static final String PASSWORD = "secret1";
    protected static BackendServer server;
    // Bumped on every newMobile call, so two calls within the same microsecond still differ.
    private static int seq;

    @BeforeClass
    public static void startServer() {
        // Static, so every test of a class talks to the same server and sees what earlier tests
        // left there.
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is wall-clock time: 15 seconds however often the loop runs.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idled before each check so that callbacks posted from worker threads have run on the
            // main looper.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Boolean.TRUE.equals treats a null result as false. An exception from the
                // condition, or an interrupted sleep, becomes an AssertionError.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A mobile number no other test of this JVM uses. */
    public static String newMobile() {
        // Microseconds plus seq, kept to eight digits and zero-padded. For example, 1234567 gives
        // "13701234567", always eleven digits.
        return "137" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
    }

    /** Signs the number up the way the register page does; the app is then logged in as it. */
    public static void signUp(String mobile) {
        // An array, so that the lambda can set it.
        final boolean[] sent = new boolean[1];
        // The callback only marks completion; the code itself is read from the server afterwards.
        LoginManager.getInstance().sendVerifyCode(App.currentApp().getApplicationContext(), mobile, true, (rq, rs, r) -> sent[0] = true);
        waitFor("the SMS code", () -> sent[0]);
        LoginManager.getInstance().loginByAccount(App.currentApp().getApplicationContext(), mobile, PASSWORD, server.lastCode(mobile), null);
        // Waits for a login as this particular number, not just any logged-in user.
        waitFor("the sign-up", () -> UserManager.getInstance().isLoggedIn() && mobile.equals(UserManager.getInstance().getCurrentUser().getMobile()));
    }

    /** Starts the app at its launcher and registers a fresh mobile number there; returns the splash screen. */
    public static SplashActivity registerAtStart() {
        // setup() takes the activity through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the register page", () -> splash.findViewById(R.id.registName) != null);
        String mobile = newMobile();
        // The form fields are filled after this tap. setText checks no visibility; only tap
        // asserts that a view is shown.
        tap(splash.findViewById(R.id.registBtn));
        ((EditText) splash.findViewById(R.id.registName)).setText(mobile);
        tap(splash.findViewById(R.id.sendVerifyCodeButton));
        // The code is read straight from the server, so no SMS is involved.
        waitFor("the SMS code", () -> server.lastCode(mobile) != null);
        ((EditText) splash.findViewById(R.id.registPassword)).setText(PASSWORD);
        ((EditText) splash.findViewById(R.id.verifyCode)).setText(server.lastCode(mobile));
        tap(splash.findViewById(R.id.registButton));
        // Unlike signUp, this waits for any logged-in user, not this number.
        waitFor("the sign-up", () -> UserManager.getInstance().isLoggedIn());
        settle();
        return splash;
    }

    /** A person's tap: the view must be on screen. */
    public static void tap(View view) {
        // isShown needs the view and all of its ancestors to be visible. Without this check,
        // performClick would also fire on hidden views.
        assertTrue(view + " is not on screen", view.isShown());
        view.performClick();
        settle();
    }

    /** The next screen the activity started, or null. */
    public static Intent next(Activity activity) {
        // Robolectric removes the intent from its queue, so a second call returns the following
        // start or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets pending requests and posted work finish. */
    public static void settle() {
        // About ten rounds of idle and 30 ms sleep, roughly 300 ms, with no condition checked. An
        // interrupt ends the wait early.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Runs anything that was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a person sees on the activity's screen, one per line. */
    public static String visibleText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    // Depth-first, so texts come in tree order. A hidden group drops all of its children, and
    // empty texts add no line.
    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Opens the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component, so an intent without one fails with a
            // NullPointerException.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown view whose text is exactly the given one, or null. */
    public static TextView withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares the characters exactly and case-sensitively.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        // Unlike withText, this ignores visibility. The root itself is returned if it matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

package com.talrizo.osyg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.osyg.module.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as its host runs it: the backend replacement comes up, Robolectric creates
 * MainApplication from the manifest and launches the launcher activity, and what the first screen
 * shows (or where the start stopped) is printed. Run with the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
            controller.setup();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("== first screen: " + controller.get().getClass().getSimpleName());
            print(controller.get().getWindow().getDecorView());
        } catch (Throwable t) {
            Throwable root = t;
            while (root.getCause() != null) {
                root = root.getCause();
            }
            System.out.println("== the start stopped: " + root);
            if (root instanceof UnsatisfiedLinkError) {
                System.out.println("== the integrity check (native library idc) is absent, so the app does not run past it");
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

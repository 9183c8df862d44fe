/*
 * Boots the app once under Robolectric with the local backend running, then prints either the
 * first activity's visible text or the root cause of a failure. The runner's wrapper owns the
 * backend's lifetime and catches failures that happen outside the test method, while start()
 * catches those inside it. Both paths go through stopped(), so the run always ends without an
 * exception. print() walks the launcher activity's view tree after the main looper has drained.
 */
package com.talrizo.osyg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as its host runs it: the backend replacement comes up, Robolectric creates
 * MainApplication from the manifest and launches the launcher activity, and what the first screen
 * shows (or where the start stopped) is printed. Run with the README's start command; not a test.
 */
@RunWith(AppStart.Host.class)
public class AppStart {
    /** Robolectric as the host: a start that stops (in MainApplication or the first screen) is reported, not thrown. */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Statement methodBlock(FrameworkMethod method) {
            // The inner statement is Robolectric's own, and it sets up the application before
            // calling start(). An exception from creating the application therefore comes out of
            // its evaluate and not out of the test method.
            final Statement start = super.methodBlock(method);
            return new Statement() {
                @Override
                public void evaluate() {
                    // The backend starts before the application is created, so requests made
                    // during startup find it listening.
                    BackendServer server = BackendServer.start();
                    try {
                        start.evaluate();
                    } catch (Throwable t) {
                        // Catching here makes a failed start print its cause instead of failing
                        // the run.
                        stopped(t);
                    } finally {
                        // Runs on both paths, so the backend is stopped whether the start finished
                        // or stopped.
                        server.stop();
                    }
                }
            };
        }
    }

    @Test
    public void start() throws Exception {
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Asks the package manager for the manifest's launcher entry. If there is none, this
            // is null, and the NullPointerException on the next line is reported by stopped().
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws ClassCastException if the launcher component is not an Activity,
            // and the catch reports that too.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch);
            // setup() drives the activity through create, start, resume and becoming visible, so
            // the decor view exists before printing.
            controller.setup();
            // Runs the work the activity posted to the main looper during startup, so text set by
            // posted tasks is printed as well.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("== first screen: " + controller.get().getClass().getSimpleName());
            print(controller.get().getWindow().getDecorView());
        } catch (Throwable t) {
            stopped(t);
        }
    }

    static void stopped(Throwable t) {
        Throwable root = t;
        // Follows the cause chain to its end. getCause returns null for a throwable that is its
        // own cause, so the loop ends.
        while (root.getCause() != null) {
            root = root.getCause();
        }
        System.out.println("== the start stopped: " + root);
        for (StackTraceElement e : root.getStackTrace()) {
            // Keeps only frames from the app's own packages and drops this class's frames. Host's
            // frames are dropped too, since its name starts with AppStart's name.
            if (e.getClassName().startsWith("com.talrizo") && !e.getClassName().startsWith(AppStart.class.getName())) {
                System.out.println("   at " + e);
            }
        }
        if (root instanceof UnsatisfiedLinkError) {
            System.out.println("== the integrity check (native library idc) is absent, so the app does not run past it");
        }
    }

    private static void print(View view) {
        // isShown is false for a view with any hidden ancestor, so a whole hidden subtree is
        // skipped at its top.
        if (!view.isShown()) {
            return;
        }
        // Any TextView subclass, such as a Button or an EditText, prints its class name and
        // non-empty text, in depth-first order of the tree.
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

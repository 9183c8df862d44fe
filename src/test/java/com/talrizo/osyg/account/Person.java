/*
 * Helpers that act both as a user of the account screens and as a second client of the local
 * backend. Screen actions find views by id or text and refuse views a person could not touch.
 * Server reads and writes go over HTTP straight to the backend's port. pass() advances the main
 * looper's clock in small steps while giving background threads real time. next() waits for a
 * started intent and consumes it, so each call returns the following screen.
 */
package com.talrizo.osyg.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.util.CollectionUtil;
import com.talrizo.osyg.module.splash.SplashActivity;
import com.talrizo.osyg.testing.AppTest;

import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: a person using the account screens (sign-up, typing, time passing). */
final class Person {

    private Person() {
    }

    static Context app() {
        return App.currentApp().getApplicationContext();
    }

    /** An account made on the server from another device: the app here stays logged out. */
    static void signedUpElsewhere(BackendServer server, String mobile) {
        // A code is requested first, so that server.lastCode has one to put in the register form.
        call(server, "/sendVerifyCode", "mobile=" + mobile + "&change_phone=true");
        Map<String, Object> reply = call(server, "/mobileRegister", "mobile=" + mobile + "&password="
                + CollectionUtil.encode(AppTest.PASSWORD) + "&code=" + server.lastCode(mobile));
        // The reply's status is compared with the string "1"; anything else fails with the whole
        // reply.
        if (!"1".equals(reply.get("status"))) {
            throw new AssertionError(reply);
        }
    }

    /** The account as the server keeps it, seen from another device's log-in. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> userOnServer(BackendServer server, String mobile) {
        // Works only for accounts whose password is still AppTest.PASSWORD.
        return (Map<String, Object>) call(server, "/accountLogin", "account=" + mobile + "&password="
                + CollectionUtil.encode(AppTest.PASSWORD)).get("user");
    }

    /** The current user as the server keeps it. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> profileOnServer(BackendServer server) {
        // Puts the app's current token in the query, so the app must be logged in. With no token,
        // the path carries the text null.
        return (Map<String, Object>) call(server, "/userProfile?token=" + UserManager.getInstance().getToken(), null).get("user");
    }

    /** The server's JSON reply to a GET (no body) or a form POST. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(BackendServer server, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
            // Writing a body turns the request into a POST; with a null body it stays a GET.
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws on an error status, and the catch turns that into a failed
            // assertion.
            try (InputStream in = c.getInputStream()) {
                // Jackson maps JSON numbers that fit an int to Integer, so callers compare against
                // Integer values.
                return new ObjectMapper().readValue(in, Map.class);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The camera's picture: a real JPEG where the pick-photo screens asked the camera to put it. */
    static void takePicture(Activity a) {
        jpeg(new File(a.getExternalCacheDir(), "photo_orig.jpg"));
    }

    /** A real picture in a JPEG file. */
    static void jpeg(File file) {
        try {
            // Creates missing folders, such as DCIM under the external storage directory.
            file.getParentFile().mkdirs();
            // A blank 64 by 64 image with no alpha channel, which JPEG does not carry.
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher screen, its entry animation played. */
    static SplashActivity splash() {
        // setup() takes the splash through create, start, resume and becoming visible.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pass(1000);
        return splash;
    }

    /** Lets the clock run on by millis, answering requests as they come. */
    static void pass(long millis) {
        // Advances in 50 ms steps, rounding up: pass(1000) runs 20 steps and pass(30) runs one.
        // Timers due within a step fire as the looper idles past them.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep lets the app's background threads and the server answer
                // between clock steps. That adds up to about 100 ms of wall time for pass(1000).
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        AppTest.settle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        // Refusing hidden or disabled views stops a test from clicking what a person could not. On
        // failure the message names the view by its resource entry.
        if (!v.isShown() || !v.isEnabled()) {
            throw new AssertionError("not tappable: " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
    }

    /** Taps the shown view with this text. */
    static void tapText(Activity a, String text) {
        // withText searches from the decor view; null means no view with that text is shown.
        View v = AppTest.withText(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " shown");
        }
        v.performClick();
    }


    /** The next screen the activity opened (waits for it). */
    static Intent next(Activity a) {
        AppTest.waitFor("the next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so the next call waits for a later
        // start.
        return shadowOf(a).getNextStartedActivity();
    }

}

/*
 * Checks the two ways the program detail screen shares its video urls. Six clicks on the comment
 * title share the url as plain text at once. A url started six times is shared from Home once the
 * detail screen is torn down. The detail activity is built directly for the joined program 1001,
 * with wifi set so the video plays without asking. sentText unwraps the chooser intent that next
 * returns and checks the send action and text type before returning the text.
 */
package com.talrizo.osyg.training;

import android.content.Intent;
import android.os.Looper;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.program.detail.ProgramDetailActivity;
import com.talrizo.osyg.testing.AppTest;
import com.talrizo.osyg.ui.VideoPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Six taps on the comment title, or a url that keeps restarting, send the video urls as plain text. */
public class ReportVideoUrlsJobTest extends AppTest {
    @Test
    public void sixTapsAndAnOftenRestartedUrlAreSent() {
        HomeActivity home = Trainee.home().get();
        Trainee.onWifi(home);
        Trainee.join(home, 1001);
        ActivityController<ProgramDetailActivity> controller = Robolectric.buildActivity(ProgramDetailActivity.class,
                new Intent(home, ProgramDetailActivity.class).putExtra("KEY_I_PROGRAM_ID", 1001)).setup();
        ProgramDetailActivity detail = controller.get();
        waitFor("the dailies", () -> Trainee.rowOf(detail, "Core") != null);
        // The expected shared text is this served file's url followed by one newline.
        String url = "http://127.0.0.1:" + server.getPort() + "/files/v1.mp4";

        for (int i = 0; i < 5; i++) {
            detail.findViewById(R.id.commentTitle).performClick();
        }
        // next returns null when nothing was started, which shows that five clicks are still below
        // the threshold.
        assertNull("five taps send nothing", next(detail));
        detail.findViewById(R.id.commentTitle).performClick();
        assertEquals(url + "\n", sentText(detail));

        VideoPlayerView player = (VideoPlayerView) detail.findViewById(R.id.videoPlayer);
        // Each pass starts playback, lets four simulated seconds pass on the main looper, then
        // pauses, so six passes give six starts of the same url.
        for (int i = 0; i < 6; i++) {
            detail.findViewById(R.id.play).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            player.pauseVideo(false);
            if (i == 0) {
                sleep(15500); // the report counts starts from 15 s (wall clock) after the first
            }
        }
        detail.finish();
        // Driving the controller through pause, stop and destroy runs the detail screen's
        // teardown. The looper idle that follows lets posted work run, and after that the share is
        // expected on Home.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(url + "\n", sentText(home));
    }

    /**
     * Turns an interruption into an AssertionError, so the test methods need no checked exception.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static String sentText(android.app.Activity activity) {
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual send intent rides inside the chooser as EXTRA_INTENT, and its text is
        // returned only after its action and type match.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}

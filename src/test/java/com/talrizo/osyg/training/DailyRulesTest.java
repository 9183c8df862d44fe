/*
 * One test drives two program detail pages through the daily list. Program 1002 stays at the pay
 * screen until Trainee.buy buys it on the server. On 1001, play() fakes playback of a MINUTES_10
 * video and seeks to 300000 (50%) or 570000 (95%). Trainee.serverPlays then shows which daily ids
 * (10011, 10012) the server recorded.
 */
package com.talrizo.osyg.training;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.program.detail.ProgramDetailActivity;
import com.talrizo.osyg.module.share.TrainFinishActivity;
import com.talrizo.osyg.testing.AppTest;
import com.talrizo.osyg.ui.VideoPlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily list's rules: a paid program's daily plays only once bought; moving on below 90%
 * keeps the place and records nothing; at 90% or more moving on records the daily (asked first);
 * a video played to its end is recorded and opens the finish screen.
 */
public class DailyRulesTest extends AppTest {
    /**
     * Ten minutes in ms, so the 90% mark is 540000.
     */
    private static final int MINUTES_10 = 600000;

    @Test
    public void paywallAndTheNinetyPercentRule() {
        HomeActivity home = Trainee.home().get();
        Trainee.onWifi(home);
        ProgramDetailActivity paid = openDetail(home, 1002, "Cardio");
        paid.findViewById(R.id.play).performClick();
        // Only the name of the started activity is compared; the pay screen is never opened.
        waitFor("the pay screen", () -> PayActivity.class.getName().equals(Trainee.nextName(paid)));
        assertFalse(player(paid).isPlaying());
        // Bought while the detail page stays open; the same page then plays without reopening.
        Trainee.buy(server, home, 1002);
        paid.findViewById(R.id.play).performClick();
        waitFor("the bought program plays", () -> player(paid).isPlaying());

        ProgramDetailActivity detail = openDetail(home, 1001, "Core");
        // v1 and v2 are the files of the "Warm up" and "Legs" rows, as the URL checks below show.
        String v1 = "http://127.0.0.1:" + server.getPort() + "/files/v1.mp4";
        String v2 = "http://127.0.0.1:" + server.getPort() + "/files/v2.mp4";
        // 300000 of 600000 is 50%, below the 540000 mark.
        play(detail, 300000);
        // Baseline for daily 10011, compared after the 95% move.
        int plays = Trainee.serverPlays(home, 10011);
        Trainee.rowOf(detail, "Legs").performClick();
        settle();
        assertEquals(v2, player(detail).getUrl());
        // Nothing was started from the page when moving on below 90%.
        assertNull("no question below 90%", next(detail));
        Trainee.rowOf(detail, "Warm up").performClick();
        settle();
        assertEquals(v1, player(detail).getUrl());
        // Going back to "Warm up" offers the kept 300000 as the place to resume.
        assertEquals("the place is kept", 300000, player(detail).getSuggestFromPosition());

        // 570000 of 600000 is 95%, past the 540000 mark.
        play(detail, 570000);
        player(detail).pauseVideo(false);
        Trainee.rowOf(detail, "Legs").performClick();
        settle();
        // Declining the dialog still records the daily (next line) but starts no finish screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // Polled, because the record request is answered on a worker thread.
        waitFor("the finish on the server", () -> Trainee.serverPlays(home, 10011) == plays + 1);
        assertNull("declining the share opens no finish screen", next(detail));
        assertEquals(v2, player(detail).getUrl());

        // Baseline for daily 10012, the "Legs" daily now loaded.
        int legs = Trainee.serverPlays(home, 10012);
        ShadowVideoView video = shadowOf((VideoView) detail.findViewById(R.id.videoView));
        // Calls the completion listener that the page set on the VideoView, as the end of playback
        // would.
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        settle();
        waitFor("the finish screen", () -> TrainFinishActivity.class.getName().equals(Trainee.nextName(detail)));
        waitFor("the end on the server", () -> Trainee.serverPlays(home, 10012) == legs + 1);
    }

    private static ProgramDetailActivity openDetail(HomeActivity home, int programId, String lastDaily) {
        ProgramDetailActivity detail = AppTest.open(new Intent(home, ProgramDetailActivity.class).putExtra("KEY_I_PROGRAM_ID", programId));
        // The named row is the last daily, so its presence means the whole list has loaded.
        waitFor("the dailies", () -> Trainee.rowOf(detail, lastDaily) != null);
        return detail;
    }

    private static VideoPlayerView player(ProgramDetailActivity detail) {
        return (VideoPlayerView) detail.findViewById(R.id.videoPlayer);
    }

    /** Plays the current daily, a ten-minute video, up to the position. */
    private static void play(ProgramDetailActivity detail, int position) {
        // Settled after the tap so that work posted by the page runs before its listeners are read
        // from the shadow.
        detail.findViewById(R.id.play).performClick();
        settle();
        VideoView video = (VideoView) detail.findViewById(R.id.videoView);
        // The duration is set before onPrepared, so the page sees a ten-minute video when it is
        // told the video is ready.
        shadowOf(video).setDuration(MINUTES_10);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        video.seekTo(position);
    }
}

/*
 * Tests the full-screen player reached from a song page. startFirstSong opens the first song,
 * confirms the no-wifi question, and waits for the player's url. video finds the VideoView inside
 * the player view and returns its shadow, through which tests set the duration and fire the
 * prepared and completion callbacks by hand. The tests cover seeking, pausing and fast-forwarding
 * up to completion with its recorded play, playback from a downloaded file found by url, and
 * switching to another line from the line list.
 */
package com.talrizo.osyg.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.service.download.DownloadManager;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.video.VideoView;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.VideoPlayerActivity;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.share.TrainFinishActivity;
import com.talrizo.osyg.module.song.SongDetailActivity;
import com.talrizo.osyg.ui.VideoPlayerViewHasAdv;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first daily of a song full screen, by its video id: seek, pause, play to the end. */
public class VideoPlayerJobTest extends VideoTest {

    /** A new user's first song, played from its page: the full-screen player, its video loaded. */
    static VideoPlayerActivity startFirstSong() {
        SongDetailActivity song = SongDetailJobTest.openSong(newUserAtHome(), "Morning Dance");
        tap(song.findViewById(R.id.bottom_btn_play));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        VideoPlayerActivity player = open(next(song));
        // The url is set only once the player has looked up the video, so the VideoView has its
        // source when this returns.
        waitFor("the video", () -> player.getVideoView().getUrl() != null);
        return player;
    }

    static ShadowVideoView video(VideoPlayerActivity player) {
        // find returns a VideoView under the player's view, and its shadow exposes the listeners
        // and the source that was set.
        return shadowOf(find(player.getVideoView(), VideoView.class));
    }

    @Test
    public void playToTheEnd() throws Exception {
        VideoPlayerActivity player = startFirstSong();
        VideoPlayerViewHasAdv view = player.getVideoView();
        ShadowVideoView video = video(player);
        // video 5 by id, from the server (on the line chosen last, if any), which serves the file
        String url = video.getVideoURIString();
        assertTrue(url, url.endsWith(":" + server.getPort() + "/files/v5.mp4"));
        // Opening the url shows that the test server answers with status 200 for this file.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // The shadow has no media, so a 240000 ms duration is set before prepared fires; the seek
        // positions below depend on it.
        video.setDuration(240000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        settle();
        assertTrue(view.isPlaying() && !view.isLoading());

        // A click on the content area pauses playback and shows the controls with the seek bar.
        tap(player.findViewById(R.id.contentArea));
        assertFalse(view.isPlaying());
        SeekBar bar = player.findViewById(R.id.seekBar);
        assertTrue(bar.isShown());
        bar.setProgress(60000);
        // setProgress only moves the bar; calling stop-tracking is what seeks to 60000 ms and
        // resumes play.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
        assertEquals(60000, view.getCurrentPosition());
        assertTrue(view.isPlaying());
        tap(player.findViewById(R.id.pause));
        assertFalse(view.isPlaying());
        tap(player.findViewById(R.id.fastforward));
        // Fast forward from 60000 ms lands on 75000 ms, a step of 15000 ms, and resumes playback.
        assertEquals(75000, view.getCurrentPosition());
        assertTrue(view.isPlaying());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        settle();
        assertTrue(player.isFinishing());
        assertEquals(TrainFinishActivity.class.getName(), next(player).getComponent().getClassName());
        // the record reached the server once: its count of this daily's plays for the user
        waitFor("the play count", () -> TrainPlanManager.getInstance().getProgramPlayCount(101) > 0);
        assertEquals(1, TrainPlanManager.getInstance().getProgramPlayCount(101));
        // Reopening the song from a new Home must show the second-play count.
        SongDetailActivity again = SongDetailJobTest.openSong(open(new Intent(player, HomeActivity.class)), "Morning Dance");
        assertTrue(visibleText(again).contains("第2次播放"));
    }

    @Test
    public void aDownloadedVideoPlaysFromItsFile() throws Exception {
        newUserAtHome();
        // video 2 is not known yet: the player fetches it by id, then finds its downloaded file
        File file = DownloadManager.getInstance().getCacheFile("http://127.0.0.1:" + server.getPort() + "/files/v2.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{0});
        // The player is opened directly with program 1001, daily 10012 and video 2, without the
        // song page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("keyProgramId", 1001).putExtra("keyDailyId", 10012).putExtra("keyVideoId", 2);
        VideoPlayerActivity player = open(intent);
        waitFor("the video", () -> player.getVideoView().getUrl() != null);
        // The source must be the local file's path, not the url.
        assertEquals(file.getAbsolutePath(), video(player).getVideoPath());
    }

    @Test
    public void anotherLineReloadsTheVideo() {
        // the player asks for landscape; the device turns
        RuntimeEnvironment.setQualifiers("+land");
        VideoPlayerActivity player = startFirstSong();
        ShadowVideoView video = video(player);
        // Prepared is fired before the controls are shown, so the player is past loading when the
        // line is switched.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        tap(player.findViewById(R.id.contentArea));
        TextView line = player.findViewById(R.id.cdn);
        // The line label reads local before any switch.
        assertEquals("local", line.getText().toString());
        tap(line);
        RecyclerView lines = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // The last entry of the line list must be the second line.
        View second = lines.getChildAt(lines.getChildCount() - 1);
        assertEquals("line 2", find(second, TextView.class).getText().toString());
        // The click listener may sit on a nested child, so the loop descends through first
        // children until one has it.
        while (!second.hasOnClickListeners()) {
            second = ((ViewGroup) second).getChildAt(0);
        }
        tap(second);
        tap(player.findViewById(R.id.play));
        // Playing after the switch must reload from the second line's host, and the label must
        // follow it.
        assertEquals("http://localhost:" + server.getPort() + "/files/v5.mp4", video.getVideoURIString());
        assertEquals("line 2", line.getText().toString());
    }
}

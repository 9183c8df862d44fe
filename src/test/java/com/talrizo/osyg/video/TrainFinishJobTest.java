/*
 * Plays the first song full screen, fires the video's completion by hand, and follows the app to
 * the finish screen, which must show the song title with its length. Sharing from there starts the
 * poster screen with a JSON list of poster rules under KEY_LIST_POSTER. The test decodes their
 * ids, then opens that intent to page through the posters, save one to the image store, and try
 * both chat share buttons, each of which must add one toast.
 */
package com.talrizo.osyg.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.talrizo.core.model.PosterRule;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.VideoPlayerActivity;
import com.talrizo.osyg.module.share.SharePosterActivity;
import com.talrizo.osyg.module.share.TrainFinishActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finish screen after a song, then a poster from the server: save it, WeChat through the stand-in. */
public class TrainFinishJobTest extends VideoTest {
    @Test
    public void finishAndSharePoster() {
        VideoPlayerActivity player = VideoPlayerJobTest.startFirstSong();
        // One simulated second passes first, so the completion follows some elapsed playback.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The shadow VideoView does not reach an end by itself, so its completion listener is
        // called with a new MediaPlayer.
        VideoPlayerJobTest.video(player).getOnCompletionListener().onCompletion(new MediaPlayer());
        settle();
        TrainFinishActivity finish = open(next(player));
        String screen = visibleText(finish);
        assertTrue(screen, screen.contains("Morning Dance\n00:04:00"));

        tap(finish.findViewById(R.id.share));
        // The poster intent starts only after the server replies, so peek is polled first and the
        // intent is then taken with next.
        waitFor("the posters", () -> shadowOf(finish).peekNextStartedActivity() != null);
        Intent opened = next(finish);
        List<Integer> ids = new ArrayList<>();
        for (PosterRule poster : JsonUtil.fromJsonList(opened.getStringExtra("KEY_LIST_POSTER"), PosterRule.class)) {
            ids.add(poster.getId());
        }
        // the server's poster for every program, not the one for program 1001 only
        assertTrue(ids.toString(), ids.contains(1) && !ids.contains(2));
        SharePosterActivity posters = open(opened);
        // On the first poster the left arrow is hidden, and one step right must show it.
        assertFalse(posters.findViewById(R.id.turnLeft).isShown());
        tap(posters.findViewById(R.id.turnRight));
        assertTrue(posters.findViewById(R.id.turnLeft).isShown());
        tap(posters.findViewById(R.id.save));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The first insert through the content resolver targets external images, which shows the
        // save went to the media store.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(posters.getContentResolver()).getInsertStatements().get(0).getUri());
        // WeChat chat and Moments: the stand-in answers "not installed"
        int toasts = ShadowToast.shownToastCount();
        tap(posters.findViewById(R.id.wechat));
        tap(posters.findViewById(R.id.wechatFeed));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }
}

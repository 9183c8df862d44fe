/*
 * One run over program 1001's detail page. Daily 10011 (v1) is played to 545000 of 600000, about
 * 91%, and the confirmed move to "Legs" records it, opens the finish screen and loads v2. The info
 * page opens in bottomContent and back closes it. The share dialog offers WeChat. Giving up
 * through the menu finishes the page, removes 1001 on the server and starts the preview.
 */
package com.talrizo.osyg.training;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.widget.PopupMenu;
import android.widget.VideoView;

import com.talrizo.core.data.TrainingItem;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.program.ProgramPreviewActivity;
import com.talrizo.osyg.module.program.detail.ProgramDescFragment;
import com.talrizo.osyg.module.program.detail.ProgramDetailActivity;
import com.talrizo.osyg.module.share.TrainFinishActivity;
import com.talrizo.osyg.testing.AppTest;
import com.talrizo.osyg.ui.VideoPlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's dailies; play one, watch 90% and move on: the server records it and the
 * finish screen opens; the info page; share; give up removes the program.
 */
public class ProgramDetailJobTest extends AppTest {
    @Test
    public void playFinishInfoShareAndGiveUp() {
        HomeActivity home = Trainee.home().get();
        // Joined first, so the later give-up has a program to remove.
        Trainee.join(home, 1001);
        ProgramDetailActivity detail = AppTest.open(new Intent(home, ProgramDetailActivity.class).putExtra("KEY_I_PROGRAM_ID", 1001));
        waitFor("the dailies", () -> Trainee.rowOf(detail, "Core") != null);

        detail.findViewById(R.id.play).performClick();
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // play off wifi
        settle();
        VideoView video = (VideoView) detail.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(video);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/v1.mp4", player.getVideoURIString());
        player.setDuration(600000);
        // Prepared only after the duration is set, so the page sees the full 600000.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        // 545000 is just past the 540000 mark, 90% of 600000.
        video.seekTo(545000);
        int plays = Trainee.serverPlays(detail, 10011);

        Trainee.rowOf(detail, "Legs").performClick();
        settle();
        // Confirming, unlike declining, both records the daily and starts the finish screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent finish = next(detail);
        assertEquals(TrainFinishActivity.class.getName(), finish.getComponent().getClassName());
        // The finish screen gets the training context as JSON, and its daily id is the one just
        // played.
        TrainingItem item = JsonUtil.fromJson(finish.getStringExtra("KEY_O_TRAIN_CONTEXT"), TrainingItem.class);
        assertEquals(10011, item.getDailyId().intValue());
        waitFor("the finish on the server", () -> Trainee.serverPlays(detail, 10011) == plays + 1);
        // Lets the page load the next daily after the server has answered.
        settle();
        assertEquals("the next daily is loaded", "http://127.0.0.1:" + server.getPort() + "/files/v2.mp4",
                ((VideoPlayerView) detail.findViewById(R.id.videoPlayer)).getUrl());

        detail.findViewById(R.id.info).performClick();
        settle();
        Fragment info = detail.getSupportFragmentManager().findFragmentById(R.id.bottomContent);
        assertTrue(info instanceof ProgramDescFragment && info.isVisible());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/client/p1001.html", info.getArguments().getString("KEY_S_URL"));
        // Back closes the info page first; the detail page stays in use below.
        detail.onBackPressed();
        settle();
        assertFalse(info.isVisible());

        detail.findViewById(R.id.share).performClick();
        settle();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing() && share.findViewById(R.id.wechatButton) != null);
        // Dismissed, so that the later dialog lookups find the give-up question.
        share.dismiss();

        detail.findViewById(R.id.menuMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called directly with the first item, the give-up entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polled, because the page finishes only after the server answers.
        waitFor("the give-up", () -> detail.isFinishing());
        assertFalse("left on the server", Trainee.serverPrograms(home).contains(1001));
        assertEquals(ProgramPreviewActivity.class.getName(), Trainee.nextName(detail));
    }
}

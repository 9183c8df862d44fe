package com.talrizo.osyg.training;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.program.detail.ProgramDetailActivity;
import com.talrizo.osyg.testing.AppTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.robolectric.Shadows.shadowOf;

public class ExploreTest extends AppTest {
    @Test
    public void explore() throws Exception {
        HomeActivity home = Trainee.home(server).get();
        final boolean[] joined = new boolean[1];
        TrainPlanManager.getInstance().quitTrainPlan(home, 1001, (rq, rs, r) -> joined[0] = true);
        waitFor("the join", () -> joined[0]);
        ProgramDetailActivity detail = Trainee.open(new Intent(home, ProgramDetailActivity.class).putExtra("KEY_I_PROGRAM_ID", 1001));
        waitFor("the dailies", () -> Trainee.rowOf(detail, "Legs") != null);
        System.out.println("== detail: " + visibleText(detail));
        detail.findViewById(R.id.play).performClick();
        settle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("== dialog " + (d == null ? null : shadowOf(d).getMessage()));
        if (d != null && d.isShowing()) { d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); settle(); }
        VideoView vv = (VideoView) detail.findViewById(R.id.videoView);
        ShadowVideoView sv = shadowOf(vv);
        System.out.println("== video " + sv.getVideoURIString() + " " + sv.getVideoPath() + " state " + sv.getCurrentVideoState());
        sv.setDuration(600000);
        sv.getOnPreparedListener().onPrepared(new MediaPlayer());
        vv.seekTo(560000);
        settle();
        System.out.println("== pos " + vv.getCurrentPosition() + " dur " + vv.getDuration());
        com.talrizo.osyg.ui.VideoPlayerViewHasAdv vp = (com.talrizo.osyg.ui.VideoPlayerViewHasAdv) detail.findViewById(R.id.videoPlayer);
        System.out.println("== percent " + vp.getPlayedPercent() + " playing " + vp.isPlaying() + " url " + vp.getUrl());
        View row = Trainee.rowOf(detail, "Legs");
        System.out.println("== row " + row + " parent " + row.getParent() + " click " + row.performClick() + " dialogs " + org.robolectric.shadows.ShadowDialog.getShownDialogs());
        settle();
        d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("== dialog " + (d == null ? null : shadowOf(d).getMessage()));
        if (d != null && d.isShowing()) { d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); settle(); }
        Intent next = Trainee.next(detail);
        System.out.println("== next " + next);
        settle();
        System.out.println("== detail: " + visibleText(detail));
    }
}

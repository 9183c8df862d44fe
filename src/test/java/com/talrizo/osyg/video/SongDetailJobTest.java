/*
 * Drives the song detail screen from Home's Songs tab, once for a free song and once for a paid
 * one. openSong, reused by the other video tests, switches to the tab, waits for the title, clicks
 * the cover on whichever half of a card carries that title, and opens the resulting intent as the
 * song screen. The free-song test covers joining on opening, the inline preview, the no-wifi
 * question before full-screen play with the program, daily and video ids, the share sheet, and
 * giving up through the menu. The paid test sends a non-member to the pay page, then pays on the
 * server and reopens the song to play it.
 */
package com.talrizo.osyg.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.cache.purchase.PurchaseCache;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.video.VideoView;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.VideoPlayerActivity;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.module.song.SongDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A song from the Songs tab: preview, joined, play the first daily full screen, share, give up. */
public class SongDetailJobTest extends VideoTest {

    /** Home's Songs tab, then a tap on the cover of the song with this title. */
    static SongDetailActivity openSong(HomeActivity home, String title) {
        tap(home.findViewById(R.id.tabSong));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        waitFor("the songs", () -> visibleText(home).contains(title));
        // Every visible card is scanned, and a half is clicked only when its title equals the
        // wanted one exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            for (int[] side : new int[][]{{R.id.leftProgramTitle, R.id.leftCoverImg}, {R.id.rightProgramTitle, R.id.rightCoverImg}}) {
                TextView text = card.findViewById(side[0]);
                // contentEquals compares the wanted title with the view's CharSequence directly; a
                // card missing that title view is skipped.
                if (text != null && title.contentEquals(text.getText())) {
                    tap(card.findViewById(side[1]));
                }
            }
        }
        // The cover click leaves its started intent queued on Home, and open builds the song
        // activity from it.
        SongDetailActivity song = open(next(home));
        waitFor("the song", () -> song.findViewById(R.id.program_title).isShown());
        return song;
    }

    @Test
    public void songJob() {
        SongDetailActivity song = openSong(newUserAtHome(), "Morning Dance");
        // Joining happens after the page opens, so the test waits for the play-count text instead
        // of reading the screen at once.
        waitFor("the song joined on opening", () -> visibleText(song).contains("第1次播放"));
        String screen = visibleText(song);
        // The whole screen text is passed as the failure message, so a failed check shows what was
        // visible.
        assertTrue(screen, screen.contains("Morning Dance") && screen.contains("时间：4分钟") && screen.contains("第1次播放"));
        // a free song is joined on opening
        assertTrue(TrainPlanManager.getInstance().isProgramInHistory(101));

        tap(song.findViewById(R.id.center_play));
        VideoView preview = song.findViewById(R.id.preview_video);
        assertTrue(preview.isShown());
        // The inline preview must stream video 5's file from the test server.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/v5.mp4", shadowOf(preview).getVideoURIString());

        tap(song.findViewById(R.id.bottom_btn_play));
        // No wifi was set in this test, so a confirm dialog comes first, and its positive button
        // lets playback go on.
        AlertDialog noWifi = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前wifi不可用，确认要播放吗？", shadowOf(noWifi).getMessage());
        noWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent play = next(song);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The full-screen intent carries program 101, its first daily 1011, and video 5 under the
        // player's keys.
        assertEquals(101, play.getIntExtra("keyProgramId", 0));
        assertEquals(1011, play.getIntExtra("keyDailyId", 0));
        assertEquals(5, play.getIntExtra("keyVideoId", 0));

        tap(song.findViewById(R.id.navbarShare));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The sheet is dismissed before the menu step, so it does not stay open over it.
        ShadowDialog.getLatestDialog().dismiss();

        tap(song.findViewById(R.id.navbarMenu));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("放弃该训练", menu.getMenu().getItem(0).getTitle());
        // The first item's listener is invoked through the shadow in place of a click on that
        // item; a confirm dialog follows.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming closes the page, and afterwards history must no longer hold 101.
        waitFor("the song page to close", song::isFinishing);
        assertFalse(TrainPlanManager.getInstance().isProgramInHistory(101));
    }

    @Test
    public void paidSongSendsNonMemberToPayAndPlaysOnceBought() {
        HomeActivity home = newUserAtHome();
        SongDetailActivity song = openSong(home, "Aerobic Beat");
        assertEquals("Aerobic Beat", ((TextView) song.findViewById(R.id.program_title)).getText().toString());
        // An unpaid song shows the unjoined bottom bar and the member price text.
        assertTrue(song.findViewById(R.id.bottom_btn_unJoined).isShown());
        assertEquals("开通会员解锁该训练", ((TextView) song.findViewById(R.id.program_price)).getText().toString());
        tap(song.findViewById(R.id.bottom_btn_play));
        // The pay page starts asynchronously, so peek is polled, which leaves the intent in place
        // for next.
        waitFor("the pay page", () -> shadowOf(song).peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), next(song).getComponent().getClassName());
        assertFalse(TrainPlanManager.getInstance().isProgramInHistory(103));

        // Requesting purchase status for product 103 makes the server record an order; lastOrderId
        // stays 0 until then.
        PurchaseCache.getInstance().fetchPurchaseStatus(song, Collections.singletonList(103L), null, null);
        waitFor("the order", () -> server.lastOrderId() != 0);
        server.markPaid(server.lastOrderId());
        // Reopened after payment, the song should join on its own, which the wait for 103 in
        // history confirms.
        SongDetailActivity bought = openSong(home, "Aerobic Beat");
        waitFor("the join", () -> TrainPlanManager.getInstance().isProgramInHistory(103));
        tap(bought.findViewById(R.id.bottom_btn_play));
        // The question may appear only after the join, so it is awaited rather than read at once.
        waitFor("the no-wifi question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(103, next(bought).getIntExtra("keyProgramId", 0));
    }
}

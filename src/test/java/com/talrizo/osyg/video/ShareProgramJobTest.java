/*
 * Opens a song page through SongDetailJobTest.openSong and drives its share sheet. The copy button
 * must put the share link on the clipboard and show a toast. A share button must close the sheet,
 * and the navbar's share entry then opens a new one. The toast count taken before the two share
 * clicks lets the test require exactly two new toasts, the last being the not-installed message.
 */
package com.talrizo.osyg.video;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.song.SongDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Share a program from its page: WeChat chat and Moments through the stand-in, copy the link. */
public class ShareProgramJobTest extends VideoTest {
    @Test
    public void shareProgram() {
        SongDetailActivity song = SongDetailJobTest.openSong(newUserAtHome(), "Evening Stretch");
        tap(song.findViewById(R.id.sharePrograme));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The title text is compared whole, including its leading space.
        assertEquals(" 将训练计划分享给好友", ((TextView) sheet.findViewById(R.id.shareTitle)).getText().toString());
        tap(sheet.findViewById(R.id.copyButton));
        ClipboardManager clipboard = (ClipboardManager) song.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.sharepage.example", clipboard.getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // The count is taken after the copy toast, so only the two share attempts are counted.
        int toasts = ShadowToast.shownToastCount();
        tap(sheet.findViewById(R.id.wechatButton));
        assertFalse(sheet.isShowing());
        // The first sheet closed on the share click, so the feed button is reached through a fresh
        // sheet from the navbar.
        tap(song.findViewById(R.id.navbarShare));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.wechatFeedButton));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }
}

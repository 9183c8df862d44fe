package com.talrizo.osyg.video;

import android.app.Activity;
import android.content.Intent;

import com.talrizo.osyg.module.song.SongDetailActivity;

import org.junit.Test;

public class SongDetailJobTest extends VideoTest {
    @Test
    public void songDetail() {
        Activity splash = NewUser.register(server);
        Intent intent = new Intent(splash, SongDetailActivity.class).putExtra("KEY_I_PROGRAM_ID", 101);
        SongDetailActivity song = NewUser.open(intent);
        settle();
        System.out.println("== " + visibleText(song));
    }
}

/*
 * JUnit checks for core helpers: hashing and e-mail detection, weighted shuffling, version
 * comparison, the UniqueList container, date keys and festival date ranges. Each test builds its
 * inputs in place and needs no device.
 */
package com.talrizo.core;

import com.talrizo.core.data.UniqueList;
import com.talrizo.core.model.AppVersion;
import com.talrizo.core.model.PosterRule;
import com.talrizo.core.util.CollectionUtil;
import com.talrizo.core.util.DateUtil;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Plain rules of the core library that the jobs rest on. */
public class CoreRulesTest {

    @Test
    public void accountsAndPasswordsAreReadAsTheServerExpects() {
        // passwords and codes go out as lower-case MD5 hex; bytes over 0x7f must not sign-extend
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CollectionUtil.md5("abc"));
        // an e-mail address logs in and registers by e-mail, anything else by mobile
        assertTrue(CollectionUtil.isEmail("li.na@mail.example.com"));
        // A bare mobile number is not an e-mail address, and neither is a domain with no dot.
        assertFalse(CollectionUtil.isEmail("13800000000"));
        assertFalse(CollectionUtil.isEmail("li.na@example"));
    }

    @Test
    public void weightedOrderDrawsEachItemOnce() {
        // posters are ordered by weight; a weight-0 poster comes last and only once
        for (int i = 0; i < 20; i++) {
            // Repeated because the order is random; only the position of a is fixed.
            List<String> order = CollectionUtil.weightedShuffle(Arrays.asList("a", "b", "c"), Arrays.asList(0, 2, 1), false);
            assertEquals(3, order.size());
            assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), new HashSet<>(order));
            assertEquals("a", order.get(2));
        }
        List<String> none = CollectionUtil.weightedShuffle(Arrays.asList("a", "b"), Arrays.asList(0, 0), false);
        // When all weights are zero, the input order is kept.
        assertEquals(Arrays.asList("a", "b"), none);
    }

    @Test
    public void versionsCompareByNumberedParts() {
        AppVersion latest = new AppVersion();
        latest.setVersion("1.10.0");
        latest.setMinVersion("1.2");
        // Parts compare as numbers: 10 beats 9, where a text comparison would not.
        assertTrue(AppVersion.needUpgrade(latest, "1.9.9"));
        // A missing part counts as zero, so 1.10 equals 1.10.0.
        assertFalse(AppVersion.needUpgrade(latest, "1.10"));
        // A version below the minimum of 1.2 forces the upgrade; 1.2.0 equals the minimum and does
        // not.
        assertTrue(AppVersion.needForceUpgrade(latest, "1.1.9"));
        assertFalse(AppVersion.needForceUpgrade(latest, "1.2.0"));
        latest.setMinVersion(null);
        // With no minimum set, no version is forced to upgrade.
        assertFalse(AppVersion.needForceUpgrade(latest, "0.1"));
    }

    @Test
    public void uniqueListMovesAnItemInsteadOfRepeatingIt() {
        UniqueList<Integer> recent = new UniqueList<>();
        // The second 1002 is not added again, which leaves [1001, 1002, 101].
        recent.addAll(Arrays.asList(1001, 1002, 101, 1002));
        // Inserting an item that is already present moves it to the given index.
        recent.insertAt(0, 101);
        assertEquals(Arrays.asList(101, 1001, 1002), new ArrayList<>(recent));
        // After the move, index 2 holds 1002, so that is the item removed.
        assertTrue(recent.removeAt(2));
        assertFalse(recent.contains(1002));
        assertEquals(2, recent.size());
        assertEquals(Integer.valueOf(1001), recent.getAt(1));
    }

    @Test
    public void dateKeysReadBackToTheSameKey() {
        long t = DateUtil.COUNT_OFFSET + 40L * 24 * 3600 * 1000 + 5 * 3600 * 1000;
        String day = DateUtil.formatDayMillis(t);
        // Each key is formatted, parsed and formatted again, and must come back unchanged.
        assertEquals(day, DateUtil.formatDay(DateUtil.parseDate(day)));
        String month = DateUtil.formatMonthMillis(t);
        assertEquals(month, DateUtil.formatMonth(DateUtil.parseMonth(month)));
        String week = DateUtil.getWeekNumber(t);
        assertEquals("5", week);
        assertEquals(week, DateUtil.getWeekNumberOf(DateUtil.weekToDate(week)));
        // the training time on the finish screen
        assertEquals("01:02:05", DateUtil.formatClockDuration(3725000));
    }

    @Test
    public void festivalPostersShowThroughTheirLastDayAndAcrossTheNewYear() {
        // The pattern has month and day only, so the range check ignores the year.
        SimpleDateFormat day = new SimpleDateFormat("MM-dd");
        Date today = new Date();
        Date yesterday = new Date(today.getTime() - 24L * 3600 * 1000);
        PosterRule festival = new PosterRule();
        festival.setFestivalStart(day.format(yesterday));
        festival.setFestivalEnd(day.format(today));
        // The end day is included, so a range that ends today still matches.
        assertTrue(PosterRule.isFestivalMatch(festival));
        // an end before the start runs into the next year, so today to yesterday covers today
        festival.setFestivalStart(day.format(today));
        festival.setFestivalEnd(day.format(yesterday));
        assertTrue(PosterRule.isFestivalMatch(festival));
    }
}

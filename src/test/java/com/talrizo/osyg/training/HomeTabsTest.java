/*
 * Home's tabs. TABS and FRAGMENTS are parallel arrays indexed by tab. assertShown checks that the
 * fragment in homeContent belongs to the tab and that only that tab's tabItemSelect is shown.
 * After the clicks, a tabIndex link through UrlRouter starts HomeActivity. That intent is
 * delivered to the same instance via the controller.
 */
package com.talrizo.osyg.training;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.talrizo.osyg.R;
import com.talrizo.osyg.module.UrlRouter;
import com.talrizo.osyg.module.home.HomeActivity;
import com.talrizo.osyg.module.home.HomeMyFragment;
import com.talrizo.osyg.module.home.HomeProgramFragment;
import com.talrizo.osyg.module.home.HomeSongFragment;
import com.talrizo.osyg.module.home.HomeTrainingFragment;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home's tabs: each tab shows its fragment and the selected look; a /home?tabIndex= link selects the tab. */
public class HomeTabsTest extends AppTest {
    private static final int[] TABS = {R.id.tabTraining, R.id.tabProgram, R.id.tabSong, R.id.tabMy};
    private static final Class<?>[] FRAGMENTS = {HomeTrainingFragment.class, HomeProgramFragment.class, HomeSongFragment.class, HomeMyFragment.class};

    @Test
    public void tabsAndTabLinks() {
        ActivityController<HomeActivity> controller = Trainee.home();
        HomeActivity home = controller.get();
        assertShown(home, 0);
        // Visited out of order so every click changes the tab. Ending on 0 makes the link's switch
        // to 2 visible.
        for (int i : new int[]{3, 1, 2, 0}) {
            home.findViewById(TABS[i]).performClick();
            settle();
            assertShown(home, i);
        }

        assertTrue(UrlRouter.handleUrl(home, "osyg://local/home?tabIndex=2"));
        Intent intent = next(home);
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // newIntent hands the intent to the existing activity, so the same home instance is
        // checked.
        controller.newIntent(intent);
        settle();
        assertShown(home, 2);
    }

    private static void assertShown(HomeActivity home, int tab) {
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.homeContent);
        assertEquals(FRAGMENTS[tab], shown.getClass());
        for (int i = 0; i < TABS.length; i++) {
            // Exactly one tab shows its selected mark.
            assertEquals(i == tab, home.findViewById(TABS[i]).findViewById(R.id.tabItemSelect).isShown());
        }
    }
}

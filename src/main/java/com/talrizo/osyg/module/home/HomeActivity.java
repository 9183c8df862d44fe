/*
 * Hosts four tabs and shows one fragment at a time in the homeContent container, and shows or
 * hides a message badge. Each tab view and the fragment at the same position in fragments share
 * one index, 0 through 3. selectTab switches the selected look of the tabs and swaps in that
 * fragment. initPage opens tab 0 and registers for two message notifications; each one re-reads
 * the new-message count on the UI thread. onNewIntent can select a tab from an int extra stored
 * under tabIndexKey.
 */
package com.talrizo.osyg.module.home;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.message.cache.MessageCache;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.Analytics;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.BaseActivityPh;

@BindLayout(R.layout.home)
public final class HomeActivity extends BaseActivityPh implements EventDispatcher.EventListener {

    /**
     * Lets callers read the extra key through getTabIndex without touching the private static
     * field.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Key for the int extra that onNewIntent reads to pick a tab.
     */
    private static String tabIndexKey = "tabIndex";

    @BindView(R.id.tabTraining)
    private View tabTraining;

    public final View getTabTraining() {
        return this.tabTraining;
    }

    public final View getTabProgram() {
        return this.tabProgram;
    }

    public final void setBadgeMy(View v) {
        this.badgeMy = v;
    }

    public final void setTabMy(View v) {
        this.tabMy = v;
    }

    public final void setTabProgram(View v) {
        this.tabProgram = v;
    }

    public final void setTabSong(View v) {
        this.tabSong = v;
    }

    public final void setTabTraining(View v) {
        this.tabTraining = v;
    }

    @BindView(R.id.tabProgram)
    private View tabProgram;

    public final View getTabSong() {
        return this.tabSong;
    }

    @BindView(R.id.tabSong)
    private View tabSong;

    public final View getTabMy() {
        return this.tabMy;
    }

    @BindView(R.id.tabMy)
    private View tabMy;

    public final View getBadgeMy() {
        return this.badgeMy;
    }

    @BindView(R.id.badgeMy)
    private View badgeMy;

    /**
     * Order must match the tabs array built in selectTab, because both use the same index. The
     * instances are created once per activity, so each tab switch reuses the same fragment object.
     */
    private Fragment[] fragments = new Fragment[]{(Fragment) new HomeTrainingFragment(), (Fragment) new HomeProgramFragment(), (Fragment) new HomeSongFragment(), (Fragment) new HomeMyFragment()};

    public final Fragment[] getFragments() {
        return this.fragments;
    }

    public final void setFragments(Fragment[] fragments) {
        this.fragments = fragments;
    }

    /**
     * Shows the badge only when there is at least one new message.
     * Does nothing if the badge view is not bound.
     */
    private final void refreshMessageBadge() {
        View badge = this.badgeMy;
        if (badge != null) {
            // The count comes from the shared MessageCache at call time. For example, 3 unread
            // gives VISIBLE and 0 gives GONE.
            badge.setVisibility(MessageCache.getInstance().getTotalNewCount() > 0 ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    protected void onControllerReady(ModelObservable controller) {
        // Sets the badge once when the controller is ready, before any message notification has
        // arrived.
        this.refreshMessageBadge();
    }

    @Override
    public void onEvent(String notification, Object param) {
        // Both notifications need the same badge refresh. It is posted with
        // MainThread.runOnUiThread because the badge view may only be changed on the UI thread.
        if (Intrinsics.areEqual("NOTIFICATION_MESSAGE_NEW", notification)) {
            MainThread.runOnUiThread((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    HomeActivity.refreshMessageBadgeOf(HomeActivity.this);
                }
            })
            );
        } else if (Intrinsics.areEqual("NOTIFICATION_MESSAGE_READ", notification)) {
            MainThread.runOnUiThread((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    HomeActivity.refreshMessageBadgeOf(HomeActivity.this);
                }
            })
            );
        }
    }

    /**
     * Loops over all four tabs on every call, so the previously selected tab is reset too. For
     * index 2, tabs 0, 1 and 3 show tabItemDefault, tab 2 shows tabItemSelect, and fragments[2]
     * goes into homeContent. An index outside 0..3 selects no tab and leaves the fragment
     * unchanged.
     */
    public final void selectTab(int index) {
        View[] tabs = new View[]{tabTraining, tabProgram, tabSong, tabMy};
        int count = tabs.length;

        View tab;
        for (int i = 0; i < count; ++i) {
            tab = tabs[i];
            boolean select = (i == index);

            View v;
            // Skips a tab view that is not bound, or one with no such child.
            if (tab != null) {
                v = tab.findViewById(R.id.tabItemDefault);
            } else {
                v = null;
            }

            if (v != null) {
                v.setVisibility(select ? View.GONE : View.VISIBLE);
            }

            if (tab != null) {
                v = tab.findViewById(R.id.tabItemSelect);
            } else {
                v = null;
            }

            if (v != null) {
                v.setVisibility(select ? View.VISIBLE : View.GONE);
            }

            if (select) {
                Fragment fragment = this.fragments[i];
                Fragment hcFF = this.getSupportFragmentManager().findFragmentById(R.id.homeContent);
                // Replaces only when a different fragment is showing, so tapping the current tab
                // again does not recreate it.
                if (!Intrinsics.areEqual(fragment, hcFF)) {
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // state has been saved, for example when called from onNewIntent. The change
                    // may then be lost if that state is restored.
                    this.getSupportFragmentManager().beginTransaction().replace(R.id.homeContent, fragment).commitAllowingStateLoss();
                }
            }
        }

    }

    @Override
    protected void initPage(Bundle args) {
        // Tab 0 is shown first so the content area is never empty. After that the notifications
        // are registered, and then reloadController runs.
        this.selectTab(0);
        EventDispatcher.getInstance().register((EventDispatcher.EventListener) this, "NOTIFICATION_MESSAGE_NEW");
        EventDispatcher.getInstance().register((EventDispatcher.EventListener) this, "NOTIFICATION_MESSAGE_READ");
        this.reloadController();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 is kept when the intent is null or the extra is absent, and the range check below
        // then ignores it.
        int index = -1;
        if (intent != null) {
            index = intent.getIntExtra(tabIndexKey, -1);
        }

        // Only indexes 0, 1 and 2 are accepted here. Any other value leaves the current tab as it
        // is.
        if (index >= 0 && index < 3) {
            this.selectTab(index);
        }

    }

    /**
     * The four click handlers differ only in the tab index and the analytics event name.
     */
    @BindClick(R.id.tabTraining)
    public final void onTab0Clicked(View view) {
        this.selectTab(0);
        Analytics.logEvent("click_training_tab");
    }

    @BindClick(R.id.tabProgram)
    public final void onTab1Clicked(View view) {
        this.selectTab(1);
        Analytics.logEvent("click_program_tab");
    }

    @BindClick(R.id.tabSong)
    public final void onTab2Clicked(View view) {
        this.selectTab(2);
        Analytics.logEvent("click_song_tab");
    }

    @BindClick(R.id.tabMy)
    public final void onTab3Clicked(View view) {
        this.selectTab(3);
        Analytics.logEvent("click_my_tab");
    }

    /**
     * Static bridge that the anonymous runnables in onEvent use to reach the private
     * refreshMessageBadge.
     */
    public static final void refreshMessageBadgeOf(HomeActivity activity) {
        activity.refreshMessageBadge();
    }

    /**
     * Backs Companion.getTabIndex.
     */
    public static final /* synthetic */ String getTabIndexKey() {
        return tabIndexKey;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTabIndex() {
            return HomeActivity.getTabIndexKey();
        }
    }
}

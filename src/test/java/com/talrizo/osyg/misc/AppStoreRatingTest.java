/*
 * Taps two rating links on a web page. The first must hand a market details link for the app's own
 * package straight to the system; the second must show a chooser of installed stores. install
 * registers a package and a resolve entry for the market VIEW intent in Robolectric's package
 * manager, so a query for that intent finds the two store packages. Picking the second row must
 * target that store's package.
 */
package com.talrizo.osyg.misc;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.talrizo.osyg.module.webview.WebViewActivity;
import com.talrizo.osyg.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Rating: /appstore opens the app's page in the market, /appstoreSelect lets the user pick one of the installed stores. */
public class AppStoreRatingTest extends AppTest {
    @Test
    public void ratingLinksOpenTheMarketOrTheChosenStore() {
        WebViewActivity page = WebPages.open("http://127.0.0.1:" + server.getPort() + "/client/about.html");
        Uri market = Uri.parse("market://details?id=" + page.getPackageName());

        WebPages.tap(page, "osyg://local/appstore");
        // No store is installed at this point, and the link is still started as a plain VIEW
        // intent.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(market, opened.getData());

        install("com.example.storea", "Store A", market);
        install("com.example.storeb", "Store B", market);
        WebPages.tap(page, "osyg://local/appstoreSelect");
        // The list may be shown later, so the test waits for a showing dialog rather than reading
        // it at once.
        waitFor("the list of stores", () -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        AlertDialog stores = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Two rows, one per installed store, in install order; row 1 below is Store B.
        assertEquals(2, stores.getListView().getAdapter().getCount());
        shadowOf(stores).clickOnItem(1);
        opened = shadowOf(page).getNextStartedActivity();
        assertEquals(market, opened.getData());
        // The package set on the intent pins it to the chosen store instead of letting the system
        // pick.
        assertEquals("com.example.storeb", opened.getPackage());
    }

    /** A store app on the device that opens market links. */
    private static void install(String packageName, String label, Uri market) {
        ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        // Installing the package alone does not make it answer intents; the resolve entry below
        // does that.
        pm.installPackage(info);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = packageName;
        store.activityInfo.name = packageName + ".Details";
        store.activityInfo.applicationInfo = app;
        // Matched against this exact intent, action VIEW with the same market uri, so only that
        // link resolves to the store.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
    }
}

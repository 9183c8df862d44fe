/*
 * Helpers for the purchase tests. They register a new user through the app's own sign-up calls,
 * open the membership page once its offers are shown, and tap a view while catching the activity
 * it starts. They also find a TextView by its label anywhere in a window and read the
 * pending-order file.
 */
package com.talrizo.osyg.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.util.FileStore;
import com.talrizo.osyg.R;
import com.talrizo.osyg.module.pay.PayActivity;
import com.talrizo.osyg.testing.AppTest;

import org.robolectric.RuntimeEnvironment;

import static com.talrizo.osyg.testing.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** A new user, registered through the app's own sign-up calls, and the purchase screens it opens. */
final class Buyer {
    private Buyer() {
    }

    /** Registers a fresh mobile number through the app's own sign-up calls (send code, register). */
    static void register() {
        AppTest.signUp(AppTest.newMobile());
        // settle() lets the sign-up requests and their callbacks finish before the caller goes on.
        AppTest.settle();
    }

    /** The membership page as AppNavigator.openPay opens it, once its three offers are shown. */
    static PayActivity openPay() {
        PayActivity pay = AppTest.open(new Intent(RuntimeEnvironment.getApplication(), PayActivity.class));
        // buyItem2 is the third of the offers; once it is visible the page's offers are taken as
        // loaded.
        waitFor("membership offers", () -> pay.findViewById(R.id.buyItem2).getVisibility() == View.VISIBLE);
        return pay;
    }

    /** Taps the view; returns the screen its activity starts. */
    static Intent next(View view) {
        view.performClick();
        Context context = view.getContext();
        // A view's context may be a ContextWrapper around the activity, so it is unwrapped until
        // the Activity is reached.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return shadowOf((Activity) context).getNextStartedActivity();
    }

    static View button(Activity activity, String label) {
        return find(activity.getWindow().getDecorView(), TextView.class, label);
    }

    private static <T extends View> T find(View view, Class<T> type, String label) {
        // Depth-first, checking a view before its children; the first match wins, and a null label
        // matches any view of the type. The cast to TextView assumes the type is a TextView.
        if (type.isInstance(view) && (label == null || label.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The orders awaiting verification as PurchaseOrderCache saved them (null: none). */
    static String pendingOrders() {
        // Stays null until the pending-order file has been written.
        return FileStore.readText(RuntimeEnvironment.getApplication(), "KEY_FILE_PURCHASE_CACHE");
    }
}

/*
 * Static UI helpers. Toast and list-dialog calls post their work through MainThread, so any thread
 * may call them. Popup, keyboard and scroll helpers act at once and expect the UI thread. The
 * latest list dialog is remembered weakly in lastDialog.
 */
package com.talrizo.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.Toast;

import com.talrizo.core.app.App;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.thread.MainThread;

import java.lang.ref.WeakReference;

/**
 * Toasts, error messages, list dialogs, keyboard and size helpers. Everything that touches views
 * runs on the UI thread; failures are logged or swallowed.
 */
public class UiUtil {

    /**
     * The dialog shown last, held weakly so a closed dialog can be collected.
     */
    protected static WeakReference<Dialog> lastDialog;

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 1 dp at density
        // 2.625 gives 3.125, so 3 px.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        // Gives the same result as dp2px.
        return dp2px(context, dp);
    }

    /**
     * Mixes each ARGB channel: ratio 0 gives from, ratio 1 gives to.
     */
    public static int blendColor(int from, int to, float ratio) {
        // There is no clamping; a ratio of 0.5 between opaque black and opaque white gives alpha
        // 255 and channels of 127, since 127.5 is truncated.
        float r = 1 - ratio;
        return Color.argb((int) (Color.alpha(from) * r + Color.alpha(to) * ratio),
                (int) (Color.red(from) * r + Color.red(to) * ratio),
                (int) (Color.green(from) * r + Color.green(to) * ratio),
                (int) (Color.blue(from) * r + Color.blue(to) * ratio));
    }

    public static void logError(String tag, Throwable e) {
        // The message is the result of e's toString, or "null" when e is null.
        Log.e(tag, String.valueOf(e), e);
    }

    /**
     * A null context falls back to the application context.
     */
    public static void showToast(final Context context, final String text) {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fallback is resolved on the UI thread, when the toast is made.
                Context c = context != null ? context : App.currentApp().getApplicationContext();
                Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastResource(Context context, int resId) {
        // The string is looked up on the calling thread before the toast is posted.
        Context c = context != null ? context : App.currentApp().getApplicationContext();
        showToast(c, c.getString(resId));
    }

    /**
     * Shows the result's message, or a network error when there is no result or no message.
     */
    public static void showError(Context context, BaseResult result) {
        String message = result != null ? result.getMessage() : null;
        // A blank message counts as missing, so whitespace never shows as an empty toast.
        showToast(context, message != null && message.trim().length() > 0 ? message : "网络错误");
    }

    public static void showListDialog(final Context context, final String[] items, final DialogInterface.OnClickListener listener) {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new AlertDialog.Builder(context).setItems(items, listener).create();
                dialog.show();
                // Each dialog shown replaces the previous reference; nothing here closes the older
                // dialog.
                lastDialog = new WeakReference<Dialog>(dialog);
            }
        });
    }

    /**
     * Item ids follow the order of the titles.
     */
    public static void showPopupMenu(View anchor, String[] items, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < items.length; i++) {
            // Uses group 0, with item id and order both set to the index, so the listener reads
            // the chosen index from getItemId().
            menu.getMenu().add(0, i, i, items[i]);
        }
        menu.setOnMenuItemClickListener(listener);
        menu.show();
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        // When an activity is given, it is the context used for the input service.
        Context c = activity != null ? activity : editText.getContext();
        // Focus comes first so that the soft input attaches to this field.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // When no view has focus, the decor view still gives the window token needed to hide the
        // keyboard.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Scrolls the first shown list or scroll view in the tree (depth first) back to its top.
     */
    public static boolean scrollToTop(View view) {
        // A view not shown on screen is skipped together with its whole subtree.
        if (view == null || !view.isShown()) {
            return false;
        }
        if (view instanceof AbsListView) {
            ((AbsListView) view).setSelection(0);
            return true;
        }
        // The overscroll ScrollView in this library extends this class, so it is matched here too.
        if (view instanceof ScrollView) {
            ((ScrollView) view).smoothScrollTo(0, 0);
            return true;
        }
        if (view instanceof android.support.v7.widget.RecyclerView) {
            ((android.support.v7.widget.RecyclerView) view).scrollToPosition(0);
            return true;
        }
        // Children are searched in order, and the search stops at the first view that scrolled.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrollToTop(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}

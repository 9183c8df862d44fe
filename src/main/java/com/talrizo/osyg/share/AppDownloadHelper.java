/*
 * Decides how an advertisement's landing URL is handled: APK links ask the user to confirm a
 * download, other links are offered to UrlRouter, and anything left over goes back to the caller
 * through the callback.
 */
package com.talrizo.osyg.share;

import android.content.Context;
import android.content.DialogInterface;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.cache.advert.AdManager;
import com.talrizo.core.model.Advertisement;
import com.talrizo.core.module.AppActions;
import com.talrizo.core.util.AppUtil;
import com.talrizo.osyg.dialog.DialogHelper;
import com.talrizo.osyg.module.UrlRouter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppDownloadHelper {
    private static final Map<String, Advertisement> appsByName = new ConcurrentHashMap<String, Advertisement>();
    private static final Map<Long, Advertisement> appsById = new ConcurrentHashMap<Long, Advertisement>();

    /**
     * Opens the landing URL through AppActions.openUri; adv must not be null.
     */
    public static void openLandingUrl(Context c, Advertisement adv) {
        AppActions.openUri(c, adv.getLandingUrl());
    }

    /**
     * A null ad or empty URL returns without calling the callback. Otherwise the callback runs
     * only when the user cancels the download or no handler takes the URL, and never after a
     * confirmed download or a URL handled by UrlRouter.
     */
    public static void confirmDownload(final BaseActivity activity, final Advertisement ad, final Consumer<Void> callback) {
        if (ad == null) {
            return;
        }
        if (ad.getLandingUrl() == null || ad.getLandingUrl().length() <= 0) {
            return;
        }

        if (AppUtil.isApkUrl(ad.getLandingUrl())) {
            DialogHelper.showConfirmDialog(activity, "确定要下载此应用?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If opening the URL throws, the toast and the download tracking are skipped
                    // and nothing is reported.
                    try {
                        openLandingUrl(activity, ad);
                        DialogHelper.showToast(activity, "已加入下载队列");
                        AdManager.getInstance().trackDownloadAll(ad);
                    } catch (Exception e) {
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.accept(null);
                    }
                }
            });
        } else if (UrlRouter.handleUrl(activity, ad.getLandingUrl())) {
            return;
        } else {
            if (callback != null) {
                callback.accept(null);
            }
        }
    }


}

/*
 * Bundles the app's static actions: it builds and launches system intents for sharing, picking
 * images, the camera, SMS, the browser and the app store, runs a crop step through
 * CropPhotoActivity, and wipes local data on logout. The image flows first flush the CacheManager,
 * then launch an intent whose result returns to the caller's onActivityResult under the request
 * code the caller chose. Data wiping is layered. clearDirectory deletes files recursively but
 * spares .so files and shared preferences. clearAllCaches wipes app directories and resets
 * in-memory singletons, clearAllData removes named store files and external folders, and logout
 * runs both between two dispatched events.
 */
package com.talrizo.core.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.talrizo.core.AppResources;
import com.talrizo.core.app.App;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.StoneCache;
import com.talrizo.core.coupon.CouponManager;
import com.talrizo.core.feed.cache.FeedCache;
import com.talrizo.core.b.socialcache.FollowCache;
import com.talrizo.core.cache.group.GroupTopicCache;
import com.talrizo.core.cache.info.InfoCache;
import com.talrizo.core.cache.lastid.LastIdCache;
import com.talrizo.core.message.cache.MessageCache;
import com.talrizo.core.cache.purchase.PurchaseCache;
import com.talrizo.core.schedule.SyllabusManager;
import com.talrizo.core.movement.TrainingManager;
import com.talrizo.core.b.train.TrainPlanManager;
import com.talrizo.core.b.trainingcache.TrainingCache;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.network.request.CacheManager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.NetworkUtil;
import com.talrizo.core.util.TaskRunner;
import com.talrizo.core.util.UiUtil;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Every member is static, and appActive is the only state. Several launchers wrap their work in
 * try/catch, so when no app handles an intent the call silently does nothing.
 */
public class AppActions {

    /**
     * Builds an ACTION_SEND intent. The target component is set only when both the package and
     * class names are non-null; otherwise the intent stays implicit.
     */
    public static Intent createShareIntent(final String packageName, final String className, final String subject, final String text, final String imageUri) {

        final Intent share = new Intent(Intent.ACTION_SEND);
        if (packageName != null && className != null) {
            share.setClassName(packageName, className);
        }
        // A null or blank image path falls to the text/plain branch. A non-blank path to a file
        // that does not exist sets neither a MIME type nor a stream.
        if (imageUri != null && imageUri.trim().length() != 0) {

            File imageFile = new File(imageUri);
            if(imageFile.exists()) {
                share.setType("image/*");
                if (Build.VERSION.SDK_INT < 24) {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                } else {
                    Uri photoUri = null;
                    photoUri = FileStore.getProviderUri(App.currentApp().getApplicationContext(), imageFile);
                    share.putExtra(Intent.EXTRA_STREAM, photoUri);
                }
            }
        } else {
            share.setType("text/plain");

        }
        // Subject and text are added only when non-blank; for example, a subject of "  " is
        // skipped.
        if (subject != null && subject.trim().length() > 0) {
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null && text.trim().length() > 0) {
            share.putExtra(Intent.EXTRA_TEXT, text);
        }
        // setFlags replaces any earlier flags. The read grant lets the receiving app open the
        // provider Uri attached above.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return share;
    }

    /**
     * Flushes the CacheManager, then asks a picker for an image from the internal media store; the
     * chosen Uri arrives in the activity's onActivityResult under requestCode. Any exception, such
     * as no app handling ACTION_PICK, is swallowed, and nothing is launched.
     */
    public static void pickImageFromGallery(Activity sourceActivity, int requestCode) {
        clearMediaCache(App.currentApp().getApplicationContext());

        try {
            Uri uri = Uri.parse("content://media/internal/images/media");

            Intent intent = new Intent(
                    Intent.ACTION_PICK
            );
            intent.setDataAndType(uri, "image/*");
            sourceActivity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Written only by onAppDeactive here, which sets it to false.
     */
    public static boolean appActive = false;

    @Deprecated
    public static void onAppActive(Context context) {
    }

    @Deprecated
    public static void onAppDeactive(Context context) {
        appActive = false;
    }

    /**
     * Closes activities through App.finishActivities first, then relaunches the package by its own
     * name through AppUtil.
     */
    public static void restartApp(Context context) {
        App.currentApp().finishActivities();
        AppUtil.startApp(context, context.getPackageName());
    }

    public static final void openUri(Context context, String uri) {
        try {
            Intent browserIntent = new Intent("android.intent.action.VIEW");
            if (context instanceof Application) {
                // Application需要flag
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            browserIntent.setData(Uri.parse(uri));
            // Any Throwable, such as when no activity handles the Uri, is swallowed.
            context.startActivity(browserIntent);
        } catch (Throwable th) {
        }
    }

    /**
     * Same flow as the Activity overload, but it is started from the Fragment, so the result goes
     * to the Fragment's onActivityResult.
     */
    public static void pickImageFromGallery(Fragment pageHost, int requestCode) {
        clearMediaCache(App.currentApp().getApplicationContext());

        try {
            Uri uri = Uri.parse("content://media/internal/images/media");

            Intent intent = new Intent(
                    Intent.ACTION_PICK
            );
            intent.setDataAndType(uri, "image/*");
            pageHost.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Launches the in-app CropPhotoActivity, which reads the intent data as the source and the
     * "output" extra (MediaStore.EXTRA_OUTPUT) as the file to write the cropped PNG to. Without
     * mounted external storage it shows a toast and returns before launching anything.
     */
    public static void startCrop(PageHost pageHost, int requestCode, Uri uri, Uri cropSaveUri, int aspectX, int aspectY, int outputX, int outputY) {
        if (!NetworkUtil.isExternalStorageMounted()) {
            UiUtil.showToastResource(pageHost.getContext(), AppResources.StringRes.sdcard_not_exist);
            return;
        }
        clearMediaCache(App.currentApp().getApplicationContext());
        try {
            Uri photoUri = uri;
            // From Android N on, the source file Uri is converted to a provider Uri. cropSaveUri
            // is passed as given, and the crop activity writes to its path directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileStore.getProviderUriFromUri(pageHost.getContext(), uri);
            }
            Intent intent = new Intent(pageHost.getContext(), CropPhotoActivity.class);
            intent.setDataAndType(photoUri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("aspectX", 640);
            intent.putExtra("aspectY", 640);
            intent.putExtra("outputX", 640);
            intent.putExtra("outputY", 640);
            intent.putExtra("output", cropSaveUri);
            intent.addCategory("android.intent.category.ALTERNATIVE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pageHost.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the system camera, which writes its photo to outputUri; the caller reads the photo
     * back from that same Uri when the result arrives. Without mounted external storage it shows a
     * toast and stops.
     */
    public static void startCamera(PageHost pageHost, int requestCode, boolean frontCamera, Uri outputUri) {
        if (!NetworkUtil.isExternalStorageMounted()) {
            UiUtil.showToastResource(pageHost.getContext(), AppResources.StringRes.sdcard_not_exist);
            return;
        }
        clearMediaCache(App.currentApp().getApplicationContext());
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Before N the raw file Uri goes to the camera app. From N on it must be a provider
            // Uri, which the read grant below covers.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileStore.getProviderUriFromUri(pageHost.getContext(), outputUri));
            }
            if (frontCamera) {
                // This is not a platform-defined extra, so a camera app may ignore the front-lens
                // request.
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pageHost.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * The SMS intent is built inside a Runnable handed to TaskRunner.requestSendSms, so the
     * compose screen opens only when that helper runs it. The number is appended after "smsto:"
     * exactly as given.
     */
    public static void sendSms(final PageHost pageHost, final String num, final String text) {
        TaskRunner.requestSendSms(pageHost, new Runnable() {
            public void run() {
                Intent share = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + num));
                share.putExtra("sms_body",  text);
                pageHost.startActivity(share);
            }
        }, null);
    }

    /**
     * Shows a toast when Environment.isExternalStorageEmulated returns false. Otherwise it builds
     * the share intent inside a Runnable passed to TaskRunner.requestStoragePermission, which
     * decides when it runs.
     */
    public static void shareContent(final PageHost pageHost, final String packageName, final String className, final String subject, final String text, final String imagePath) {
        if (!Environment.isExternalStorageEmulated()) {
            UiUtil.showToast(pageHost.getContext(), "未安装SD卡");
        } else {
            TaskRunner.requestStoragePermission(pageHost, new Runnable() {
                public void run() {

                    Intent intent = createShareIntent(packageName, className, subject, text, imagePath);
                    pageHost.startActivity(intent);
                }
            }, null);
        }
    }

    // ------------------------------------------------- clear data

    public static void clearDirectory(File file) {
        // Deletes every file under the given path recursively but leaves directories in place,
        // since only non-directories reach delete(). A null argument, or a directory whose listing
        // comes back null, does nothing.
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            // Returning false keeps an entry; that happens for names ending in .so and for every
            // entry whose parent path contains a shared_prefs segment. For example, dir
            // /data/x/shared_prefs with name a.xml gives "/data/x/shared_prefs/", which contains
            // "/shared_prefs/", so a.xml is kept. The shared_prefs folder itself is still visited,
            // but all its children are filtered out.
            File[] fl = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename != null && (
                            // 写在每个客户的libs里面的.so文件不应该被删除
                            filename.endsWith(".so") ||

                                    // SharedPreferences 不能被删除
                                    (dir.getPath() + "/").contains("/shared_prefs/")
                    )) {
                        return false;
                    }
                    return true;
                }
            });
            if (fl != null) {
                for (File f : fl) {
                    clearDirectory(f);
                }
            }
        } else {
            try {
                // A failed delete just returns false. The catch only covers thrown exceptions such
                // as SecurityException.
                file.delete();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Wipes the parents of the internal and external cache directories, which are the app's own
     * data roots, plus FileStore's files directory. It then resets each in-memory singleton.
     */
    public static void clearAllCaches(Context context) {
        try {
            if (context.getCacheDir() != null) {
                clearDirectory(context.getCacheDir().getParentFile());
            }

            if (context.getExternalCacheDir() != null) {
                clearDirectory(context.getExternalCacheDir().getParentFile());
            }
            clearDirectory(FileStore.getFilesDirOrFallback(context));
        } catch (Exception ignore) {
        }
        // These resets sit outside the try block, so in-memory state is dropped even when a file
        // step threw.
        SimpleCache.getInstance().clear();
        UserManager.getInstance().reset();
        TrainPlanManager.getInstance().reset();
        InfoCache.getInstance().reset();
        FeedCache.getInstance().reset();
        MessageCache.getInstance().reset();
        GroupTopicCache.getInstance().reset();
        PurchaseCache.getInstance().reset();
        FollowCache.getInstance().clearLists();

        CouponManager.getInstance().reset();
        SyllabusManager.getInstance().reset();
        LastIdCache.getInstance().reset();
        TrainingManager.getInstance().reset();
        TrainingCache.getInstance().reset();
    }

    /**
     * Order matters here. Listeners get NOTIFICATION_LOGOUT_PRECHECK while data still exists, then
     * caches and data are wiped, and the user is reset and saved. NOTIFICATION_LOGOUT goes out
     * only after all of that.
     */
    public static void logout(Context context) {
        EventDispatcher.getInstance().dispatch("NOTIFICATION_LOGOUT_PRECHECK", null);
        clearAllCaches(context);
        clearAllData(context);
        UserManager.getInstance().resetUser();
        UserManager.getInstance().saveCurrentUser(context);
        EventDispatcher.getInstance().dispatch("NOTIFICATION_LOGOUT", null);
    }

    /**
     * Opens the store listing for this app's own package id. NEW_TASK lets a non-activity context
     * start it, and the exception when no market handler exists is swallowed.
     */
    public static void openMarket(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
        }
    }

    public static void clearMediaCache(Context context) {
        // Only flushes the shared CacheManager; the context argument is not used.
        CacheManager.getInstance().flush();
    }

    public static void clearAllData(Context context) {

        // Everything below uses the application context, whatever context the caller passed.
        context = context.getApplicationContext();

        clearDirectory(context.getCacheDir());
        clearDirectory(context.getExternalCacheDir());

        clearMediaCache(context);

        // These are fixed folders under the shared external storage root, outside the app-specific
        // directories cleared above.
        clearDirectory(new File(Environment.getExternalStorageDirectory(),
                "TalriZo/storage"));
        clearDirectory(new File(Environment.getExternalStorageDirectory(),
                "TalriZo/webCache"));
        clearDirectory(new File(Environment.getExternalStorageDirectory(),
                "TalriZo/download"));
        clearDirectory(new File(Environment.getExternalStorageDirectory(),
                "TalriZo/cache"));

        // Deletes persisted store files named by FileStore keys, grouped by feature: feed and
        // info, groups and topics, contacts, follows, two sets of message lists, rewards,
        // movements, syllabus, trains and medals.
        FileStore.removeFiles(context,
                "KEY_FILE_VIDEOS_3",
                "KEY_FILE_INFO_FAVS_2",
                "KEY_FILE_INFO_FAVS_ADDED",
                "KEY_FILE_INFO_FAVS_REMOVED",
                "KEY_FILE_PRAISE_INFO",
                "KEY_FILE_INFOS",
                "KEY_FILE_RECOMMENDS2",
                "KEY_FILE_ENCOURAGE",
                "KEY_FILE_RECOMMEND_USERS",
                "KEY_FILE_INFO_FEED",
                "KEY_FILE_INFO_HOT_KEYS",
                "KEY_FILE_FEED",
                "KEY_FILE_FEED_CONTENT_TITLE",
                "KEY_FILE_FEED_HOT_KEYS",
                "KEY_FILE_FEED_TAG_USER",
                "KEY_FILE_FEED_HOT_KEYS",

                "KEY_FILE_GROUP_USER_JOIN",
                "KEY_FILE_GROUPS",
                "KEY_FILE_GROUPS_HOT",
                "KEY_FILE_GROUP_USERS",
                "KEY_FILE_GROUP_TOPIC_CACHE",
                "KEY_FILE_TOPIC_HOT",

                "KEY_FILE_ALL_PARTAKE_TOPICS",
                "KEY_FILE_TIPS_TOPICS"
        );

        FileStore.removeFiles(context, "KEY_FILE_NEW_CONTACT_USERS");

        FileStore.removeFiles(context, "KEY_FILE_ALL_CONTACT_USERS");

        FileStore.removeFiles(context, "KEY_FILE_FOLLOWS");

        FileStore.removeFiles(context,
                "KEY_FILE_MESSAGE_ALL",
                "KEY_FILE_MESSAGE_AT_AND_COMMENT",
                "KEY_FILE_MESSAGE_AT_AND_COMMENT_NEW",
                "KEY_FILE_MESSAGE_PRAISE_AND_THANK",
                "KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW",
                "KEY_FILE_MESSAGE_NOTIFICATION",
                "KEY_FILE_MESSAGE_NOTIFICATION_NEW");

        FileStore.removeFiles(context,
                "KEY_FILE_MESSAGE_ALL2",
                "KEY_FILE_MESSAGE_AT2",
                "KEY_FILE_MESSAGE_AT_NEW2",
                "KEY_FILE_MESSAGE_PRAISE_AND_THANK2",
                "KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW2",
                "KEY_FILE_MESSAGE_SYSTEM2",
                "KEY_FILE_MESSAGE_SYSTEM_NEW2"
        );

        FileStore.removeFiles(context, "KEY_FILE_REWARD_ITEMS");

        FileStore.removeFiles(context, "KEY_FILE_MOVEMENTS_RECOMMEND_TRAINS");

        FileStore.removeFiles(context, "KEY_FILE_DOWNLOAD_INFO_IMAGE");


        //Syllabus
        FileStore.removeFiles(context, "KEY_FILE_SYLLABUS_TEMPLATES_ALL_IDS");
        FileStore.removeFiles(context, "KEY_FILE_SYLLABUS_TEMPLATES_NEW_IDS");
        FileStore.removeFiles(context, "KEY_FILE_TRAIN_RECOMMEND_NEW_IDS");

        // trains
        FileStore.removeFiles(context, "KEY_FILE_HIDDEN_RECOMMENDS_MAIN");
        FileStore.removeFiles(context, "KEY_FILE_HIDDEN_RECOMMENDS_TRAIN");

        FileStore.removeFiles(context, "KEY_FILE_ALL_MEDAlS");
        FileStore.removeFiles(context, "KEY_FILE_MY_MEDAlS");


        // Trim and close are the last CacheManager calls here, coming after the flush made earlier
        // in this method.
        CacheManager.getInstance().trim();
        CacheManager.getInstance().close();

        VideoManager.getInstance().reset();

        // 缓存
        InfoCache.getInstance().reset();
        FeedCache.getInstance().reset();
        GroupTopicCache.getInstance().reset();
        // Only the new-message ids are cleared here; the full MessageCache reset happens in
        // clearAllCaches.
        MessageCache.getInstance().clearNewIds();
        // StoneCache is saved rather than reset, so its current state is written back after the
        // wipe.
        StoneCache.getInstance().save();
    }

}

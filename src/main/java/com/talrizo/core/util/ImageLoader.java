/*
 * Image helpers built on one shared Picasso instance. Ids become urls on the configured host, and
 * the local cache is checked before any download. Bitmaps can be fetched blocking, on a pool
 * thread, or straight into the gallery. The first use sets Picasso up with a memory cache that
 * this class keeps, so clearImageMemory can empty it later.
 */
package com.talrizo.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.talrizo.core.app.App;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.thread.BackgroundExecutor;

import java.io.File;
import java.util.UUID;

/**
 * Image ids and urls, and Picasso loads outside views. An image id is a path on the image host
 * ("bucket/name"). Images made on this device (avatars, shared pictures) live in the user bucket
 * and are kept in ImageCache under their file name, which is also the cache key of any id.
 */
public final class ImageLoader {

    private static final String USER_BUCKET = "user";

    /**
     * Set before the install is tried, so a failed or refused install is never tried again; it
     * stays false only while no context has been given.
     */
    private static boolean picassoInstalled;
    /**
     * Null when Picasso already had a singleton; clearImageMemory then clears nothing.
     */
    private static LruCache memoryCache;

    static {
        // Views ask for their url here before they call Picasso, so the shared instance is set up
        // with a memory cache that clearImageMemory can reach.
        try {
            // If the application can't be reached yet, the error is swallowed and the flag stays
            // false, so the first call that has a context does the install.
            picasso(App.currentApp().getApplicationContext());
        } catch (Throwable t) {
        }
    }

    private static synchronized Picasso picasso(Context context) {
        if (!picassoInstalled && context != null) {
            picassoInstalled = true;
            Context app = context.getApplicationContext();
            LruCache cache = new LruCache(app);
            try {
                // setSingletonInstance throws IllegalStateException when a singleton already
                // exists, so memoryCache is kept only when this cache became Picasso's.
                Picasso.setSingletonInstance(new Picasso.Builder(app).memoryCache(cache).build());
                memoryCache = cache;
            } catch (IllegalStateException e) {
                // Picasso was set up before; its own memory cache stays out of reach.
            }
        }
        return Picasso.with(context);
    }

    /**
     * Builds an id in the user bucket: "a.jpg" gives "user/a.jpg".
     */
    public static String userImagePath(String fileName) {
        return USER_BUCKET + "/" + fileName;
    }

    /**
     * A random UUID keeps the names of images made on this device from clashing.
     */
    public static String newImageFileName() {
        return UUID.randomUUID().toString() + ".jpg";
    }

    /**
     * The last path segment: the file name under which ImageCache keeps the image.
     */
    public static String stripBucketPrefix(String path) {
        if (path == null) {
            return null;
        }
        // With no slash, lastIndexOf gives -1 and the whole string comes back; "user/a.jpg" gives
        // "a.jpg".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * False for an empty value or an absolute url from elsewhere, which are not on the image host.
     */
    public static boolean isStoredImage(String image) {
        return image != null && image.trim().length() > 0 && !image.contains("://");
    }

    /**
     * True when every user image in the comma-separated list has its file in the local cache.
     */
    public static boolean isAllImagesCached(Context context, String images) {
        if (images == null) {
            return true;
        }
        // An empty string gives one empty piece, which is not a user image and so counts as
        // cached; ids outside the user bucket are never checked.
        for (String image : images.split(",")) {
            image = image.trim();
            if (image.startsWith(USER_BUCKET + "/") && !ImageCache.hasMedia(context, stripBucketPrefix(image))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Urls and local paths pass unchanged; an id becomes a url on the image host, with the size
     * as a query when one is given.
     */
    public static String toImageUrl(String image, String size) {
        if (image == null || image.length() == 0 || image.contains("://") || image.startsWith("/")) {
            return image;
        }
        String host = ConfigManager.getInstance().getImageHost();
        String url = (host.contains("://") ? host : "http://" + host) + "/" + image;
        return size != null && size.length() > 0 ? url + "?size=" + size : url;
    }

    /**
     * Blocking, so never on the main thread. A locally cached copy wins; null on failure.
     */
    public static Bitmap getBitmap(Context context, String image) {
        // The cache key is the file name, so an id and a full url that end in the same name find
        // the same local copy.
        Bitmap local = ImageCache.loadBitmap(context, stripBucketPrefix(image));
        if (local != null) {
            return local;
        }
        // An empty size asks for the image with no size query.
        String url = toImageUrl(image, "");
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            Picasso p = picasso(context);
            // Absolute local paths load as files; get() runs the request on the calling thread.
            return (url.startsWith("/") ? p.load(new File(url)) : p.load(url)).get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The callback runs on a pool thread, with null when the image did not load.
     */
    public static void loadBitmap(final Context context, final String image, final Consumer<Bitmap> callback) {
        BackgroundExecutor.runOnPool(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBitmap(context, image);
                if (callback != null) {
                    callback.accept(bitmap);
                }
            }
        });
    }

    /**
     * Adds the bitmap to the device's picture gallery.
     */
    public static boolean saveBitmapToGallery(Bitmap bitmap) {
        try {
            // insertImage returns null when the gallery rejects the image, which becomes false;
            // the title is a fresh random file name.
            return MediaStore.Images.Media.insertImage(App.currentApp().getApplicationContext().getContentResolver(),
                    bitmap, newImageFileName(), null) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Saves the image to the gallery once storage may be written, and tells the user how it went.
     */
    public static void downloadImage(final PageHost host, final String image) {
        TaskRunner.requestStoragePermission(host, new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.runOnPool(new Runnable() {
                    @Override
                    public void run() {
                        // getBitmap blocks, so this runs on the pool thread; showToast posts to
                        // the UI thread, so the result can be reported from here.
                        Bitmap bitmap = getBitmap(host.getApplicationContext(), image);
                        boolean saved = bitmap != null && saveBitmapToGallery(bitmap);
                        UiUtil.showToast(host.getContext(), saved ? "保存成功" : "保存失败");
                    }
                });
            }
        }, null);
    }

    public static void clearImageMemory(Context context) {
        // Installing first makes sure memoryCache is set whenever this class can still own
        // Picasso's cache.
        picasso(context);
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }
}

/*
 * Groups the DownloadItems that make up one download, together with an extra string and a
 * Wi-Fi-only flag that starts out true. A task's identity is the sorted, joined list of its item
 * URLs, so equals and hashCode ignore item order and local paths. Static helpers total progress
 * across items, test completion by file existence and match tasks against one or several URLs.
 */
package com.talrizo.core.service.download;

import android.util.Log;

import com.talrizo.core.data.UniqueList;
import com.talrizo.core.model.BaseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadTask extends BaseModel {
    private String extra;

    private boolean onlyWifi = true;

    private UniqueList<DownloadItem> items = new UniqueList();

    /**
     * Returns the first item whose URL equals the given one, or null when none does.
     */
    public static final DownloadItem getItem(DownloadTask downloadTask, String url) {
        for (DownloadItem item : downloadTask.getItems()) {
            if (item.getUrl().equals(url)) return item;
        }
        return null;
    }

    /**
     * Returns {bytes done, bytes total}. An item at position 0 whose file already exists counts as
     * fully done. For items A (position 0, file present, size 100) and B (position 40, size 200)
     * the result is {140, 300}. A null task gives {0, 0}.
     */
    public static final long[] getProgress(DownloadTask task) {
        long[] r = new long[2];
        if (task != null) {
            for (DownloadItem item : task.getItems()) {
                if (item.getPosition() > 0 || !DownloadItem.isDownloadFinished(item)) {
                    r[0] += item.getPosition();
                } else {
                    r[0] += item.getLengthPrefer();
                }
                r[1] += item.getLengthPrefer();
            }
        }
        return r;
    }

    /**
     * Sorting makes the key independent of item order, so URLs b and a both give ab.
     */
    private static final String getRecognizer(DownloadTask task) {
        List<String> l = new ArrayList<String>();
        for (DownloadItem item : task.getItems()) {
            l.add(item.getUrl());
        }
        Collections.sort(l);

        StringBuilder sb = new StringBuilder();
        for (String s : l) {
            sb.append(s);
        }

        return sb.toString();
    }

    /**
     * A task with no items counts as finished, since the loop finds nothing missing.
     */
    public static boolean isDownloadFinished(DownloadTask task) {
        for (DownloadItem item : task.getItems()) {
            if (!new File(item.getFile()).exists()) return false;
        }
        return true;
    }

    public static boolean isMatchUrl(DownloadTask task, String url) {
        return isMatchUrl(task, url, false);
    }

    /**
     * With onlyOneItem the task must hold exactly one item, otherwise at least one; the result is
     * true if any item URL equals url.
     */
    public static boolean isMatchUrl(DownloadTask task, String url, boolean onlyOneItem) {
        if (task != null && (onlyOneItem ? task.getItems().size() == 1 : task.getItems().size() > 0)) {
            for (DownloadItem item : task.getItems()) {
                if (item.getUrl() != null && item.getUrl().equals(url)) return true;
            }
        }

        return false;
    }

    /**
     * The item count must equal the number of URLs given, and null entries on either side are
     * dropped first. Without matchAll this is a containment test; with it, a sorted pairwise
     * comparison. For items a and b, the URLs (a, a) pass the containment test but fail the
     * pairwise one.
     */
    public static boolean isMatchUrl(DownloadTask task, boolean matchAll, String... urls) {
        if (task != null && urls != null && urls.length > 0 && task.getItems().size() > 0 && task.getItems().size() == urls.length) {
            List<String> itemUrls = new ArrayList<String>();
            List<String> newUrls = new ArrayList<String>();

            for (DownloadItem item : task.getItems()) {
                if (item.getUrl() != null) {
                    itemUrls.add(item.getUrl());
                }
            }
            for (String url : urls) {
                if (url != null) {
                    newUrls.add(url);
                }
            }
            if (!matchAll) {
                return itemUrls.containsAll(newUrls);
            }else if (itemUrls.size() == newUrls.size()) {
                Collections.sort(itemUrls);
                Collections.sort(newUrls);

                for (int i = 0; i < itemUrls.size(); i++) {
                    if (!itemUrls.get(i).equals(newUrls.get(i))) return false;
                }
                return true;
            }
        }

        return false;
    }

    public static final void logInfo(DownloadTask task, String tag) {
        Log.v(tag , "===============> download info <================");
        for (DownloadItem item : task.getItems()) {
            // Shifting by 20 turns byte counts into whole mebibytes, so 3145728 logs as 3.
            Log.v(tag, (item.getPosition() >> 20) + "/" + (item.getLength() >> 20) + "\t" + item.getUrl());
        }
        Log.v(tag , "===============> download info <================");
    }

    /**
     * A null array is ignored; otherwise each item is added in the order given.
     */
    public void addItems(DownloadItem... items) {
        if (items != null) {
            for (DownloadItem item : items) {
                this.items.add(item);
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof DownloadTask)) return false;

        if (object == this) return true;

        DownloadTask oth = (DownloadTask) object;
        // Tasks with no items equal only themselves, even when both are empty.
        if (this.items.size() > 0 && oth.getItems().size() > 0) {
            return getRecognizer(this).equals(getRecognizer(oth));
        } else {
            return false;
        }
    }

    /**
     * The getDefaultItem accessors read the first item and return 0 or null when there is none;
     * the length accessor uses getLengthPrefer.
     */
    public long getDefaultItemCurrentPosition() {
        return this.items.size() > 0 ? this.items.getAt(0).getPosition() : 0L;
    }

    public String getDefaultItemExtra() {
        return this.items.size() > 0 ? this.items.getAt(0).getExtra() : null;
    }

    public String getDefaultItemFile() {
        return this.items.size() > 0 ? this.items.getAt(0).getFile() : null;
    }

    public long getDefaultItemLength() {
        return this.items.size() > 0 ? this.items.getAt(0).getLengthPrefer() : 0L;
    }

    public String getDefaultItemUrl() {
        return this.items.size() > 0 ? this.items.getAt(0).getUrl() : null;
    }

    public String getExtra() {
        return this.extra;
    }

    public UniqueList<DownloadItem> getItems() {
        return this.items;
    }

    @Override
    public int hashCode() {
        // Empty tasks hash to 0; otherwise the hash comes from the same URL key as equals, which
        // keeps the two consistent.
        if (items.size() > 0) {
            return getRecognizer(this).hashCode();
        }

        return 0;
    }

    public boolean isOnlyWifi() {
        return this.onlyWifi;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setItems(UniqueList<DownloadItem> items) {
        this.items = items;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
    }
}

/*
 * Keeps the app's download tasks in one shared list persisted to a file, and maps URLs to files
 * under a fixed folder on external storage. On initialisation it loads the saved tasks and moves
 * .mp4 files up from subfolders into the download folder. It then registers a finished task for
 * each loose file that VideoManager recognises and saves the list afterwards. Lookups walk the
 * list under its lock and compare item URLs through DownloadTask.isMatchUrl.
 */
package com.talrizo.core.service.download;

import android.content.Context;
import android.os.Environment;

import com.talrizo.core.app.App;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.model.Video;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.video.VideoManager;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.JsonUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DownloadManager extends CacheInitializer {

    private static final DownloadManager instance = new DownloadManager();

    Downloads.Marker marker = new Downloads.Marker() {
    };

    /**
     * Shared task list; it is what saveDownloadInfo writes and what onInitialize reads back.
     */
    private UniqueList<DownloadTask> items = new UniqueList<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    private void saveDownloadInfo(Context context) {
        FileStore.save(context, "KEY_FILE_DOWNLOAD_INFO", items);
    }

    /**
     * The matchAll flag is passed as onlyOneItem, so true restricts matches to tasks holding
     * exactly one item. The first match in list order is returned, or null if none matches or
     * iteration throws.
     */
    public DownloadTask findItem(String url, boolean matchAll) {
        try {
            synchronized (items) {
                for (DownloadTask task : items) {
                    if (DownloadTask.isMatchUrl(task, url, matchAll)) {
                        return task;
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
    public File getCacheFile(String url) {
        return new File(getDownloadDir(), toFileName(url));
    }

    /**
     * Takes the URL's path and query, drops every slash and cuts at the first @, so a URL whose
     * path is /a/b.mp4@x gives ab.mp4. Text that is not a valid URL just has each slash turned
     * into an underscore, so a/b becomes a_b.
     */
    public String toFileName(String url) {
        try {
            URL u = new URL(url);
            String file = u.getFile().replace("/", "");
            if (file.contains("@")) {
                file = file.substring(0, file.indexOf("@"));
            }
            return file;
        } catch (MalformedURLException e) {
            String s = url.replace("/", "_");
            return s;
        }
    }


    @Override
    protected void onInitialize(Context context) {
        // Saved tasks must be in the list before restoreFromFiles runs, since it only creates
        // tasks for files whose video URL no existing single-item task already matches.
        List<DownloadTask> list = FileStore.loadList(context, "KEY_FILE_DOWNLOAD_INFO", DownloadTask.class);
        if (list != null) {
            items.addAll(list);
        }

        // Migration comes first so that files moved up from subfolders are seen by the scan that
        // follows.
        migrateDownloadFiles();
        restoreFromFiles();
    }

    public DownloadTask findExactItem(String url) {
        return findItem(url, true);
    }

    public File getDownloadDir() {
        return new File(Environment.getExternalStorageDirectory(), "TalriZo/video");
    }

    // Moves .mp4 files out of subfolders into the download dir, then deletes the subfolders.
    public void migrateDownloadFiles() {
        File dir = getDownloadDir();
        File[] dirs = dir.listFiles();
        if (dirs != null) {
            for (File subDir : dirs) {
                if (subDir.isDirectory()) {
                    File[] files = subDir.listFiles();
                    if (files != null) {
                        for (File oldFile : files) {
                            if (oldFile.getName().endsWith(".mp4")) {
                                File newFile = new File(dir, oldFile.getName());
                                // An .mp4 already at the top level is kept, and the subfolder copy
                                // is not moved over it.
                                if (!newFile.exists()) {
                                    oldFile.renameTo(newFile);
                                }
                            }
                        }
                    }
                    FileStore.deleteFilesExcept(subDir, (List<String>) null);
                }
            }
        }
    }

    // Registers finished downloads for files found in the download dir that have no task yet.
    public void restoreFromFiles() {
        File dir = getDownloadDir();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    continue;
                }
                String fileName = file.getName();
                // The bare file name is the lookup key; files with no matching video are skipped.
                Video video = VideoManager.getInstance().getVideoByKey(fileName);
                if (video == null) {
                    continue;
                }
                DownloadTask task = findExactItem(video.getUrl());
                if (task == null) {
                    task = new DownloadTask();

                    task.setExtra(JsonUtil.toJson(video));
                    DownloadItem item = new DownloadItem();
                    item.setUrl(video.getFile());
                    item.setFile(file.getAbsolutePath());
                    item.setExtra(JsonUtil.toJson(video));
                    // The video size is taken as megabytes and scaled to bytes, so a size of 3
                    // gives 3145728. The position is set to the same value so the item reads as
                    // complete.
                    item.setLength((long) (video.getFileSize() * 1024 * 1024));
                    item.setPosition(item.getLength());

                    task.addItems(item);

                    items.add(task);
                }

            }
        }
        // Saves even when nothing was added, using the application context rather than a passed-in
        // one.
        saveDownloadInfo(App.currentApp().getApplicationContext());
    }

}

/*
 * Keeps an in-memory cache of Video objects indexed three ways and persists the by-id map with
 * FileStore. load restores the saved videos, re-adds them through addVideos, and then deletes, on
 * the pool, downloaded files that no saved video refers to. requestVideos fetches videos from the
 * server, adds them, broadcasts NOTIFICATION_VIDEO_GET and then hands the result to the caller's
 * callback. addVideos is the only method that puts entries into the maps, and it rewrites the
 * persisted map on every call that has input.
 */
package com.talrizo.core.model.video;

import android.content.Context;

import com.talrizo.core.api.request.video.GetVideosRequest;
import com.talrizo.core.app.App;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.app.ModelObservable;
import com.talrizo.core.model.Video;
import com.talrizo.core.response.VideoListResult;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.service.download.DownloadManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoCache extends ModelObservable {

    /**
     * Shared instance returned by getInstance. The public constructor still allows other, separate
     * caches to be created.
     */
    public static final VideoCache INSTANCE = new VideoCache();

    /**
     * Concurrent maps let readers such as getVideo run without locking while addVideos writes.
     */
    private Map<Integer, Video> videosById = new ConcurrentHashMap();
    /**
     * Keyed by a video's file value exactly as received.
     */
    private Map<String, Video> videosByFile = new ConcurrentHashMap();
    /**
     * Keyed by the download file name derived from the file value, which is the key getVideoByFile
     * looks up.
     */
    private Map<String, Video> videosByPath = new ConcurrentHashMap();

    public VideoCache() {
    }

    public static VideoCache getInstance() {
        return INSTANCE;
    }

    // Deletes every file except ".cache" files and those named in fileNames; directories are cleared recursively.
    private void deleteFilesExcept(Set<String> fileNames, File[] files) {
        try {
            if(files != null) {
                File[] fileArray = files;
                int count = files.length;

                for(int i = 0; i < count; ++i) {
                    File f = fileArray[i];
                    // A directory is emptied recursively and then falls through to delete. That
                    // call only removes it if nothing, such as a kept file, remains inside.
                    if(f.isDirectory()) {
                        this.deleteFilesExcept(fileNames, f.listFiles());
                    } else if(f.getName().endsWith(".cache") || fileNames.contains(f.getName())) {
                        continue;
                    }

                    try {
                        // delete reports failure by returning false, which is ignored, so a file
                        // that cannot be removed simply stays.
                        f.delete();
                    } catch (Exception e) {
                        ;
                    }
                }
            }
        } catch (Exception e) {
            ;
        }

    }

    private void deleteUnusedFiles(Collection<Video> videos) {
        // A null or empty collection deletes nothing, so an empty cache never clears the download
        // directory.
        if(videos != null && !videos.isEmpty()) {
            // Collects the download file name of each cached video, in the form deleteFilesExcept
            // compares against each file's name.
            HashSet fileNames = new HashSet();

            try {
                Iterator iterator = videos.iterator();

                while(iterator.hasNext()) {
                    Video v = (Video)iterator.next();
                    fileNames.add(DownloadManager.getInstance().toFileName(v.getFile()));
                }
            } catch (Exception e) {
                ;
            }

            this.deleteFilesExcept(fileNames, DownloadManager.getInstance().getDownloadDir().listFiles());
        }
    }

    private void persist(Context context) {
        // Writes the whole id map on every call. The other two maps are not saved and are rebuilt
        // by addVideos during load.
        FileStore.save(context, "KEY_FILE_VIDEOS_3", this.videosById);
    }

    public Video getVideo(int videoId) {
        return (Video)this.videosById.get(videoId);
    }

    public Video getVideoByFile(String file) {
        // The key is the derived download file name held in videosByPath. A null argument returns
        // null, since ConcurrentHashMap does not accept null keys.
        return file != null?(Video)this.videosByPath.get(file):null;
    }

    public void load(Context context) {
        // Uses the same key as persist, so this reads what persist last wrote.
        Map v = FileStore.loadMap(context, "KEY_FILE_VIDEOS_3", Integer.class, Video.class);
        if(v != null && v.size() > 0) {
            // addVideos persists again, rewriting the map that was just read.
            this.addVideos(new ArrayList(v.values()));
            final Map video = v;
            // Deletion runs off the calling thread because it walks the download directory.
            BackgroundExecutor.runOnPool(new Runnable() {
                @Override
                public void run() {
                    VideoCache.this.deleteUnusedFiles(video.values());
                }
            });
        }

    }

    public void requestVideos(Context context, List<Integer> videoIds, final RequestSender.TypedCallback<VideoListResult> callback) {
        RequestSender.enqueueTyped(new GetVideosRequest(context, videoIds), VideoListResult.class, new RequestSender.TypedCallback<VideoListResult>() {
            @Override
            public void onTypedResponse(Request request, Response response, VideoListResult typedData) {
                // Only a non-null result with a video list updates the cache and fires the event.
                // The callback is invoked either way, after any cache update, so it can already
                // read the new videos.
                if(typedData != null && typedData.getVideos() != null) {
                    VideoCache.this.addVideos(typedData.getVideos());
                    EventDispatcher.getInstance().dispatch("NOTIFICATION_VIDEO_GET", null);
                }

                if(callback != null) {
                    callback.onTypedResponse(request, response, typedData);
                }

            }
        });
    }

    public void addVideos(Collection<Video> videos) {
        if(videos != null && videos.size() != 0) {
            // The lock keeps two concurrent adds from interleaving their three-map updates.
            // Readers take no lock.
            synchronized(this) {
                Iterator iterator = videos.iterator();

                while(iterator.hasNext()) {
                    Video v = (Video)iterator.next();
                    if(v != null) {
                        this.videosById.put(v.getId(), v);
                        // A video with a null or blank file is indexed only by id, so
                        // getVideoByFile cannot find it.
                        if(v.getFile() != null && v.getFile().trim().length() > 0) {
                            this.videosByFile.put(v.getFile(), v);
                            this.videosByPath.put(DownloadManager.getInstance().toFileName(v.getFile()), v);
                        }
                    }
                }
            }

            // Persists even when every element was null and nothing was added.
            this.persist(App.currentApp().getApplicationContext());
        }

    }

    public void clear(Context context) {
        // Only the id map is emptied, and that empty map is then saved over the stored one.
        this.videosById.clear();
        this.persist(context);
    }
}

/*
 * Serves as the app-wide access point for video metadata and video URLs. It reads videos from the
 * VideoCache repository and fetches missing ones through it, merging cached and fetched results
 * for callers. It also rewrites URLs whose host is in the configured CDN list so they point at the
 * persisted current CDN host, if that host is still listed. The host list is filled lazily from
 * ConfigManager and emptied when a config-update event arrives. On initialization it loads the
 * repository, the saved CDN host and the saved newest-video list, and re-saves that list if expiry
 * trimming changed it.
 */
package com.talrizo.core.video;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.app.DeepLinkUtil;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.model.CdnHost;
import com.talrizo.core.model.Video;
import com.talrizo.core.model.video.VideoCache;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.plan.Course;
import com.talrizo.core.plan.CourseSection;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.VideoListResult;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.CollectionUtil;
import com.talrizo.core.util.FileStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoManager extends CacheInitializer implements EventDispatcher.EventListener {

    /**
     * Created eagerly when the class loads, and shared by every getInstance caller.
     */
    private static final VideoManager instance = new VideoManager();

    public static VideoManager getInstance() {
        return instance;
    }

    private VideoCache videoRepository = VideoCache.getInstance();

    /**
     * Replaced by the stored copy in onInitialize when one exists.
     */
    private NewestVideos newestVideos = new NewestVideos();

    private boolean ready = false;

    /**
     * Filled on first use by getHosts, and emptied by onEvent so that the next access reloads it.
     */
    private List<CdnHost> hosts = new ArrayList<CdnHost>();

    /**
     * The host most recently chosen through setCdnHost, or restored from storage.
     * getAvailableCdnHost uses it only if it still appears in hosts.
     */
    private CdnHost cdnHost;

    public Video getVideo(int videoId) {
        return videoRepository.getVideo(videoId);
    }

    public String getVideoUrl(Video video) {
        if (video == null) return null;
        // Uses the HD URL only when the user has HD enabled and the HD URL is non-blank after
        // trimming. Otherwise it uses the standard URL. The result then goes through the same CDN
        // host rewrite.
        String videoUrl = UserManager.getInstance().isHdVideoEnabled() && video.getHdUrl() != null && !(video.getHdUrl().trim().length() == 0) ? video.getHdUrl() : video.getUrl();
        return replaceHost(videoUrl);
    }

    public void loadVideosFromItems(Context context, Course course, RequestSender.TypedCallback<VideoListResult> callback) {
        final Set<Integer> ids = new HashSet<Integer>();
        for (CourseSection t : course.getItems()) {
            // Only section URLs that match the /video path add an id. The set removes duplicate
            // ids.
            if (DeepLinkUtil.matchesPath(t.getUrl(), "/video")) {
                ids.add(DeepLinkUtil.getIdParam(t.getUrl()));
            }
        }
        // Id 0 is dropped before loading, so it is never looked up or requested.
        ids.remove(0);
        loadVideosByIds(context, ids, callback);
    }

    public void requestVideos(Context context, List<Integer> ids, RequestSender.TypedCallback<VideoListResult> callback) {
        VideoCache.getInstance().requestVideos(context, ids, callback);
    }

    public void loadVideosByIds(Context context, Set<Integer> ids, final RequestSender.TypedCallback<VideoListResult> callback) {
        final List<Video> videos = new ArrayList<Video>();
        List<Integer> requireIds = new ArrayList<Integer>();
        // Splits the ids into videos already in the repository and ids that must be fetched.
        for (Integer videoId : ids) {
            Video vid = VideoManager.getInstance().getVideo(videoId);
            if (vid != null) {
                videos.add(vid);
            }
            else {
                requireIds.add(videoId);
            }
        }
        // When everything is cached, the callback runs at once on the calling thread with status
        // "1", a null request and an EmptyRequestInfo response.
        if (requireIds.size() == 0) {
            if (callback != null) {
                VideoListResult result = new VideoListResult();
                result.setStatus("1");
                result.setVideos(videos);
                callback.onTypedResponse(null, new EmptyRequestInfo(), result);
            }
        }
        else {
            requestVideos(context, requireIds, new RequestSender.TypedCallback<VideoListResult>() {
                @Override
                public void onTypedResponse(Request request, Response response, VideoListResult result) {
                    // On success the fetched videos are appended after the cached ones, and the
                    // combined list replaces the result's list. On failure the callback gets the
                    // result unchanged, without the cached videos.
                    if (BaseResult.isSuccess(result)) {
                        if (result.getVideos() != null) videos.addAll(result.getVideos());
                        result.setVideos(videos);
                    }
                    if (callback != null) callback.onTypedResponse(request, response, result);
                }
            });
        }
    }



    /**
     * The new host takes effect in memory at once. Writing it to storage happens later on the
     * background pool, and onInitialize reads it back under the same key.
     */
    public void setCdnHost(final CdnHost cdnHost) {
        this.cdnHost = cdnHost;
        BackgroundExecutor.runOnPool(new Runnable() {
            @Override
            public void run() {
                FileStore.save(App.currentApp().getApplicationContext(), "KEY_FILE_CDN_CURRENT", cdnHost);
            }
        });
    }

    @Override
    public void onEvent(String event, Object data) {
        if ("NOTIFICATION_SYSTEM_CONFIG_UPDATE".equals(event)) {
            synchronized (this) {
                // Emptying the list makes the next getHosts call reload it from ConfigManager,
                // which picks up the updated CDN list.
                hosts.clear();
            }
        }
    }

    @Override
    protected boolean isInitialized() {
        return ready;
    }

    /**
     * url 的host，是否在当前配置文件中
     *
     * @param url
     * @return
     */
    public boolean hasHostOf(String url) {
        // With one or no configured hosts, no URL counts as a match, so replaceHost leaves every
        // URL as it is. Blank URLs and URLs that do not start with "http" are also rejected.
        if ((getHosts().size() <= 1) || url == null || url.trim().length() == 0 || !url.startsWith("http")) {
            return false;
        }

        // Compares host plus any port against each configured host string, using exact equality.
        String urlHost = CollectionUtil.getHostWithPort(url);
        boolean found = false;
        synchronized (this) {
            for (CdnHost ccc : getHosts()) {
                if (urlHost.equals(ccc.getHost())) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * 如果url属于配置文件中的host，就替换成当前最新的cdn
     *
     * @param originUrl
     * @return
     */
    public String replaceHost(String originUrl) {
        try {
            if (!hasHostOf(originUrl)) {
                return originUrl;
            }

            // Returns null unless the saved host is still in the configured list. In that case the
            // URL stays unchanged.
            CdnHost cdn = getAvailableCdnHost();
            if (cdn != null && cdn.getHost() != null && cdn.getHost().trim().length() > 0) {
                // get current index of first /
                int protocol = originUrl.indexOf("/");
                // second /
                int startIndex1 = originUrl.indexOf("/", protocol + 1);
                // third /
                int endIndex1 = originUrl.indexOf("/", startIndex1 + 1);
                String oldHost = originUrl.substring(startIndex1 + 1, endIndex1);
                originUrl = originUrl.replace(oldHost, cdn.getHost().trim());
            }
        } catch (Exception e) {
        }
        return originUrl;
    }

    @Override
    public void reset() {
        // Clears the repository and marks the manager as not initialized, so isInitialized reports
        // false again.
        videoRepository.clear(App.currentApp().getApplicationContext());
        ready = false;
    }

    @Override
    protected void onInitialize(Context context) {
        // ready is set before loading, so isInitialized reports true even if the load below
        // fails.
        ready = true;
        videoRepository.load(context);
        this.cdnHost = FileStore.load(context, "KEY_FILE_CDN_CURRENT", CdnHost.class);

        // A stored list replaces the in-memory default only when loading returns non-null.
        NewestVideos newestVideos = FileStore.load(context, "KEY_FILE_NEWEST_VIDEOS", NewestVideos.class);
        if (newestVideos != null) {
            this.newestVideos = newestVideos;
            // The window is 14 days: 14*24*3600*1000 = 1,209,600,000 ms before now. The long
            // suffix keeps the product from overflowing int. The list is saved again only when
            // trimming actually removed entries.
            if (newestVideos.trim(System.currentTimeMillis() - 14 * 24 * 3600 * 1000L)) {
                // 数据被清理过
                saveNewestVideos(context);
            }
        }
    }

    public Video getVideoByKey(String videoFile) {
        // Looks up a video by its file key rather than by numeric id.
        return VideoCache.getInstance().getVideoByFile(videoFile);
    }

    public void saveNewestVideos(Context context) {
        FileStore.save(context, "KEY_FILE_NEWEST_VIDEOS", newestVideos);
    }

    /**
     * 能用的Host列表
     *
     * @return
     */
    public List<CdnHost> getHosts() {
        // Checks once before taking the lock, and again inside it, so that concurrent first
        // callers add the config list only once. The caller gets the live list, not a copy.
        if (hosts.size() == 0) {
            synchronized (this) {
                if (hosts.size() == 0) {
                    hosts.addAll(ConfigManager.getInstance().getCdnList());
                }
            }
        }
        return hosts;
    }

    /**
     * 当前应该使用的Host
     *
     * @return
     */
    public CdnHost getAvailableCdnHost() {
        boolean isAvailable = false;
        // With no saved host, or a saved host that has no host string, it skips the search and
        // returns null.
        if (this.cdnHost != null && this.cdnHost.getHost() != null) {
            synchronized (this) {
                for (CdnHost host : getHosts()) {
                    // Matches on the host string alone. The saved object is returned, not the
                    // matching entry from the list.
                    isAvailable = host.getHost() != null && host.getHost().equals(this.cdnHost.getHost());
                    if (isAvailable) {
                        break;
                    }
                }
            }
        }

        return isAvailable ? cdnHost : null;
    }


}

/*
 * Fetches ads from the ad service and sends their tracking URLs. fetchAdverts resolves a browser
 * user agent, requests ads, may drop ads for installed packages, and preloads the feeds, infos and
 * group topics the ads point to. It then drops ads whose content is still not cached before
 * calling back. The track methods turn an ad's URL lists into AdAction entries, which enqueue adds
 * to pendingActions, saves to a file and sends one at a time on a single worker thread, with the
 * list and the processing flag guarded by the instance lock. onInitialize restores unexpired saved
 * actions, restarts sending, and can scan installed packages in the background.
 */
package com.talrizo.core.cache.advert;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.talrizo.core.api.EmptyRequestInfo;
import com.talrizo.core.api.request.advert.AdRequest;
import com.talrizo.core.app.App;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.core.bodymeasure.UserManager;
import com.talrizo.core.feed.cache.FeedCache;
import com.talrizo.core.cache.group.GroupTopicCache;
import com.talrizo.core.cache.info.InfoCache;
import com.talrizo.core.model.Advertisement;
import com.talrizo.core.model.GroupTopicsResponse;
import com.talrizo.core.response.AdverListResult;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.response.FeedListResult;
import com.talrizo.core.response.InfoListResult;
import com.talrizo.core.network.TextRequest;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.RequestSender.TypedCallback;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.webview.WebView;
import com.talrizo.core.util.FileStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AdManager extends CacheInitializer {
    
    private static final AdManager INSTANCE = new AdManager();

    /**
     * One worker thread, so tracking requests go out one at a time in queue order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Shadows the parent's private flag; isInitialized below reads this one instead.
     */
    boolean initialized;

    /**
     * True from the moment a drain loop is scheduled until that loop finds the queue empty; read
     * and written only under the instance lock.
     */
    private boolean processing;

    /**
     * The queue head is removed only after its send attempt, and the list is saved after each
     * change, so an unsent action is still in the file if the process stops.
     */
    List<AdAction> pendingActions = new ArrayList<AdAction>();

    /**
     * Set by resolveUserAgent from a WebView, then reused for ad requests and as the user agent of
     * tracking requests.
     */
    String userAgent;

    /**
     * Filled on a pool thread by onInitialize and read by fetchAdverts while trimming, so fetches
     * made before the scan ends see fewer packages.
     */
    HashSet<String> installedPackages = new HashSet<String>();

    /**
     * A non-blank cached value goes to the callback at once, on the caller's thread. Otherwise a
     * WebView is built on the main thread to read the agent, and the callback runs there even if
     * that failed, receiving whatever userAgent then holds, possibly null.
     */
    private void resolveUserAgent(final Consumer<String> callback) {
        if(this.userAgent!=null&&this.userAgent.trim().length()!=0) {
            if(callback!=null) callback.accept(this.userAgent);
            return;
        }
            
        MainThread.post2(new Runnable(){
            @Override
            public void run() {
                try {
                    WebView wv = new WebView(App.currentApp().getCurrentActivity());
                    userAgent = wv.getSettings().getUserAgentString();
                } catch (Exception e) {
                }
                if(callback!=null) callback.accept(userAgent);
            }});
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * The check-and-set under the lock lets only one drain loop be scheduled; calls made while one
     * is running just return, because that loop also picks up actions added later.
     */
    private void processQueue() {
        synchronized (this) {
            if (processing)
                return;
            processing = true;
        }
        executor.execute(new Runnable(){
            @Override
            public void run() {
                while (true) {
                    AdAction a0;
                    // The flag is cleared under the same lock that enqueue adds under, so an
                    // action added after the last check starts a new loop.
                    synchronized (AdManager.this) {
                        if (pendingActions.size() <= 0) {
                            processing = false;
                            break;
                        }
                        // Peeks rather than removes, so the action stays in the saved list while
                        // its request is in flight.
                        a0 = pendingActions.get(0);
                    }
                    try {
                        try {
                            String adAction = a0.getAction();
                            // substitute the timestamp placeholder with the current time
                            if(adAction.contains("=$TS")) adAction = adAction.replace("=$TS", "="+System.currentTimeMillis()); 
                            TextRequest textRequest = new TextRequest(App.currentApp().getApplicationContext(), adAction);
                            textRequest.setRetryCount(3);
                            textRequest.setUserAgent(userAgent);
    
                            RequestSender.execute2(textRequest);
                        } catch (Exception e) {
                            
                        }
                        // Reached whether or not the send threw, so each action gets one send
                        // attempt and then leaves the queue.
                        synchronized (AdManager.this) {
                            pendingActions.remove(a0);
                        }
                        // Persists the shorter list so a restart does not resend this action.
                        saveActions();
                    } catch (Throwable e) {
                    }
                }

            }});
    }

    /**
     * Skips null or blank URLs, then saves before processing starts so the new actions survive a
     * restart even if none has been sent yet.
     */
    private void enqueue(List<AdAction> actions) {
        if(actions.size()>0) {
            synchronized (AdManager.this) {
                for (AdAction a : actions) {
                    if(a.getAction()!=null && a.getAction().trim().length()>0) {
                        this.pendingActions.add(a);
                    }
                }
            }
        }
        
        saveActions();

        processQueue();
    }

    /**
     * Serializes under the same lock as the queue updates, so the list cannot change while it is
     * written.
     */
    private void saveActions() {
        synchronized (this) {
            FileStore.saveObject(App.currentApp().getApplicationContext(), "KEY_FILE_ADV_ACTIONS", pendingActions);
        }
    }

    /**
     * The resolved user agent goes into the AdRequest, whose base URL is the current server's ad
     * service plus "/adv". callback may be null; otherwise it is called once, on failure, on an
     * empty list, or after the content preload.
     */
    public void fetchAdverts(final Context context, final String location, final int count, final Integer limit, final String channel,
            final TypedCallback<AdverListResult> callback) {
        resolveUserAgent(new Consumer<String>(){
            @Override
            public void accept(String data) {
                AdRequest req = new AdRequest(context, location, count, data, channel);
                req.setBaseUrl(ServerManager.getInstance().getCurrentServer().getServiceAdv() + "/adv");
                RequestSender.enqueueTyped(req, AdverListResult.class, new TypedCallback<AdverListResult>(){
                    @Override
                    public void onTypedResponse(final Request req,
                                                final Response resp, final AdverListResult result) {
                        try {
                            // Trims only for a positive limit and a non-empty list, walking from
                            // the last ad down and removing installed ones until the size is at
                            // most limit. With limit 2 and four ads where indexes 3 and 1 are
                            // installed, index 3 goes (size 3), index 2 stays, index 1 goes (size
                            // 2), and the loop stops. With too few installed ads the list stays
                            // longer than limit; errors here are ignored.
                            if(limit!=null && limit.intValue()>0 && result!=null && result.getAdvers()!=null && result.getAdvers().size()>0) {
                                for(int index=result.getAdvers().size()-1; index>=0 && result.getAdvers().size()>limit.intValue(); index--) {
                                    if(installedPackages.contains(result.getAdvers().get(index).getPackageName())) {
                                        result.getAdvers().remove(index);
                                    }
                                }
                            }
                        }catch (Exception e) {
                            
                        }

                        // A failed, null or empty result goes straight to the callback without any
                        // preload.
                        if(!BaseResult.isSuccess(result) || result.getAdvers()==null || result.getAdvers().size()<=0) {
                            if (callback != null)
                                callback.onTypedResponse(req, resp, result);
                            return;
                        }

                        final List<Long> feedIds = new ArrayList<Long>();
                        final List<Integer> infoIds = new ArrayList<Integer>();
                        final List<Long> topicIds = new ArrayList<Long>();  
                        
                        for(Advertisement advertisement : result.getAdvers()) {
                            if(advertisement.getFeedId()!=null) feedIds.add(advertisement.getFeedId());
                            if(advertisement.getInfoId()!=null) infoIds.add(advertisement.getInfoId());
                            if(advertisement.getTopicId()!=null) topicIds.add(advertisement.getTopicId());
                        }
                        
                        // one extra count keeps the callback from firing before every load has been started
                        final AtomicInteger i = new AtomicInteger();
                        // Each call counts down once, and only the call that reaches zero drops
                        // ads whose feed, info or topic is still missing from its cache and then
                        // calls back. That keeps the callback to a single run, whichever thread
                        // finishes last. With feed and topic ids present the count is 3, matched
                        // by the two load callbacks and the direct call below.
                        final Runnable onFinish = new Runnable(){

                            @Override
                            public void run() {
                                 if(i.decrementAndGet()<=0) {
                                     // Walks backward so removing an ad does not shift the indexes
                                     // still to visit.
                                     for(int index = result.getAdvers().size()-1; index>=0; index--) {
                                         Advertisement advertisement = result.getAdvers().get(index);
                                         if((advertisement.getFeedId()!=null && FeedCache.getInstance().getFeedById(advertisement.getFeedId())==null)
                                             || (advertisement.getInfoId()!=null && InfoCache.getInstance().getInfo(advertisement.getInfoId())==null)
                                             || (advertisement.getTopicId()!=null && GroupTopicCache.getInstance().getGroupTopic(advertisement.getTopicId())==null)
                                                 ) {
                                             result.getAdvers().remove(index);
                                         }
                                     }
                                     if (callback != null) callback.onTypedResponse(req, resp, result);
                                 }
                            }};
                        i.incrementAndGet();
                        if(feedIds.size()>0) {
                            i.incrementAndGet();
                            FeedCache.getInstance().loadFeeds(context, feedIds, new TypedCallback<FeedListResult>(){ @Override public void onTypedResponse(Request request, Response response, FeedListResult data) { onFinish.run(); }});    
                        }
                        if(infoIds.size()>0) {
                            i.incrementAndGet();
                            InfoCache.getInstance().loadInfos(context, infoIds, new TypedCallback<InfoListResult>(){ @Override public void onTypedResponse(Request request, Response response, InfoListResult data) { onFinish.run(); }});    
                        }
                        if(topicIds.size()>0) {
                            i.incrementAndGet();
                            GroupTopicCache.getInstance().loadGroupTopics(context, topicIds, new TypedCallback<GroupTopicsResponse>(){ @Override public void onTypedResponse(Request request, Response response, GroupTopicsResponse data) { onFinish.run(); }});    
                        }
                        
                        // Spends the extra count; with no ids at all, this call alone reaches zero
                        // and calls back at once.
                        onFinish.run();
                    }});
            }});
    }

    // ads are only requested for non-VIP users within three days of registration
    public void fetchPreVideoAds(final Context context, final String channel, final TypedCallback<AdverListResult> callback) {
        // The config flag must also be on. A missing registration time defaults to now and so
        // passes; three days is 259,200,000 ms. Otherwise callback, which must not be null here,
        // is called at once with status "1", an empty ad list and no request.
        if(!ConfigManager.getInstance().isAdPreVideo() || UserManager.getInstance().isVip() || !(SimpleCache.getInstance().getLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis()) + 1000l*3600*24*3 >= System.currentTimeMillis())) {
            AdverListResult result = new AdverListResult();
            result.setStatus("1");
            result.setAdvers(new ArrayList<Advertisement>());
            callback.onTypedResponse(null, new EmptyRequestInfo(), result);
        } else {
            // Asks for one ad with no limit, so no installed-package trimming happens.
            fetchAdverts(context, "PRE_VIDEO", 1, null, channel, callback);
        }
    }

    /**
     * Same gating as fetchPreVideoAds but with the pause-video flag; it asks for one "PAUSE_VIDEO"
     * ad.
     */
    public void fetchPauseVideoAds(final Context context, final String channel, final TypedCallback<AdverListResult> callback) {
        if(!ConfigManager.getInstance().isAdPauseVideo() || UserManager.getInstance().isVip() || !(SimpleCache.getInstance().getLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis()) + 1000l*3600*24*3 >= System.currentTimeMillis())) {
            AdverListResult result = new AdverListResult();
            result.setStatus("1");
            result.setAdvers(new ArrayList<Advertisement>());
            callback.onTypedResponse(null, new EmptyRequestInfo(), result);
        } else {
            fetchAdverts(context, "PAUSE_VIDEO", 1, null, channel, callback);
        }
    }

    /**
     * Same gating but with the isAdSufVideo flag; it asks for one "SUF_VIDEO" ad.
     */
    public void fetchSufVideoAds(final Context context, final String channel, final TypedCallback<AdverListResult> callback) {
        if(!ConfigManager.getInstance().isAdSufVideo() || UserManager.getInstance().isVip() || !(SimpleCache.getInstance().getLong("KEYSC_L_REGIST_TIME", System.currentTimeMillis()) + 1000l*3600*24*3 >= System.currentTimeMillis())) {
            AdverListResult result = new AdverListResult();
            result.setStatus("1");
            result.setAdvers(new ArrayList<Advertisement>());
            callback.onTypedResponse(null, new EmptyRequestInfo(), result);
        } else {
            fetchAdverts(context, "SUF_VIDEO", 1, null, channel, callback);
        }
    }
    
    /**
     * The flag is set before queuing, so a later call with the same ad object queues nothing;
     * prepare actions expire after one hour (3,600,000 ms), and null ads are skipped.
     */
    public void trackPrepare(List<Advertisement> ads) {
        if(ads==null || ads.size()<=0) return;
        
        for(Advertisement ad : ads) {
            if(ad==null) continue;
            if(!ad.hasUploadPrepare()) {
                ad.setHasUploadPrepare(true);
                enqueue(AdAction.newAdctions(ad.getTrackPrepare(), 1000l*60*60));
            }
        }
    }
    
    public void trackPrepareAll(Advertisement ... ads)  {
        if(ads!=null && ads.length>0) trackPrepare(Arrays.asList(ads));
    }
    
    public void trackClick(List<Advertisement> ads) {
        if(ads==null || ads.size()<=0) return;
        
        for(Advertisement ad : ads) {
            if(ad==null) continue;
            if(!ad.hasUploadClick()) {
                // Uses the ad's own click expiry when given, else one hour; actions are queued
                // only when the ad's click flag is unset.
                enqueue(AdAction.newAdctions(ad.getTrackClick(), ad.getClickExpireInterval()!=null?ad.getClickExpireInterval():1000l*60*60));
            }
        }
    }

    public void trackClickAll(Advertisement ... ads)  {
        if(ads!=null && ads.length>0) trackClick(Arrays.asList(ads));
    }
    
    public void trackDownload(List<Advertisement> ads) {
        if(ads==null || ads.size()<=0) return;
        
        for(Advertisement ad : ads) {
            if(ad==null) continue;
            if(!ad.hasUploadDownload()) {
                ad.setHasUploadDownload(true);
                // Download actions live 24 hours (86,400,000 ms), and setting the flag first keeps
                // the same ad from being queued twice.
                enqueue(AdAction.newAdctions(ad.getTrackDownload(), 1000l*60*60*24));
            }
        }
    }
    public void trackDownloadAll(Advertisement ... ads)  {
        if(ads!=null && ads.length>0) trackDownload(Arrays.asList(ads));
    }
    
    /**
     * Reads AdManager's own field, which onInitialize sets first, so after one attempt initialize
     * does not rerun onInitialize even if it threw.
     */
    @Override
    protected boolean isInitialized() {
        return initialized;
    }
    
    @Override
    protected void onInitialize(final Context context) {
        this.initialized = true;
        
        List<AdAction> actions = FileStore.readList(context, "KEY_FILE_ADV_ACTIONS", AdAction.class);
            
        // Keeps only available actions: five saved with two expired leave three, and because the
        // counts differ the file is rewritten with those three. A null read skips both steps.
        if(actions!=null) for(AdAction action : actions) {
            if(action.isAvailable()) this.pendingActions.add(action);
        }
        
        if(actions!=null && pendingActions.size()!=actions.size()) {
            this.saveActions();
        }
        
        if(pendingActions.size()>0) {
            this.processQueue();
        }

        // The package scan runs on a pool thread only when ConfigManager enables it; null entries
        // and blank names are skipped, and a failure stops the scan with the names added so far
        // kept.
        if(ConfigManager.getInstance().isPackageInstallCheckEnabled()) {
            BackgroundExecutor.runOnPool(new Runnable(){
                @Override
                public void run() {
                    try {
                        
                        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
                        
                        if(installedPackages!=null && installedPackages.size()>0) for(PackageInfo info : installedPackages) {
                            if(info == null) continue;
                            
                            try {
                                if(info.packageName!=null&&info.packageName.trim().length()>0) {
                                    AdManager.this.installedPackages.add(info.packageName);
                                }
                            } catch (Exception e) {
                                
                            }
                        }
                    }catch (Throwable e) {
                        
                    }
                }});
        }
    }
    
}

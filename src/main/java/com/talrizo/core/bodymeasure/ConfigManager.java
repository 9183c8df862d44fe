/*
 * Keeps one process-wide system configuration, a map of string keys to string values, and turns
 * its entries into URLs, flags, version strings and parsed objects for the rest of the app.
 * onInitialize fills it from the persisted file, falling back to a bundled JSON asset. fetchConfig
 * later replaces it with the server's copy, persists it and dispatches an update event. Every
 * getter reads the shared config field at call time and guards against a missing config or a bad
 * entry by returning null, false, an empty list or a built default instead of throwing. Default
 * URLs are built from the base of the server that ServerManager currently reports.
 */
package com.talrizo.core.bodymeasure;

import android.content.Context;

import com.talrizo.core.AppResources;
import com.talrizo.core.api.system.config.SystemConfigRequest;
import com.talrizo.core.app.EventDispatcher;
import com.talrizo.core.model.AppVersion;
import com.talrizo.core.model.CdnHost;
import com.talrizo.core.model.Program;
import com.talrizo.core.model.ShareInfo;
import com.talrizo.core.model.SystemConfig;
import com.talrizo.core.model.User;
import com.talrizo.core.network.request.Request;
import com.talrizo.core.network.request.RequestSender;
import com.talrizo.core.network.request.Response;
import com.talrizo.core.cache.CacheInitializer;
import com.talrizo.core.cache.Consumer;
import com.talrizo.core.server.ServerManager;
import com.talrizo.core.util.FileStore;
import com.talrizo.core.util.JsonUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The eagerly created instance below is the only one the shown code hands out.
 */
public class ConfigManager extends CacheInitializer {
    private static final ConfigManager instance = new ConfigManager();
    public static final ConfigManager getInstance() {
        return instance;
    }

    /**
     * Set on the first onInitialize, but on its own it does not make isInitialized true, which
     * also needs a loaded config.
     */
    private boolean initialized;

    private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    /**
     * Current configuration; it stays null until onInitialize or a successful fetch supplies one,
     * and every getter checks for or catches that case.
     */
    private SystemConfig config;

    /**
     * Builds the daily page address from the current server base and the program id. For base B
     * and id 7 the result is B + "/client/p7.html?showDaily=1". It reads no configuration.
     */
    public final String getDailyUrl(Program program) {
        String url = ServerManager.getInstance().getCurrentServer().getBase() + "/client/p" + program.getId() + ".html?showDaily=1";
        return url;
    }

    /**
     * Sends the request asynchronously. On success the response body becomes the config, is
     * written to disk and an update notification goes out; on failure the previous config stays.
     * The consumer, if given, then receives the success flag in both cases, after the save and
     * dispatch.
     */
    public void fetchConfig(final Context context, final Consumer<Boolean> consumer) {
        RequestSender.enqueueTyped(new SystemConfigRequest(context), SystemConfig.class, new RequestSender.TypedCallback<SystemConfig>() {
            @Override
            public void onTypedResponse(Request request, Response response, SystemConfig content) {
                if (response.isSuccess()) {
                    ConfigManager.this.config = content;
                    saveConfig(context);
                    EventDispatcher.getInstance().dispatch("NOTIFICATION_SYSTEM_CONFIG_UPDATE", null);
                }
                if (consumer != null) {
                    consumer.accept(response.isSuccess());
                }
            }
        });
    }

    @Override
    protected boolean isInitialized() {
        // Reports ready only after onInitialize has run and left a config behind, so a run where
        // neither the file nor the asset produced one still counts as not initialized.
        return initialized && config != null;
    }

    @Override
    protected void onInitialize(Context context) {
        initialized = true;
        // The persisted copy, written by saveConfig after an earlier fetch or fallback, takes
        // precedence over the bundled asset.
        config = FileStore.load(context, "KEY_FILE_SYSTEM_CONFIG", SystemConfig.class);
        if(config == null) {
            // fall back to the bundled default config
            try {
                // Any failure while reading or parsing the asset is swallowed, leaving config null
                // and isInitialized false.
                InputStream in = context.getAssets().open("defaultConfig.json");
                byte[] bs = FileStore.readBytes(in);
                String s = new String(bs, "utf-8");
                config = JsonUtil.fromJson(s, SystemConfig.class);
                if(config!= null) {
                    // Persisting the parsed asset means the next start loads it from the file and
                    // skips this fallback.
                    saveConfig(context);
                }
            }catch(Exception e) {

            }
        }
    }

    /**
     * Writes whatever config holds at this moment under the same key that onInitialize reads.
     */
    public void saveConfig(final Context context) {
        FileStore.save(context, "KEY_FILE_SYSTEM_CONFIG", config);
    }

    /**
     * The entry key is not fixed: it is the text of an app string resource, and that entry's JSON
     * is parsed into an AppVersion. The result is null when there is no config.
     */
    public AppVersion getVersionConfig(Context context) {
        String json = null;
        AppVersion appVersion = null;
        if(config != null){
            String cv = context.getResources().getString(AppResources.Strings.appConfigVersionName);
            json = config.getConfigs().get(cv);
            appVersion = JsonUtil.fromJson(json, AppVersion.class);
        }
        return appVersion;
    }
    /**
     * Tries three sources in order: the imgHost entry, then the current server's image host, then
     * a fixed host. A value that is null or only whitespace falls through to the next source. If
     * config or its map is missing, or anything throws, the fixed host is returned directly.
     */
    public String getImageHost() {
        if(config!= null && config.getConfigs() != null) {
            try {
                String host = config.getConfigs().get("imgHost");
                if(host != null && host.trim().length() > 0) {
                    return host;
                }
                host = ServerManager.getInstance().getCurrentServer().getImageHost();
                if (host != null && host.trim().length() > 0) {
                    return host;
                }
            } catch(Exception e) {
            }
        }
        return "imagehost.example";
    }

    /**
     * Parses the JSON stored under inviteShareObject into a ShareInfo; the result is null without
     * a config.
     */
    public ShareInfo getInviteShareObject() {
        ShareInfo shareInfo= null;
        String json = null;
        if(config != null) {
            json = config.getConfigs().get("inviteShareObject");
            shareInfo = JsonUtil.fromJson(json, ShareInfo.class);
        }
        return shareInfo;
    }

    /**
     * Returns the movementVersion entry, or null when the config or the entry is missing or the
     * entry is blank.
     */
    public String getMovementVersion() {
        String mv = null;
        if(config != null) {
            try {
                String value = config.getConfigs().get("movementVersion");
                if(value != null && value.trim().length() > 0) {
                    mv = value;
                }
            } catch(Exception e) {
            }
        }
        return mv;
    }

    /**
     * True when the adSufVideo entry is "1" or case-insensitively "true". Any other value, such as
     * "0" or a missing entry, still yields true for a user that User.isAdmin accepts. False
     * without a config or on an exception.
     */
    public boolean isAdSufVideo() {
        boolean adSufVideo = false;
        if(config != null) {
            String json = null;
            try {
                json = config.getConfigs().get("adSufVideo");
                if("1".equals(json) || Boolean.parseBoolean(json)) {
                    adSufVideo = true;
                }else{
                    User u = UserManager.getInstance().getCurrentUser();
                    if(User.isAdmin(u)){
                        adSufVideo = true;
                    }
                }
            }catch(Exception e){
            }
        }
        return adSufVideo;
    }

    /**
     * Same rule as isAdSufVideo, read from the adPauseVideo entry.
     */
    public boolean isAdPauseVideo() {
        boolean adPauseVideo = false;
        if(config != null) {
            String json = null;
            try {
                json = config.getConfigs().get("adPauseVideo");
                if("1".equals(json) || Boolean.parseBoolean(json)) {
                    adPauseVideo = true;
                }else{
                    User u = UserManager.getInstance().getCurrentUser();
                    if(User.isAdmin(u)){
                        adPauseVideo = true;
                    }
                }
            }catch(Exception e){
            }
        }
        return adPauseVideo;
    }

    /**
     * Same rule again, read from the adPreVideo entry.
     */
    public boolean isAdPreVideo() {
        boolean adPreVideo = false;
        if(config != null) {
            String json = null;
            try {
                json = config.getConfigs().get("adPreVideo");
                if("1".equals(json) || Boolean.parseBoolean(json)) {
                    adPreVideo = true;
                }else{
                    User u = UserManager.getInstance().getCurrentUser();
                    if(User.isAdmin(u)){
                        adPreVideo = true;
                    }
                }
            }catch(Exception e){
            }
        }
        return adPreVideo;
    }

    /**
     * Defaults to true: it stays true without a config or if reading throws before a decision is
     * made. It turns false only when the entry is neither "1" nor "true" and User.isAdmin does not
     * accept the current user.
     */
    public boolean isPackageInstallCheckEnabled() {
        boolean enableCheck = true;
        if(config != null) {
            String json = null;
            try {
                json = config.getConfigs().get("advCheckPackageInstall");
                if("1".equals(json) || Boolean.parseBoolean(json)) {
                    enableCheck = true;
                }else{
                    User u = UserManager.getInstance().getCurrentUser();
                    if(User.isAdmin(u)){
                        enableCheck = true;
                    }
                    else{
                        enableCheck = false;
                    }
                }
            }catch(Exception e){
            }
        }
        return enableCheck;
    }

    /**
     * A non-blank inviteActivityUrl entry wins; otherwise the address is the current server base
     * plus an invite page whose token parameter is left empty.
     */
    public String getInviteActivityUrl() {
        String url = null;
        if(config != null) {
            try {
                String value = config.getConfigs().get("inviteActivityUrl");
                if(value != null && value.trim().length() > 0) {
                    url = value;
                }
            } catch(Exception e) {
            }
        }
        if(url == null) {
            url = ServerManager.getInstance().getCurrentServer().getBase() + "/invite/index.html?token=";
        }
        return url;
    }

    /**
     * Returns the raw programVersion entry; unlike getMovementVersion, an empty or blank string is
     * passed through unchanged.
     */
    public String getProgramVersion() {
        String pv = null;
        if(config != null) {
            try {
                pv = config.getConfigs().get("programVersion");
            } catch(Exception e) {
            }
        }
        return pv;
    }

    /**
     * Raw trVersion entry with the same pass-through rule; null without a config.
     */
    public String getTrVersion() {
        String trv = null;
        if(config != null) {
            try {
                trv = config.getConfigs().get("trVersion");
            } catch(Exception e) {
            }
        }
        return trv;
    }

    /**
     * Always returns a fresh, non-null list. Any exception from a null config or from reading or
     * converting the cdn entry is caught, and the list is left empty.
     */
    public final List<CdnHost> getCdnList() {
        List<CdnHost> hostList = new ArrayList<CdnHost>();
        try {
            List<CdnHost> cdns = JsonUtil.fromJsonList(config.getConfigs().get("cdn"), CdnHost.class);
            hostList.addAll(cdns);
        } catch(Exception e) {
        }
        return hostList;
    }

    /**
     * True only for a non-blank showYqyl entry equal to "1" or case-insensitively "true"; unlike
     * the ad flags, there is no admin override.
     */
    public boolean isShowYqyl() {
        boolean isShowYqyl = false;
        if(config != null) {
            try {
                String value = config.getConfigs().get("showYqyl");
                if (value != null && value.trim().length() > 0) {
                    if(value.equals("1") || Boolean.parseBoolean(value)) {
                        isShowYqyl = true;
                    }
                }
            } catch(Exception e) {
            }
        }
        return isShowYqyl;
    }

    /**
     * A non-blank about entry is used as is; otherwise the about page under the current server
     * base is built.
     */
    public String getAboutUrl() {
        String url = null;
        if(config != null) {
            try {
                String value = config.getConfigs().get("about");
                if (value != null && value.trim().length() > 0) {
                    url = value;
                }
            } catch(Exception e) {
            }
        }
        if(url == null) {
            url = ServerManager.getInstance().getCurrentServer().getBase() + "/client/about.html?FTRFStyle=1";
        }
        return url;
    }

}

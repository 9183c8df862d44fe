package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class App {

    public static final String FOLD_NAME_SD = "TalriZo";

    /**
     * Eagerly created singleton. It has no AppConfig until init is called, so every getter that
     * reads application falls back to null, "", false or "android" before then.
     */
    private static final App currentApp = new App();

    private List<Activity> activities = new ArrayList<Activity>();
    private AppConfig application;

    private String channel;

    private boolean isInFront;

    private boolean isRunServiceAlive;
    public static App currentApp() {
        return currentApp;
    }

    /**
     * Returns null when the context is missing, the manifest has no meta-data, or the key is
     * absent; each of these throws inside the try and the exception is swallowed.
     */
    public static String getApplicationInfoMetaValue(String key){
        try {
            PackageManager pm = currentApp().getApplicationContext().getPackageManager();
            Context context = currentApp().getApplicationContext();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            String channel = data.get(key).toString();
            return channel;
        } catch (Exception e) {
        }
        return null;
    }


    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes a snapshot copy, because finish leads to removeActivity mutating the live list
     * while it is being iterated.
     */
    public void exitApp() {
        List<Activity> acts = new ArrayList<Activity>();
        acts.addAll(activities);
        for (Activity act : acts) {
            act.finish();
        }
    }

    /**
     * Iterates the live list directly. If a finish call removes an entry synchronously, the
     * resulting ConcurrentModificationException is swallowed and the remaining activities stay
     * open.
     */
    public void finishActivities(Class<?>... exceptionActivityClasses) {
        try {
            for (Activity act : activities) {
                boolean b = false;
                if (exceptionActivityClasses != null) {
                    for (Class<?> className : exceptionActivityClasses) {
                        if (className.isInstance(act)) {
                            b = true;
                            break;
                        }
                    }
                }
                if (!b) {
                    act.finish();
                    act.overridePendingTransition(0, 0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A depth of 0 is the top activity and 1 is the one beneath it. With 3 activities and deep 1
     * this returns index 1; any depth at or past the size returns null.
     */
    public Activity getActivityByDeep(int deep) {
        if (activities.size() > deep) {
            return activities.get(activities.size() - 1 - deep);
        }
        return null;
    }

    public AppConfig getApplication() {
        return application;
    }

    public Context getApplicationContext() {
        return application != null ? application.getApplicationContext() : null;
    }

    /**
     * Cached after the first successful read. A failed read leaves the value null, so the next
     * call retries.
     */
    public String getChannel() {
        if (channel == null) {
            if (application != null) {
                try {
                    PackageManager pm = application.getApplicationContext().getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(application.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                    Bundle data = info.metaData;
                    channel = data.get("UMENG_CHANNEL").toString();
                } catch (Exception e) {
                }
            }
        }
        return channel;
    }

    public String getClientName() {
        if(application != null) {
            return application.getChannel();
        }
        return "android";
    }


    public Activity getCurrentActivity() {
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        } else {
            return null;
        }
    }

    public String getCurrentVersion() {
        return application != null ? application.getAppId() : "";
    }

    public String getProjectName() {
        return application != null ? application.getServerUrl() : null;
    }

    /**
     * Returns a copy, so callers can iterate it while activities are added or removed.
     */
    public List<Activity> getRunningActivities() {
        return new ArrayList<Activity>(activities);
    }

    public List<String> getRunningActivityNames() {
        List<String> l = new ArrayList<>();
        for (Activity a : activities) {
            l.add(a.getClass().getName());
        }
        return l;
    }

    /**
     * Returns true as soon as any running activity is an instance of any given class. Passing a
     * null array throws inside the try, which yields false.
     */
    public boolean hasActivity(Class<?>... classes) {
        try {
            for (Activity act : activities) {
                boolean b = false;
                for (Class<?> className : classes) {
                    if (className.isInstance(act)) {
                        b = true;
                        break;
                    }
                }
                if (b) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Repeated calls with the same config are no-ops; a different config replaces the previous
     * one.
     */
    public App init(AppConfig app) {
        if (this.application != app) {
            this.application = app;
        }
        return this;
    }

    public boolean isChannelHuawei() {
        return "huawei".equalsIgnoreCase(getChannel());
    }

    public boolean isTalriZo() {
        return application != null ? application.isDebug() : false;
    }

    public boolean isInFront() {
        return isInFront;
    }

    /**
     * Synchronized because this flag may be written from another thread than the one reading it.
     */
    public synchronized boolean isRunServiceAlive() {
        return isRunServiceAlive;
    }

    public boolean isTV() {
        return application != null ? application.isTestServer() : false;
    }

    public boolean isYogaProject() {
        return application != null ? application.isLocalMode() : false;
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void setIsInFront(boolean isFront) {
        this.isInFront = isFront;
    }

    public synchronized void setRunServiceAlive(boolean isAlive) {
        this.isRunServiceAlive = isAlive;
    }

    public boolean userServerToAuth() {
        return application != null ? application.userServerToAuth() : false;
    }

}

/*
 * Application entry point that supplies AppConfig values. Its onCreate initializes App with itself
 * and then runs AppNavigator.initApp, which sets up startup services.
 */
package com.talrizo.osyg.module;

import android.app.Application;

import com.talrizo.core.app.App;
import com.talrizo.core.app.AppConfig;

public class MainApplication extends Application implements AppConfig {

    @Override public String getAppId() {
        // The version name is looked up once and cached. If the lookup fails it stays null and is
        // tried again on the next call.
        if (versionName == null) {
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
        }
        return versionName;
    }

    @Override public String getChannel() {
        return CHANNELS[0];
    }

    @Override public String getServerUrl() {
        return SERVER_URLS[1];
    }

    @Override public boolean isDebug() {
        return false;
    }

    @Override public boolean isTestServer() {
        return false;
    }

    @Override public boolean isLocalMode() {
        return true;
    }

    @Override public void onCreate() {
        super.onCreate();
        App.currentApp().init(this);
        AppNavigator.initApp(this);
    }

    @Override public boolean userServerToAuth() {
        return true;
    }

    private String versionName;
}

/*
 * Contract for app-wide settings: platform id, channel, server address, debug, test-server and
 * local-mode flags, and the application context, with fixed tables of channel and server names.
 */
package com.talrizo.core.app;

import android.content.Context;

public interface AppConfig {
    String[] CHANNELS = {"android", "androidTV", "androidTV_MI", "MI_LIGHT"};

    String[] SERVER_URLS = {"yoga", "osyg"};

    // 平台标识
    String getAppId();

    //渠道
    String getChannel();

    //服务器地址
    String getServerUrl();

    //是否debug版本
    boolean isDebug();

    //是否是测试服务器
    boolean isTestServer();

    //是否本机模式
    boolean isLocalMode();

    Context getApplicationContext();

    @Deprecated
    boolean userServerToAuth();
}

/*
 * Passes the launching intent, and any later one delivered to this instance, to WechatApi's shared
 * instance, then swaps in an empty intent and finishes at once; the page hooks do nothing.
 */
package com.talrizo.osyg.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.talrizo.core.app.ModelObservable;
import com.talrizo.osyg.module.BaseActivityPh;

public class WXEntryActivity extends BaseActivityPh {

    @Override
    protected void onControllerReady(ModelObservable controller) {

    }

    @Override
    protected void initPage(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatApi.getInstance().handleIntent(this, getIntent());
        setIntent(new Intent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WechatApi.getInstance().handleIntent(this, intent);
        setIntent(new Intent());
        finish();
    }
}

/*
 * Base activity for the app's screens. It locks the screen to portrait and starts the app services
 * on the first activity created if they are not running yet. It offers loading and progress
 * helpers, and it sends activity results to WechatApi before the usual handling. On create it runs
 * an Idc check, and a negative result finishes every activity.
 */
package com.talrizo.osyg.module;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.guard.IIdcListener;
import com.talrizo.core.guard.Idc;
import com.talrizo.core.thread.MainThread;
import com.talrizo.osyg.wxapi.WechatApi;

/**
 * activity基类
 */
public abstract class BaseActivityPh extends BaseActivity {
    @Override
    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void afterCreate() {
        // Starts the services at most once per process through the shared flag, so whichever
        // screen opens first does the work.
        if(!AppNavigator.initialized){
            AppNavigator.initServices(App.currentApp().getApplicationContext());
        }
    }

    public void showLoading() {
        showDialog();
    }

    public void hideLoading() {
        hideDialog();
    }

    /**
     * Counterpart of hideProgressBar: shows the window's indeterminate progress.
     */
    public void showProgressBar() {
        // Wrapped in runOnUiThread so it can be called from request callbacks that may not run on
        // the main thread.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressBarIndeterminateVisibility(true);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        try {
            // A result consumed by WechatApi never reaches the base handler. Exceptions from
            // either path are swallowed.
            if (WechatApi.getInstance().handleIntent(this, data)) {
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Idc().check(this, new IIdcListener() {
            @Override
            public void onIdcResult(boolean bValid) {
                // An invalid check result closes every activity, not only this one.
                if(!bValid){
                    App.currentApp().finishActivities();
                }
            }
        });
    }


}

package com.talrizo.core.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talrizo.core.R;
import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.data.FromInfo;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.response.BaseResult;
import com.talrizo.core.module.AppActions;
import com.talrizo.core.network.request.CacheManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.ImageLoader;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.TaskRunner;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.UiUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.TimerTask;

/**
 * Base page that owns the controller, the annotation bindings, the loading dialog and the app-wide
 * foreground tracking shared by every page.
 */
public abstract class BaseActivity<T extends ModelObservable> extends AppCompatActivity implements PageHost, ModelObservable.ModelListener {

    /**
     * Shared across all pages. It flips to true on the first onStart after the app was inactive,
     * and back to false in onStop once the process leaves the foreground.
     */
    protected static boolean appActive = false;
    private static long activeStartTime = 0;
    private Dialog loadingDialog;
    private View rootView;
    protected boolean initialized = false;
    protected boolean resumed = false;
    protected boolean started = false;
    protected Bundle launchArgs;
    protected T controller;
    private long startTime;
    TimerTask exitTimer;
    private FromInfo payContext = new FromInfo();
    UniqueList<Controller> controllers = new UniqueList<Controller>();

    /**
     * Reuses one dialog per page. Only cancelability and text change between calls, and an empty
     * or null text hides the label.
     */
    private void showLoading(final String txt, final boolean dismissOnClick) {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog == null) {
                        loadingDialog = new Dialog(getSelf());
                        loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
                        loadingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        loadingDialog.setContentView(R.layout.common_loading_view);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                    }
                    // Applied on every call, overriding the non-cancelable defaults set when the
                    // dialog was first built.
                    loadingDialog.setCanceledOnTouchOutside(dismissOnClick);
                    loadingDialog.setCancelable(dismissOnClick);
                    TextView textView = (TextView) loadingDialog.findViewById(R.id.text);
                    textView.setText(txt);
                    textView.setVisibility(txt == null || txt.length() == 0 ? View.GONE : View.VISIBLE);
                    loadingDialog.show();
                } catch (Throwable e) {
                }
            }
        });

    }

    private void dismissLoading() {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Saved state is merged over the intent extras, so saved values win on duplicate keys. This
     * never returns null.
     */
    protected Bundle buildArguments(Bundle savedInstanceState) {
        try {
            Bundle extraBundle = getIntent().getExtras();
            Bundle pageBundle = savedInstanceState;
            if (extraBundle == null) {
                extraBundle = new Bundle();
            }
            if (pageBundle != null) {
                // Because saved state already contains the extras (see onSaveInstanceState),
                // merging here keeps values that were restored from the save.
                extraBundle.putAll(pageBundle);
            }
            return extraBundle;
        } catch (Exception e) {
            return savedInstanceState == null ? new Bundle() : savedInstanceState;
        }
    }

    public BaseActivity getSelf() {
        return this;
    }

    /**
     * 当Model变化发生
     */
    @Override
    public void onModelChanged(int bizType) {
        onModelUpdated();
    }

    @Override
    public void onModelError(final BaseResult baseRes) {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtil.showError(getContext(), baseRes);
            }
        });
    }

    /**
     * 初始化回调事件
     */
    protected abstract void onControllerReady(T controller);

    /**
     * 显示加载框
     *
     * @param loading true:不可取消;false:可取消
     */
    @Override
    public void setLoading(boolean loading) {
        showLoading("", !loading);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        AnnotationUtil.bindView(this);
        AnnotationUtil.bindClick(this);
        controllers.addAll(AnnotationUtil.bindController(this));
    }

    public PageHost asActivityCallback() {
        return this;
    }

    /**
     * The default controller is a plain ModelObservable. A subclass whose T is a subtype must
     * override this, because the unchecked cast is only checked when the field is used.
     */
    protected T createController(Bundle args) {
        T controller = null;
        try {
            controller = (T) new ModelObservable();
        } catch (Exception e) {
        }
        return controller;
    }

    protected abstract void initPage(Bundle savedInstanceState);

    public boolean isPageResumed() {
        return resumed;
    }

    /**
     * Cancels any pending exit timer so an app that returns within the delay is not closed.
     */
    protected void handleAppActive() {
        try {
            MobclickAgent.setCheckDevice(Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        } catch (Exception e) {
        }

        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
        }

        try {
            AppActions.onAppActive(getApplicationContext());
        } catch (Throwable e) {
        }
    }

    /**
     * Persists caches off the main thread. Each step is isolated so that one failing does not skip
     * the others.
     */
    protected void handleAppDeactive() {
        BackgroundExecutor.runOnPool(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheManager.getInstance().open();
                } catch (Exception e) {
                }
                try {
                    CacheManager.getInstance().flush();
                } catch (Exception e) {
                }
                try {
                    SimpleCache.getInstance().save();
                } catch (Exception e) {
                }
                try {
                    ImageLoader.clearImageMemory(getContext());
                } catch (Exception e) {
                }
            }
        });

        // Replaces any earlier timer so that only one exit countdown is ever pending.
        if (exitTimer != null) {
            exitTimer.cancel();
        }
        // 应用在后台停留10分钟后退出
        exitTimer = new TimerTask() {
            @Override
            public void run() {
                Activity activity = App.currentApp().getCurrentActivity();
                // Exits only if, after 10 minutes, the app is still inactive and the top page is
                // not resumed.
                if (activity != null && activity instanceof BaseActivity && !((BaseActivity)activity).isPageResumed() && !BaseActivity.appActive) {
                    App.currentApp().exitApp();
                }
            }
        };
        // 10 * 60 * 1000 = 600000 ms, which is ten minutes.
        TimerUtil.schedule(exitTimer, 10 * 60 * 1000);


        try {
            AppActions.onAppDeactive(getApplicationContext());
        } catch (Throwable e) {
        }
    }

    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void preInit() {
    }

    @Override
    public Activity getActivity() {
        return getSelf();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public View getView() {
        if (rootView == null)
            rootView = findViewById(android.R.id.content);
        return rootView;
    }

    protected void afterCreate() {
    }

    /**
     * 页面阻止用户操作
     */
    @Override
    public void showDialog() {
        setLoading(true);
    }

    /**
     * 页面不阻止用户操作
     */
    @Override
    public void hideDialog() {
        dismissLoading();
    }

    public void hideProgressBar() {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity.this.setProgressBarIndeterminateVisibility(false);
            }
        });
    }

    /**
     * Returns true if the lookup itself fails, which keeps onStop from treating the app as
     * backgrounded on an error.
     */
    public boolean isAppInForeground() {
        try {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    protected final void reloadController() {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onControllerReady(controller);
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * 当Model变化完成
     */
    @Override
    public void onModelUpdated() {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onControllerReady(controller);
                } catch (Exception e) {
                }
            }
        });
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Controllers see the result before the superclass does; an exception in one controller is
        // logged and does not stop the rest.
        for (Controller c : this.getControllers()) {
            try {
                c.dispatchResult(requestCode, resultCode, data);
            } catch (Exception e) {
                UiUtil.logError("Controller, onActivityResult", e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both handlers are bound to the same view names, so onBackPressed may run twice per click.
     */
    @BindClick(name = {"back", "backButton"})
    public final void onBackButtonClicked(View v) {
        try {
            onBackPressed();
        } catch (Exception e) {
        }
    }

    @BindClick(name = {"back", "backButton"})
    public final void onBackClicked(View v) {
        try {
            onBackPressed();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Any controller whose shouldReload returns true consumes the back press, so the page
        // stays open.
        for (Controller c : controllers) {
            if (c.shouldReload()) {
                return;
            }
        }
        try {
            super.onBackPressed();
        } catch (Exception e) {
        }
    }

    public void onBackgroundClicked(View view) {
        UiUtil.hideKeyboard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // lockPortrait and preInit run before super.onCreate, so the orientation is set before the
        // window exists.
        AnnotationUtil.bindObj(this);
        try {
            preInit();
            lockPortrait();
        } catch (Throwable e) {
        }
        super.onCreate(savedInstanceState);
        afterCreate();

        App.currentApp().addActivity(this);
        if (this.getActionBar() != null) {
            hideProgressBar();
        }

        // Arguments must be built before the controller and initPage, which both read launchArgs.
        this.launchArgs = buildArguments(savedInstanceState);

        FromInfo payContext = JsonUtil.toObject(this.launchArgs.getString("KEY_O_PAY_CONTEXT"), FromInfo.class);
        if (payContext != null) {
            this.payContext = payContext;
        }

        this.controller = createController(this.launchArgs);
        if (this.controller != null) {
            this.controller.addListener(this);
        }

        View view = AnnotationUtil.inflateRootView(this, this, null);
        if (view != null) {
            this.setContentView(view);
        }

        // A failure during page setup flushes the cache, logs the error and closes the page
        // instead of crashing.
        try {
            initPage(launchArgs);
        } catch (Throwable e) {
            CacheManager.getInstance().flush();
            UiUtil.logError("init", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            AnnotationUtil.unbindClick(this, getView());
            AnnotationUtil.unbindView(this);
            AnnotationUtil.unbindObj(this);
            AnnotationUtil.unbindController(this);
        } catch (Throwable e) {
            UiUtil.logError("onDestory::unbind", e);
        }

        try {
            // Swaps in an empty view so the old hierarchy is released before the superclass tears
            // the page down.
            setContentView(new View(this));
        } catch (Throwable e) {
        }
        try {
            super.onDestroy();
        } catch (Throwable e) {
            UiUtil.logError("onDestory", e);
        }

        App.currentApp().removeActivity(this);
        rootView = null;
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public void onExitClicked(View v) {
        finish();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageLoader.clearImageMemory(getContext());
        CacheManager.getInstance().flush();
        System.gc();
    }

    public final void onOpClicked(View v) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackClicked(item.getActionView());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);

        resumed = false;
        for (Controller c : controllers) {
            c.onPause();
        }
        EventDispatcher.getInstance().dispatch("NOTIFICATION_ACTIVITY_PAUSE", this);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TaskRunner.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        for (Controller c : controllers) {
            c.onResume();
        }
        EventDispatcher.getInstance().dispatch("NOTIFICATION_ACTIVITY_RESUME", this);
    }

    /**
     * Copies the intent extras into the saved state so buildArguments can rebuild them. If there
     * are no extras, putAll fails and is ignored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putAll(getIntent().getExtras());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        for (Controller c : controllers) {
            c.onStart();
        }

        // Only the first page to start after the app went inactive performs the activation work.
        if (!appActive) {
            appActive = true;
            activeStartTime = System.currentTimeMillis();
            try {
                MobclickAgent.setScenarioType(App.currentApp().getApplicationContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
            } catch (Exception e) {
            }
            try {
                handleAppActive();
            } catch (Throwable e) {
                UiUtil.logError("onAppActive", e);
            }
            App.currentApp().setIsInFront(true);
            EventDispatcher.getInstance().dispatch("NOTIFICATION_APP_ACTIVE", null);
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        for (Controller c : controllers) {
            c.onStop();
        }

        // appActive is cleared only when the process is truly no longer foreground; switching
        // between the app's own pages keeps it set.
        if (!isAppInForeground() && appActive) {
            appActive = false;
            try {
                handleAppDeactive();
            } catch (Throwable e) {
                UiUtil.logError("onAppDeactive", e);
            }
            App.currentApp().setIsInFront(false);
            EventDispatcher.getInstance().dispatch("NOTIFICATION_APP_DEACTIVE", null);
        }
    }

    public void onTitleClicked(View view) {
        View rootView = findViewById(android.R.id.content);
        UiUtil.scrollToTop(rootView);
    }

    public UniqueList<Controller> getControllers() {
        return controllers;
    }

    @Override
    public Bundle getPageArguments() {
        return launchArgs;
    }

    /**
     * Every setContentView variant rebinds views, clicks and controllers. UniqueList presumably
     * stops rebinding from duplicating controllers, though that depends on its own code.
     */
    @Override
    public void setContentView(@LayoutRes final int layoutResID) {
        super.setContentView(layoutResID);
        AnnotationUtil.bindClick(this);
        AnnotationUtil.bindView(this);
        controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        AnnotationUtil.bindView(this);
        AnnotationUtil.bindClick(this);
        controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        AnnotationUtil.bindView(this);
        AnnotationUtil.bindClick(this);
        controllers.addAll(AnnotationUtil.bindController(this));
    }

}

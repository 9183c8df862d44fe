/*
 * Base fragment that owns a ModelObservable and redraws itself whenever that model reports a
 * change. onCreate builds the model from merged arguments and registers the fragment as a weak
 * listener. Model callbacks, which may come from any thread, are posted to the main thread before
 * updateViews or the error display run. onViewCreated binds annotated fields, clicks and
 * controllers, and onDestroyView unbinds them; the fragment forwards start, resume, pause and stop
 * to the tracked controllers. Dialog and loading requests pass through only when the host activity
 * is a BaseActivity.
 */
package com.talrizo.core.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.response.BaseResult;
import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.TaskRunner;
import com.talrizo.core.util.UiUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseFragment<T extends ModelObservable> extends Fragment implements PageHost, ModelObservable.ModelListener {

    protected T model;

    /**
     * Merged arguments from mergeArguments; null until onCreate, and merged again in
     * onActivityCreated.
     */
    protected Bundle arguments;

    /**
     * Starts out holding null, so currentActivity has a defined fallback before onActivityCreated
     * captures the real activity.
     */
    private WeakReference<Activity>activityRef = new WeakReference<Activity>(null);

    /**
     * Filled from AnnotationUtil.bindController in onViewCreated and cleared in onDestroyView, so
     * lifecycle forwarding only reaches controllers of the current view.
     */
    UniqueList<Controller> controllers = new UniqueList<>();

    /**
     * Prefers the attached activity; after detach it falls back to the last activity seen in
     * onActivityCreated, which is null once collected.
     */
    public Activity currentActivity(){
        Activity activity = null;

        if(getActivity()!=null){
            activity = getActivity();
        }else  if(activityRef.get()!=null){
            activity = activityRef.get();
        }

        return activity;
    }

    /**
     * Fragment arguments are copied over the saved state, so on a key clash the argument wins:
     * saved {page=2} with arguments {page=1, id=5} yields {page=1, id=5} inside the saved bundle.
     * Never returns null; with neither bundle it returns an empty Bundle.
     */
    private Bundle mergeArguments(Bundle bundle){
        Bundle arg = getArguments();
        if(bundle!=null && arg!=null){
            bundle.putAll(arg);
        }
        if(bundle!=null){
            return bundle;
        }
        if(arg!=null){
            return arg;
        }
        return new Bundle();
    }

    /**
     * The default builds a plain ModelObservable; subclasses can override it to build their own
     * model from the merged arguments.
     */
    protected T createModel(Bundle bundle){
        try {
            return (T)new ModelObservable();
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public void onModelChanged(int changedTag) {
        // Every tag triggers a full redraw; the tag value is not inspected here.
        onModelUpdated();
    }

    @Override
    public void onModelError(final BaseResult errorResult) {
        // Errors can be reported off the main thread, so the UI call is posted.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtil.showError(getContext(), errorResult);
            }
        });
    }

    /**
     * 根据数据更新界面
     */
    protected abstract void updateViews(T model);

    @Override
    public void setLoading(boolean loading) {
        // setLoading, showDialog and hideDialog do nothing unless the host activity is a
        // BaseActivity.
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).setLoading(loading);
        }
    }

    /**
     * 代替findViewById
     */
    public View findViewByIdSafe(int viewId){
        try {
            // getView() is null before onCreateView and after the view is destroyed; the resulting
            // exception is caught and null is returned.
            return getView().findViewById(viewId);
        }catch (Exception ignore){}
        return null;
    }

    /**
     * 在实例化Fragment时调用
     */
    protected void onInit() {

    }

    /**
     * 初始化Fragment，在onActivityCreated()中调用
     */
    protected abstract void onInitData(Bundle bundle);

    /**
     * Fragment重新活动时调用
     */
    protected void onRestart(){

    }

    public PageHost asPageHost() {
        return this;
    }
    /**
     * 运行在主线程中
     */
    public final void refreshView(){
        // Unlike onModelUpdated, this skips updateViews when the fragment has no view; both
        // swallow exceptions thrown by updateViews.
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getView() != null) {
                        updateViews(model);
                    }
                }catch (Exception e){}
            }
        });
    }

    @Override
    public Context getApplicationContext() {
        // Only valid while attached, since getActivity() is null otherwise.
        return getActivity().getApplicationContext();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, so callers get null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void showDialog() {
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).showDialog();
        }
    }

    @Override
    public void hideDialog() {
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity){
            ((BaseActivity)activity).hideDialog();
        }
    }

    @Override
    public void onModelUpdated() {
        MainThread.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    updateViews(model);
                }catch (Exception e){}
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Captured here so currentActivity still has an activity after detach.
        activityRef = new WeakReference<Activity>(getActivity());
        try {
            // Arguments are merged again with this call's saved state before onInitData runs; its
            // failures are logged rather than thrown, so creation still completes.
            this.arguments = mergeArguments(savedInstanceState);
            onInitData(this.arguments);
        }catch (Throwable e){
            UiUtil.logError("init", e);
        }
    }

    @BindClick
    public void onBackButtonClicked(View view) {
        // Both back handlers forward to the activity's back press; when detached, the null
        // activity raises an exception that is ignored.
        try {
            getActivity().onBackPressed();
        }catch (Exception e){}
    }

    @BindClick
    public void onBackClicked(View view) {
        try {
            getActivity().onBackPressed();
        }catch (Exception e){}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a top-level fragment is retained across configuration changes; Android does not
        // allow retaining a fragment nested in another fragment.
        if(getParentFragment()==null) {
            setRetainInstance(true);
        }
        // onInit runs before arguments are merged and before the model exists.
        onInit();
        this.arguments = this.mergeArguments(savedInstanceState);
        // On a retained instance the existing model is kept instead of being rebuilt.
        this.model = this.model != null ? this.model : this.createModel(this.arguments);
        if(this.model!=null) {
            // The model holds the fragment only weakly, so registration does not keep the fragment
            // alive.
            this.model.addListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        return AnnotationUtil.inflateRootView(inflater.getContext(), this, container);
    }

    @Override
    public void onDestroyView() {
        AnnotationUtil.unbindClick(this, getView());
        AnnotationUtil.unbindView(this);
        AnnotationUtil.unbindObj(this);
        AnnotationUtil.unbindController(this);
        // Emptied so start, resume, pause and stop no longer reach controllers of the destroyed
        // view; onViewCreated refills it.
        controllers.clear();
        super.onDestroyView();
    }

    @BindClick
    public void onExitClicked(View view){

    }

    @BindClick
    public void onOpClicked(View view){

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The analytics page name is the concrete subclass's simple name; failures are ignored
            // so controller forwarding still runs.
            MobclickAgent.onPageEnd(BaseFragment.this.getClass().getSimpleName());
        }catch (Exception e){}

        for(Controller controller:controllers){
            controller.onPause();
        }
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
    public void onResume() {
        super.onResume();
        try {
            MobclickAgent.onPageStart(BaseFragment.this.getClass().getSimpleName());
        }catch (Exception e){}
        for(Controller controller:controllers){
            controller.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Arguments are copied into the saved state so mergeArguments sees them again after the
        // fragment is recreated.
        try {
            Bundle bundle = getArguments();
            if(bundle!=null) {
                outState.putAll(bundle);
            }
        }catch (Exception ignore){
        }
    }

    /**
     * False until the first onStart; a retained instance keeps its value across a configuration
     * change.
     */
    private boolean started;

    @Override
    public void onStart() {
        // Every start after the first calls onRestart before the framework's onStart; the first
        // start only sets the flag.
        if(this.started){
            onRestart();
        }
        this.started = true;
        super.onStart();
        for(Controller controller:controllers){
            controller.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for(Controller controller:controllers){
            controller.onStop();
        }
    }

    @BindClick
    public void onTitleClicked(View view){
        // Scrolls the content view found inside this fragment's view; findViewByIdSafe gives null
        // when it is absent.
        UiUtil.scrollToTop(findViewByIdSafe(android.R.id.content));
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AnnotationUtil.bindObj(this);
        AnnotationUtil.bindView(this, view);
        AnnotationUtil.bindClick(this, view);
        // Controllers found during binding are tracked here for lifecycle forwarding.
        this.controllers.addAll(AnnotationUtil.bindController(this));
    }

    @Override
    public Bundle getPageArguments() {
        return arguments;
    }
}

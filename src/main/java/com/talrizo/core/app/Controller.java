/*
 * Base for a reusable piece of a page bound to a view. attach stores the view and arguments, binds
 * annotated views, clicks, objects and child controllers, then calls onViewBound and finally
 * onInit, so onInit sees everything already bound. destroy undoes that binding and drops the view.
 * Lifecycle calls come from the hosting page, and activity results reach onResult only through
 * dispatchResult.
 */
package com.talrizo.core.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.annotation.AnnotationUtil;

import java.util.HashSet;
import java.util.Set;

public abstract class Controller implements PageHost {

    View view;
    Bundle args;
    boolean started;

    /**
     * dispatchResult forwards only request codes stored here; any other code is ignored.
     */
    Set<Integer> requestCodes = new HashSet<>();

    com.talrizo.core.data.FromInfo lifecycle = new com.talrizo.core.data.FromInfo();
    com.talrizo.core.data.UniqueList<Controller> children = new com.talrizo.core.data.UniqueList<>();

    public void destroy(){
        // onViewUnbound runs first, while the view and bound fields are still set; the view is
        // cleared last.
        onViewUnbound(this.view);
        AnnotationUtil.unbindView(this);
        AnnotationUtil.unbindClick(this, view);
        AnnotationUtil.unbindObj(this);
        AnnotationUtil.unbindController(this);
        children.clear();
        this.view =null;
    }


    public abstract void onInit(Bundle bundle);

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStop() {

    }

    public void onStart() {
        // onFirstStart is called only on the first start, because started is still false on the
        // first call.
        if(!this.started){
            onFirstStart();
        }
        this.started = true;
    }

    public void onFirstStart(){

    }

    public boolean shouldReload(){
        return false;
    }

    protected void onViewBound(View view){

    }

    protected void onViewUnbound(View view){

    }

    public void attach(View view, Bundle bundle){
        this.view = view;
        this.args = bundle;

        AnnotationUtil.bindView(this, view);
        AnnotationUtil.bindClick(this, view);
        AnnotationUtil.bindObj(this);
        children.addAll(AnnotationUtil.bindController(this));

        onViewBound(view);

        onInit(bundle);
    }

    public void dispatchResult(int request, int result, Intent data){
        if(requestCodes.contains(request)){
            onResult(request, result, data);
        }
    }

    protected void onResult(int request, int result, Intent data){

    }

}

/*
 * Observable base for page models. Listeners are stored as weak references, so a registered page
 * is not kept alive by its model. Each notify method copies the live listeners under the object's
 * lock, then calls them outside the lock on the calling thread, ignoring any exception a listener
 * throws. BaseFragment registers itself in onCreate and moves these callbacks to the main thread.
 */
package com.talrizo.core.app;

import com.talrizo.core.response.BaseResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ModelObservable {

    /**
     * Each callback matches one notify method below, and implementations may be called from any
     * thread.
     */
    interface ModelListener {

        void onModelUpdated();

        void onModelError(BaseResult errorResult);

        /**
         * 在notifyModelUpdate(int)中通知的数字
         */
        void onModelChanged(int i);
    }

    /**
     * Marked JsonIgnore so Jackson neither serializes nor fills the listener list along with model
     * data.
     */
    @JsonIgnore
    List<WeakReference<ModelListener>>listeners = new ArrayList<>();

    private void pruneListeners(){
        // The index advances only when nothing was removed: [dead, dead, live] removes at index 0
        // twice, then keeps the live entry and stops.
        for(int i=0;i<this.listeners.size();){
            if(this.listeners.get(i).get()==null){
                this.listeners.remove(i);
            }else {
                i++;
            }
        }
    }

    @JsonIgnore
    public void addListener(ModelListener listener) {
        // Null is ignored, and a listener already present by identity is not added again; dead
        // references are pruned on every call.
        if(listener==null) return;
        synchronized (this) {
            boolean contains = false;
            for(WeakReference<ModelListener>listenerWeakReference:this.listeners){
                if(listenerWeakReference!=null && listenerWeakReference.get()==listener){
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                this.listeners.add(new WeakReference<ModelListener>(listener));
            }
            pruneListeners();
        }
    }

    /**
     * 通知数据错误
     */
    @JsonIgnore
    public void notifyModelResponseError(BaseResult errorResult) {
        List<ModelListener> modelListeners = new ArrayList<>();

        synchronized (this) {
            for(WeakReference<ModelListener>listenerWeakReference:this.listeners){
                // Notify methods do not prune; null or cleared references are simply skipped.
                final ModelListener listener = listenerWeakReference==null?null:listenerWeakReference.get();
                if(listener!=null){
                    modelListeners.add(listener);
                }
            }
        }

        for(ModelListener listener:modelListeners){
            try{
                listener.onModelError(errorResult);
            }catch (Exception e){

            }
        }
    }

    /**
     * 通知数据更新
     */
    @JsonIgnore
    public void notifyModelUpdate() {
        List<ModelListener> modelListeners = new ArrayList<>();

        synchronized (this) {
            for(WeakReference<ModelListener>listenerWeakReference:this.listeners){
                final ModelListener listener = listenerWeakReference==null?null:listenerWeakReference.get();
                if(listener!=null){
                    modelListeners.add(listener);
                }
            }
        }

        for(ModelListener listener:modelListeners){
            try{
                listener.onModelUpdated();
            }catch (Exception e){

            }
        }
    }

    /**
     * 通知局部更新
     * @param tag 具体通知的内容
     */
    @JsonIgnore
    public void notifyModelUpdate(int tag) {
        List<ModelListener> modelListeners = new ArrayList<>();

        synchronized (this) {
            for(WeakReference<ModelListener>listenerWeakReference:this.listeners){
                final ModelListener listener = listenerWeakReference==null?null:listenerWeakReference.get();
                if(listener!=null){
                    modelListeners.add(listener);
                }
            }
        }

        for(ModelListener listener:modelListeners){
            try{
                listener.onModelChanged(tag);
            }catch (Exception e){

            }
        }
    }
}

/*
 * Process-wide event bus keyed by string. Listeners are held through weak references, so a
 * listener that nothing else references can be collected and silently stop receiving events.
 * dispatch copies the live listeners for a key under the lock and calls them outside it, so a
 * callback may itself register or dispatch. An exception from one listener is logged and the rest
 * still run. Dead references are removed only during dispatch.
 */
package com.talrizo.core.app;

import com.talrizo.core.util.UiUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 事件分发器
 */
public class EventDispatcher {

    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance(){
        return INSTANCE;
    }

    public interface EventListener{
        void onEvent(String key, Object value);
    }

    /**
     * ConcurrentHashMap rejects null keys, so register and dispatch need a non-null key.
     */
    private Map<String, List<WeakReference<EventListener>>> listenersByKey = new ConcurrentHashMap<>();

    /**
     * 注册弱引用监听器
     */
    public synchronized void register(EventListener listener, String key){
        List<WeakReference<EventListener>> listenerList = this.listenersByKey.get(key);

        // A listener already registered for this key, compared by identity, is not added twice;
        // the same listener may still be registered under other keys.
        if(!containsListener(listenerList, listener)){
            if(listenerList==null){
                listenerList = new ArrayList<>();
                this.listenersByKey.put(key, listenerList);
            }
            listenerList.add(new WeakReference<EventListener>(listener));
        }
    }

    /**
     * 分发事件
     * @param value 事件参数
     */
    public void dispatch(String key, Object value){
        List<EventListener> eventListeners;

        synchronized (this) {
            List<WeakReference<EventListener>> listenerList = this.listenersByKey.get(key);

            removeDeadRefs(listenerList);

            if (listenerList == null || listenerList.size() == 0) {
                return;
            }
            eventListeners = new ArrayList<>(liveItems(listenerList));
        }
        for(EventListener listener:eventListeners){
            try {
                listener.onEvent(key, value);
            }catch (Exception e){
                UiUtil.logError("NC", e);
            }
        }
    }

    private <T>List<T>liveItems(List<WeakReference<T>>refs){
        List<T> items = new ArrayList<>();
        if(refs!=null){
            for(WeakReference<T>itemRef:refs){
                T t = itemRef.get();
                if(t!=null){
                    items.add(t);
                }
            }
        }
        return items;
    }

    private <T>boolean containsListener(List<WeakReference<T>>refs, T item){
        if(refs==null || item==null) return false;
        for(WeakReference<T>itemRef:refs){
            if(itemRef.get()==item){
                return true;
            }
        }
        return false;
    }

    private <T>void removeDeadRefs(List<WeakReference<T>>refs){
        if(refs==null) return;
        // Walks backwards so removing an entry does not shift entries not yet checked.
        for (int i = refs.size() - 1; i >= 0; i--) {
            if (refs.get(i).get() == null) {
                refs.remove(i);
            }
        }
    }

}

package io.selvedex.sdk.core;

import android.os.Handler;
import android.os.Looper;

import io.selvedex.sdk.component.IObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Delivers action maps to observers on the main thread.
 */
public class ActionNotifier {
    public List<IObserver<HashMap<String, Object>>> observers;
    public Handler handler;

    public ActionNotifier(){
        this.observers = new ArrayList<>();
        // Bound to the main looper, so observers run on the UI thread whichever thread posts.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The instance, and its Handler, are created on first access to the holder.
     */
    public static class ActionNotifierHolder {
        final public static ActionNotifier instance = new ActionNotifier();
    }

    /**
     * Post an action to ui thread to notify observers
     * @param actionId id of the action
     * @param actionType type of the action
     * @param actionArg argument of the action
     * @param isClosed closed flag passed on to observers
     */
    public void postAction(String actionId, String actionType, String actionArg, boolean isClosed) {
        // Observers read these four keys; isClosed is stored as a Boolean.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("actionId", actionId);
        map.put("actionType", actionType);
        map.put("actionArg", actionArg);
        map.put("isClosed", isClosed);
        handler.post(() -> notifyObservers(map));
    }


    /**
     * Notify observers of the action
     * @param map map of the action
     */
    private void notifyObservers(HashMap<String, Object> map){
        for(IObserver<HashMap<String, Object>> observer: observers) {
            observer.update(map);
        }
    }


}

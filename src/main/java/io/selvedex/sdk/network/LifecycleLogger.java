package io.selvedex.sdk.network;

import android.app.Activity;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.configuration.AppConfiguration;
import io.selvedex.sdk.core.SdkCore;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.repository.EventDispatcher;

import java.lang.ref.WeakReference;

/**
 * The SDK core as the states and the facade's lifecycle calls see it: it follows the app's current
 * activity and passes its changes to the repository.
 */
public class LifecycleLogger extends SdkCore implements AppConfiguration {
    public WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public LifecycleLogger(ServiceLocator locator) {
        super(locator);
    }

    @Override
    public EventDispatcher getDataRegistry() {
        return locator.getStorage();
    }

    public void onActivity(Activity activity) {
        if (activity == null) return;
        currentActivity = new WeakReference<>(activity);
        repository().onActivityResumed(activity);
    }

    public void removeActivity(Activity activity) {
        if (currentActivity.get() == activity) currentActivity = new WeakReference<>(null);
        repository().onActivityPaused(activity);
    }

    public void releaseActivity(Activity activity) {
        repository().dismissDialog(activity);
    }

    /**
     * Stops the repository's background work.
     */
    public void shutdown() {
        repository().closeResources();
    }

    /**
     * GDPR forget-me: the server is told, and the events waiting to be sent are dropped.
     */
    public void clear() {
        repository().requestGdprForgetMe();
        locator.getEventQueue().buffer.clear();
        locator.unsentEventQueueProvider.get().pendingPackages.clear();
        locator.unsentEventQueueProvider.get().saveUnsentPackages();
    }

    public void log(String message) {
        AbxLog.d(message, true);
    }
}

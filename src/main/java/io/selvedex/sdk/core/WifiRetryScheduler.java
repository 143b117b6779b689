/*
 * Runs a daemon timer that, one minute after start and every minute after that, calls update(null)
 * on each observer of the upload timer to prompt another upload attempt. start and cancel are
 * synchronized. start does nothing while a timer exists, and cancel clears the field, because a
 * cancelled java.util.Timer cannot be scheduled again and a later start needs a new one.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.repository.EventDispatcher;

import java.util.Timer;
import java.util.TimerTask;

/**
 * While Wi-Fi is up, retries the upload of waiting events every minute.
 */
public class WifiRetryScheduler implements Cancellable {
    public final EventDispatcher registry;
    public Timer timer;

    public WifiRetryScheduler(EventDispatcher registry) {
        this.registry = registry;
    }

    public synchronized void start() {
        if (timer != null) return;
        timer = new Timer("selvedex-wifi-retry", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AbxLog.d("Wi-Fi retry of waiting events", true);
                for (io.selvedex.sdk.component.IObserver<Void> o : UploadTimer.instance().observers) o.update(null);
            }
        }, 60000L, 60000L);
    }

    @Override
    public synchronized void cancel() {
        if (timer != null) timer.cancel();
        timer = null;
    }
}

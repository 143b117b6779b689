/*
 * A timer task whose every run flushes the TimerObserver's posted events to its observers.
 */
package io.selvedex.sdk.session;

import java.util.TimerTask;

public class PeriodicTimerTask extends TimerTask {
    public final TimerObserver observer;

    public PeriodicTimerTask(TimerObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.refresh();
    }
}

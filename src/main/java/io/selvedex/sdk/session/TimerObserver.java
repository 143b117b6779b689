/*
 * Queues the events posted during a session and, at each periodic tick, delivers them in posting
 * order to every observer. SdkFacade starts the timer, and stopTimer cancels it.
 */
package io.selvedex.sdk.session;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.initializing.SdkFacade;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The periodic timer of an active session: each tick hands the events posted to it since the last
 * tick to its observers.
 */
public class TimerObserver {
    public final List<IObserver<AbxEvent>> observers = new CopyOnWriteArrayList<>();
    public final Queue<AbxEvent> posted = new ConcurrentLinkedQueue<>();
    public WeakReference<Timer> timerRef;
    public Timer timer;
    public WeakReference<TimerTask> taskRef;
    public TimerTask task;

    public void post(AbxEvent event) {
        posted.add(event);
    }

    public void startRefresh() {
        SdkFacade.startPeriodicTimer(this);
    }

    public void refresh() {
        // Polling drains the queue, so each event reaches the observers once. Events posted while
        // the loop runs go out in the same tick.
        for (AbxEvent e; (e = posted.poll()) != null; ) {
            for (IObserver<AbxEvent> o : observers) o.update(e);
        }
    }

    public void stopTimer() {
        AbxLog.d("periodic timer stopped", true);
        // Cancels both the task and the timer, then drops every reference, strong and weak.
        if (task != null) task.cancel();
        if (timer != null) timer.cancel();
        task = null;
        timer = null;
        taskRef = null;
        timerRef = null;
    }
}

/*
 * Runs a repeating java.util.Timer that calls update(null) on every registered observer, first
 * after one period and then every uploadPeriodMillis. schedule starts it only when no timer is
 * held. cancel stops both the task and the timer, so a later schedule can start a fresh one. The
 * instance registers itself with TimerRegistry when constructed, and the holder gives one shared
 * instance.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UploadTimer implements Cancellable {

    public WeakReference<Timer> timerRef;
    public Timer timer;
    public WeakReference<TimerTask> taskRef;
    public TimerTask task;
    public int uploadCount = 30;
    public int uploadPeriodMillis = 60000; // 1 minute
    public ArrayList<IObserver<Void>> observers;

// region hidden
    public static class InstanceHolder {
        final public static UploadTimer instance = new UploadTimer();
    }

    public UploadTimer() {
        this.observers = new ArrayList<>();
        TimerRegistry.getInstance().register(this);
    }

    public static UploadTimer instance() {
        return InstanceHolder.instance;
    }

    public void addObserver(IObserver<Void> observer) {
        observers.add(observer);
    }

    /**
     * Makes sure the timer runs.
     */
    public void refresh() {
        schedule();
    }


// endregion hidden

    public final void schedule(){
        // The strong timer field keeps the weak reference from being cleared, so a repeated call
        // while the timer is running returns here.
        if (timerRef != null && timerRef.get() != null) {
            return;
        }else{
            timerRef = new WeakReference<Timer>(new Timer());
            timer = timerRef.get();
            synchronized (timer) {
                taskRef = new WeakReference<>(new TimerTask() {
                    @Override
                    public void run() {
                        AbxLog.d("Trying to upload events every " + uploadPeriodMillis / 1000 + " seconds.", true);
                        // Observers are updated on the Timer's background thread, in the order
                        // they were added.
                        for (IObserver<Void> ob : observers) {
                            ob.update(null);
                        }
                    }
                });
                task = taskRef.get();
                if (timer != null) {
                    try {
                        long delay = uploadPeriodMillis;
                        long interval = uploadPeriodMillis;
                        // A scheduling failure, such as a negative period, is logged and triggers
                        // cancel, so the next schedule builds a new timer.
                        timer.schedule(task, delay, interval);
                    } catch (Exception e) {
                        AbxLog.w(e, true);
                        this.cancel();
                    }
                }
            }
        }
    }

    @Override
    public void cancel() {
        AbxLog.w("eventBusTimer is cancelled", true);
        try {
            // Each of task and timer falls back to its weak reference when the strong field is
            // null. Both fields are then cleared so that schedule treats the timer as gone.
            if (this.task == null && taskRef != null) {
                this.task = taskRef.get();
            }
            if (this.task != null) {
                this.task.cancel();
                this.task = null;
                this.taskRef = null;
            }

            if (this.timer == null && this.timerRef != null) {
                this.timer = this.timerRef.get();
            }
            if (this.timer != null) {
                synchronized (this.timer) {
                    if (this.timer != null) {
                        this.timer.cancel();
                        this.timer.purge();
                        this.timer = null;
                        this.timerRef = null;
                    }
                }
            }
        } catch (Exception e) {
            AbxLog.w(e, true);
        }
    }

}

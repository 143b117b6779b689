/*
 * Runnable that asks the given unsent-event queue to flush, ignoring the completion's result.
 */
package io.selvedex.sdk.core;

public class QueueFlushTask implements Runnable {
    public final UnsentEventQueue queue;
    public QueueFlushTask(UnsentEventQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.flush((result)->{
        });
    }
}

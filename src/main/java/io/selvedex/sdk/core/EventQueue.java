/*
 * Collects events in an in-memory buffer and moves them as one EventPackage into the
 * unsent-package queue. A move happens when ten or more events are buffered, when an event's
 * package id is in the filter set, or when the upload timer calls update. Each move replaces the
 * buffer with a new empty queue. flush hands the buffer over and calls saveUnsentPackages instead
 * of sending, while flushWithCompletion asks the unsent queue to flush and passes the completion
 * on.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.event.EventPackage;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.device.PackageIdFilter;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.Result;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EventQueue implements IObserver<Void> {

    public Queue<EventModel> buffer;
    public UnsentEventQueue queueStore;
    public PackageIdFilter packageIdFilter;

    public EventQueue(UnsentEventQueue queueStore, PackageIdFilter packageIdFilter) {
        this.queueStore = queueStore;
        this.packageIdFilter = packageIdFilter;
        buffer = new ConcurrentLinkedQueue<>();
        // Registering here makes each upload-timer notification call update, which sends
        // everything buffered.
        UploadTimer.instance().addObserver(this);
    }

    public final void flushIfFull() {
        if (buffer == null) return;

        synchronized (buffer) {
            // Example: the tenth enqueued event makes size 10, so the flushIfFull after its add
            // packages all ten.
            int flushCount = 10;
            if (buffer.size() >= flushCount) {
                queueStore.enqueue(new EventPackage(buffer));
                buffer = new ConcurrentLinkedQueue<>();
            }
        }
    }

    public void flushIfReady(){
        UnsentEventQueue queue = queueStore;
        QueueFlushTask flushTask = new QueueFlushTask(queue);
        UploadTimer timer = UploadTimer.InstanceHolder.instance;
        LinkedList<EventPackage> pendingPackages = queue.pendingPackages;

        AbxLog.d("EventQueue size : " + pendingPackages.size(), true);
        timer.refresh();
        // 대기 중인 패키지가 업로드 기준의 1/10 이상이면 즉시 전송
        if (pendingPackages.peek() != null && pendingPackages.size() >= timer.uploadCount / 10) {
            AbxLog.d("Trying to upload " + timer.uploadCount + " events.", true);
            flushTask.run();
        }
    }

    public final synchronized void flushWithCompletion(Completion<Result<Empty>> completion) {
        if (buffer == null) {
            completion.handle(io.selvedex.sdk.domain.model.Error.of("eventBuffer is null"));
            return;
        }

        synchronized (buffer) {
            // An empty buffer is not packaged, but the unsent queue is still flushed so the
            // completion is handed on.
            if (buffer.size() > 0) {
                queueStore.enqueue(new EventPackage(buffer));
                queueStore.flush(completion);
                buffer = new ConcurrentLinkedQueue<> ();
            } else {
                queueStore.flush(completion);
            }
        }
    }

    public void flush() {
        if (buffer == null) {
            buffer = new ConcurrentLinkedQueue<>();
        }
            
        // Same hand-over as flushWithCompletion, but saveUnsentPackages runs in place of sending
        // on both branches.
        if (buffer.size() > 0) {
            queueStore.enqueue(new EventPackage(buffer));
            queueStore.saveUnsentPackages();
            buffer = new ConcurrentLinkedQueue<>();
        } else {
            queueStore.saveUnsentPackages();
        }
    }

    public void flushAndComplete(Completion<Result<Empty>> completion) {
        flushWithCompletion(completion);
    }

    public void flushNow() {
        flushWithCompletion((result) -> {
        });
    }

    public synchronized void enqueue(EventModel eventItem) {
        if (buffer == null) {
            buffer = new ConcurrentLinkedQueue<>();
        } else {
            flushIfFull();
        }

        buffer.add(eventItem);

        String packageId = eventItem.packageId;
        // An event whose package id is in the filter set is sent at once together with everything
        // buffered before it.
        if (packageIdFilter.packageIds.contains(packageId)) {
            flushWithCompletion((result) -> {
            });
        } else {
            flushIfFull();
        }
    }

    @Override
    public void update(Void event) {
        flushNow();
    }
}

package io.selvedex.sdk.core;

import io.selvedex.sdk.event.EventPackage;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;

import java.util.LinkedList;

public class SendCompletionListener implements EventPackageSender.SendCallback {
    public final UnsentEventQueue queue;
    public final Completion completion;

    public SendCompletionListener(UnsentEventQueue queue, Completion completion) {
        this.queue = queue;
        this.completion = completion;
    }

    /**
     * The package is put back even with a null completion; only the error report is skipped then.
     */
    public void onSendFailed(EventPackage eventPackage) {
        UnsentEventQueue queue = this.queue;
        // 이미 전송에 성공한 패키지가 아니면 대기열 맨 앞에 다시 넣는다
        if (!queue.sentPackageIds.contains(eventPackage.packageId)) {
            // Both branches place the package at the head of pendingPackages. The completion still
            // receives an error when the package had already succeeded.
            boolean empty = queue.pendingPackages.isEmpty();
            LinkedList<EventPackage> pendingPackages = queue.pendingPackages;
            if (empty) {
                pendingPackages.offer(eventPackage);
            } else {
                pendingPackages.addFirst(eventPackage);
            }
        }
        if (this.completion == null) {
            AbxLog.e("completion is null", true);
            return;
        }
        this.completion.handle(io.selvedex.sdk.domain.model.Error.of("network connection error"));
    }
}

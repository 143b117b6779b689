package io.selvedex.sdk.tasks;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.SdkCore;
import io.selvedex.sdk.data.EventType;

/**
 * After a store install: notes whether the first open (which reads the install referrer) is
 * still to come.
 */
public class PostInstallTask {
    public final SdkCore core;

    public PostInstallTask(SdkCore core) {
        this.core = core;
    }

    public void execute() {
        boolean pending = core.locator.getStorage().getString(EventType.STRING_LAST_FIRSTOPEN_ID, null) == null;
        AbxLog.d("store install, first open " + (pending ? "pending: the referrer is read then" : "done"), true);
    }
}

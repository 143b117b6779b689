package io.selvedex.sdk.tasks;

import io.selvedex.sdk.core.SdkCore;

/**
 * What the active state sets up when it is made: the periodic upload.
 */
public class InitialSetupTask {
    public final SdkCore core;

    public InitialSetupTask(SdkCore core) {
        this.core = core;
    }

    public void execute() {
        core.prepare();
    }
}

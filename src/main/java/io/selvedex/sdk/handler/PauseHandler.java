package io.selvedex.sdk.handler;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.network.LifecycleLogger;

/**
 * What the remote pause does before the SDK stops: the upload stops and waiting events are kept.
 */
public class PauseHandler {
    public final LifecycleLogger logger;

    public PauseHandler(LifecycleLogger logger) {
        this.logger = logger;
    }

    public void execute() {
        AbxLog.d("Selvedex paused by remote config", true);
        if (logger != null) logger.deactivate();
    }
}

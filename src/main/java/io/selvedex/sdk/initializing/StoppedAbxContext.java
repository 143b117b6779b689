package io.selvedex.sdk.initializing;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.network.LifecycleLogger;

/**
 * The state after the SDK was disabled: every command is refused (with the reason it stopped) except a
 * restart, which asks the server to restart (or initialize) this device before the SDK starts again.
 */
public class StoppedAbxContext implements AbxContext {
    public final String reason;
    public final LifecycleLogger logger;

    public StoppedAbxContext(String reason, LifecycleLogger logger) {
        this.reason = reason;
        this.logger = logger;
        AbxLog.w("Selvedex SDK stopped: " + reason, true);
    }

    @Override
    public Result<String> initialize(Context context, String appKey, String secretKey) {
        return Error.of("Selvedex SDK is stopped: " + reason);
    }

    @Override
    public Result<Empty> restartSDK(String appKey) {
        return logger.restartSdk(appKey);
    }
}

package io.selvedex.sdk.status;

import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.repository.EventDispatcher;

public final class SdkStatusChecker {
    private SdkStatusChecker() {
    }

    /**
     * Runs refresh first (it may update the stored flags), then tells whether GDPR forget-me,
     * pause or stop holds.
     */
    public static boolean isDisabled(EventDispatcher registry, Runnable refresh) {
        refresh.run();
        return SdkHelper.checkKey(registry, () -> { })
                || SdkHelper.isPaused(registry)
                || SdkHelper.isStopped(registry);
    }
}

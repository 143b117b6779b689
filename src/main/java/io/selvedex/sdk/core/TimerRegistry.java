package io.selvedex.sdk.core;

/**
 * The registry each UploadTimer registers with; nothing stops timers through it, so it keeps none.
 */
public class TimerRegistry {
    private static final TimerRegistry INSTANCE = new TimerRegistry();

    public static TimerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Cancellable timer) {
    }
}

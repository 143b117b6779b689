package io.selvedex.sdk.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every timer of the SDK, so they can be stopped together.
 */
public class TimerRegistry {
    private static final TimerRegistry INSTANCE = new TimerRegistry();
    public final List<Cancellable> timers = new CopyOnWriteArrayList<>();

    public static TimerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Cancellable timer) {
        timers.add(timer);
    }

    public void cancelAll() {
        for (Cancellable c : timers) c.cancel();
    }
}

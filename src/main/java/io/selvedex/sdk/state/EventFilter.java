package io.selvedex.sdk.state;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.status.SdkStatusChecker;

/**
 * Drops events that must not be sent: nameless ones, names over 128 characters, and every event
 * while the SDK is disabled (GDPR forget-me, pause, stop).
 */
public class EventFilter {
    public static final int MAX_NAME_LENGTH = 128;
    public final EventDispatcher registry;

    public EventFilter(EventDispatcher registry) {
        this.registry = registry;
    }

    public boolean isFiltered(String name, String group) {
        if (name == null || name.isEmpty() || name.length() > MAX_NAME_LENGTH) {
            AbxLog.w("Event name is invalid: " + group + ":" + name, true);
            return true;
        }
        if (SdkStatusChecker.isDisabled(registry, () -> { })) {
            AbxLog.d("SDK is disabled, dropping " + group + ":" + name, true);
            return true;
        }
        return false;
    }
}

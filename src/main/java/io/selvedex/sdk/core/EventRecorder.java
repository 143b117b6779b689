/*
 * Tracks user events by key in a synchronized set that lives only in memory, so isStored is true
 * only for events recorded since the process started. Two events with equal keys count as one.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.domain.model.UserEvent;
import io.selvedex.sdk.repository.EventDispatcher;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which user events were recorded in this process.
 */
public class EventRecorder {
    public final EventDispatcher registry;
    public final Set<String> recorded = Collections.synchronizedSet(new HashSet<>());

    public EventRecorder(EventDispatcher registry) {
        this.registry = registry;
    }

    public void record(UserEvent event) {
        recorded.add(event.key());
    }

    public boolean isStored(UserEvent event) {
        return recorded.contains(event.key());
    }
}

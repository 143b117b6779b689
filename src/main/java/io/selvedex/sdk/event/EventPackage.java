package io.selvedex.sdk.event;

import io.selvedex.sdk.domain.model.EventModel;

import java.util.Collection;
import java.util.UUID;

/**
 * A batch of event models sent in one request, with an id that marks it as sent.
 */
public class EventPackage {
    public final String packageId;
    public final Collection<EventModel> events;

    public EventPackage(Collection<EventModel> events) {
        this.packageId = UUID.randomUUID().toString();
        this.events = events;
    }
}

/*
 * Wraps a collection of event models in a new EventPackage on each call.
 */
package io.selvedex.sdk.tracking;

import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.event.EventPackage;

import java.util.Collection;

public class EventPackageFactory {
    public EventPackage create(Collection<EventModel> events) {
        return new EventPackage(events);
    }
}

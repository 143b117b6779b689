/*
 * Bundles the registry, the repository that event logging goes through and the factory of event
 * packages. It adds no behaviour and only keeps the three references given at construction for
 * callers to share.
 */
package io.selvedex.sdk.controller;

import io.selvedex.sdk.data.Repository;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.tracking.EventPackageFactory;

/**
 * Holds the repository events are logged through.
 */
public class EventController {
    public final EventDispatcher registry;
    public final Repository repository;
    public final EventPackageFactory packageFactory;

    public EventController(EventDispatcher registry, Repository repository, EventPackageFactory packageFactory) {
        this.registry = registry;
        this.repository = repository;
        this.packageFactory = packageFactory;
    }
}

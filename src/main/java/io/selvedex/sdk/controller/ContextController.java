/*
 * Keeps the registry, the application context and the service locator together, so one object can
 * be passed where all three are needed. It holds references and does no work of its own.
 */
package io.selvedex.sdk.controller;

import android.content.Context;

import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.repository.EventDispatcher;

/**
 * Holds the application context the SDK runs in.
 */
public class ContextController {
    public final EventDispatcher registry;
    public final Context context;
    public final ServiceLocator locator;

    public ContextController(EventDispatcher registry, Context context, ServiceLocator locator) {
        this.registry = registry;
        this.context = context;
        this.locator = locator;
    }
}

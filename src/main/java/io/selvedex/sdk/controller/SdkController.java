/*
 * Groups the objects an SDK session uses into one holder: the registry, the context controller,
 * the repository, the attribution store, the user info service and the event package factory.
 * Every field is final and set once in the constructor, so the holder never changes what it points
 * to after construction. Any state lives in the objects it refers to.
 */
package io.selvedex.sdk.controller;

import io.selvedex.sdk.core.AttributionStore;
import io.selvedex.sdk.data.Repository;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.tracking.EventPackageFactory;
import io.selvedex.sdk.user.UserInfoService;

/**
 * The components an SDK session works with, held together.
 */
public class SdkController {
    public final EventDispatcher registry;
    public final ContextController contextController;
    public final Repository repository;
    public final AttributionStore attributionStore;
    public final UserInfoService userInfoService;
    public final EventPackageFactory packageFactory;

    public SdkController(EventDispatcher registry, ContextController contextController, Repository repository,
                         AttributionStore attributionStore, UserInfoService userInfoService,
                         EventPackageFactory packageFactory) {
        this.registry = registry;
        this.contextController = contextController;
        this.repository = repository;
        this.attributionStore = attributionStore;
        this.userInfoService = userInfoService;
        this.packageFactory = packageFactory;
    }
}

package io.selvedex.sdk.user;

import io.selvedex.sdk.core.StorageCoordinator;
import io.selvedex.sdk.core.UnsentEventQueue;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.tracking.AppState;

import java.util.UUID;

/**
 * Makes sure the ids the SDK reports the user by exist before anything is sent.
 */
public class UserInfoService {
    public final EventDispatcher registry;
    public final StorageCoordinator coordinator;
    public final CohortSource cohortSource;
    public final UnsentEventQueue unsentQueue;
    public final AppState appState;

    public UserInfoService(EventDispatcher registry, StorageCoordinator coordinator, CohortSource cohortSource,
                           UnsentEventQueue unsentQueue, AppState appState) {
        this.registry = registry;
        this.coordinator = coordinator;
        this.cohortSource = cohortSource;
        this.unsentQueue = unsentQueue;
        this.appState = appState;
    }

    /**
     * Stores a new UUID and a generated device id (ADID) when none exists, and the SDK version in use.
     */
    public void refresh() {
        if (registry.getString(EventType.STRING_UUID, null) == null) {
            registry.put(new EventLog(EventType.STRING_UUID, UUID.randomUUID().toString(), 5, UserInfoService.class.getName(), false));
        }
        if (registry.getString(EventType.STRING_ADID, null) == null) {
            registry.put(new EventLog(EventType.STRING_ADID, UUID.randomUUID().toString(), 5, UserInfoService.class.getName(), false));
        }
        registry.put(new EventLog(EventType.STRING_SDK_VERSION, "2.3.1.7", 5, UserInfoService.class.getName(), false));
        coordinator.sync();
    }
}

/*
 * Syncs the registry with storage by committing its pending entries, then refreshing, then telling
 * the listener. The commit runs first so that entries put without write-through reach storage
 * before the refresh.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.store.DeviceStore;

/**
 * Keeps the registry and its device store in step.
 */
public class StorageCoordinator {
    public final DeviceStore deviceStore;
    public final StringEventListener listener;
    public final EventDispatcher registry;

    public StorageCoordinator(DeviceStore deviceStore, StringEventListener listener, EventDispatcher registry) {
        this.deviceStore = deviceStore;
        this.listener = listener;
        this.registry = registry;
    }

    public void sync() {
        registry.commit();
        registry.refresh();
        listener.onChanged("registry synced");
    }
}

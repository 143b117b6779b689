package io.selvedex.sdk.device;

import android.content.Context;

import io.selvedex.sdk.repository.EventDispatcher;

/**
 * The registry and context the device facts are kept with.
 */
public class DeviceInfoStore {
    public final EventDispatcher registry;
    public final Context context;

    public DeviceInfoStore(EventDispatcher registry, Context context) {
        this.registry = registry;
        this.context = context;
    }
}

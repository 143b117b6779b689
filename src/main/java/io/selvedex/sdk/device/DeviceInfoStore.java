package io.selvedex.sdk.device;

import android.content.Context;
import android.provider.Settings;

import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.repository.EventDispatcher;

/**
 * Keeps the device id in the registry.
 */
public class DeviceInfoStore {
    public final EventDispatcher registry;
    public final Context context;

    public DeviceInfoStore(EventDispatcher registry, Context context) {
        this.registry = registry;
        this.context = context;
    }

    public String getDeviceId() {
        String id = registry.getString(EventType.STRING_DEVICE_ID, null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null) {
                registry.put(new EventLog(EventType.STRING_DEVICE_ID, id, 5, DeviceInfoStore.class.getName(), true));
            }
        }
        return id;
    }
}

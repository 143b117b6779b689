/*
 * Declares one accessor for each SDK collaborator, so code can reach the context, storage,
 * sampling filter, queues and controllers through a single provider. It also declares an empty
 * checked exception type. Nothing here decides what each accessor returns or whether instances are
 * shared; that is left to implementers.
 */
package io.selvedex.sdk.core;

import android.content.Context;

import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.controller.AttributionController;
import io.selvedex.sdk.controller.EventController;
import io.selvedex.sdk.controller.SdkController;
import io.selvedex.sdk.device.DeviceInfo;
import io.selvedex.sdk.settings.PreferenceStore;

public interface ComponentProvider {

    class ComponentException extends Exception {}
    Context getContext();

    DeviceInfo getDeviceInfo();

    SamplingFilter getSamplingFilter();

    PreferenceStore getPreferenceStore();

    EventDispatcher getStorage();

    EventQueue getEventQueue();

    AttributionController getAttributionController();

    EventRecorder getEventRecorder();

    SdkController getSdkController();

    EventController getEventController();

    StorageCoordinator getStorageCoordinator();
}

package io.selvedex.sdk.core;

import android.content.Context;

import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.tracking.DeviceInfo;
import io.selvedex.sdk.session.SessionAutoEventGenerator;
import io.selvedex.sdk.tracking.TrackingStore;

/**
 * Single lookup point for the Android context, storage and the core components.
 */
public interface ComponentProvider {

    class ComponentException extends Exception {}
    Context getContext();

    TrackingStore getTrackingStore();

    DeviceInfo getDeviceInfo();

    SamplingFilter getSamplingFilter();

    SessionAutoEventGenerator getPreferenceStore();

    EventDispatcher getStorage();

    EventQueue getSessionManager();

    ConfigProvider getConfigProvider();
}

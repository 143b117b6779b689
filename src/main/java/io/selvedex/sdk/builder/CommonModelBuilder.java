/*
 * Assembles the CommonModel sent with requests: the stored app key, the device and app JSON, and a
 * DeviceIdentity read from the registry. The shorter constructors fill in a new AppInfo or a new
 * DeviceInfo from the registry and context.
 */
package io.selvedex.sdk.builder;

import android.content.Context;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.device.DeviceInfo;
import io.selvedex.sdk.device.DeviceFactsReaderImpl;
import io.selvedex.sdk.domain.model.CommonModel;
import io.selvedex.sdk.domain.model.DeviceIdentity;
import io.selvedex.sdk.info.AppInfo;
import io.selvedex.sdk.repository.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonModelBuilder {
    public final EventDispatcher registry;
    public final Context context;
    public final DeviceInfo deviceInfo;
    public final AppInfo appInfo;

    public CommonModelBuilder(EventDispatcher registry, Context context, DeviceInfo deviceInfo) {
        // Both shorter constructors delegate to the full one, so every path sets all four fields.
        this(registry, context, deviceInfo, new AppInfo(registry, context));
    }

    public CommonModelBuilder(EventDispatcher registry, Context context, AppInfo appInfo) {
        this(registry, context, new DeviceInfo(registry, context, new DeviceFactsReaderImpl(context)), appInfo);
    }

    public CommonModelBuilder(EventDispatcher registry, Context context, DeviceInfo deviceInfo, AppInfo appInfo) {
        this.registry = registry;
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
    }

    /**
     * Reads each id and flag from the registry with null or false as the default, so a missing
     * value does not throw here. It is static so ApiModelBuilder can use it without device or app
     * info.
     */
    public static DeviceIdentity identity(EventDispatcher r) {
        return new DeviceIdentity(r.getString(EventType.STRING_ADID, null), r.getString(EventType.STRING_GAID, null),
                r.getString(EventType.STRING_UUID, null), r.getString(EventType.STRING_IDFA, null),
                r.getString(EventType.STRING_IDFV, null), r.getString(EventType.STRING_IGAW_ID, null),
                r.getString(EventType.STRING_DFN_ID, null), r.getBoolean(EventType.BOOLEAN_AD_ID_OPT_OUT, false),
                r.getString(EventType.STRING_DEVICE_ID, null), r.getString(EventType.STRING_REGISTRATION_ID, null),
                r.getBoolean(EventType.BOOLEAN_IS_PUSH_ENABLE, false), r.getBoolean(EventType.BOOLEAN_IS_PUSH_ENABLE_OS, false));
    }

    public CommonModel build() {
        JSONObject device;
        JSONObject app;
        // If either JSON call throws, both device and app become empty objects, even one that was
        // built successfully. The model therefore never mixes a filled part with an empty one.
        try {
            device = deviceInfo.getJson();
            app = appInfo.getJson();
        } catch (JSONException e) {
            AbxLog.e(e, true);
            device = new JSONObject();
            app = new JSONObject();
        }
        // The app key is null when none is stored.
        return new CommonModel(registry.getString(EventType.STRING_APPKEY, null), device, app, identity(registry));
    }
}

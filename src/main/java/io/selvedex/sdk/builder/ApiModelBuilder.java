/*
 * Builds an ApiModel of a fixed request type. It uses the device identity and app key from the
 * locator's storage, the two server domains and the current UTC time. setLastOpenId writes through
 * the same storage.
 */
package io.selvedex.sdk.builder;

import android.content.Context;

import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.device.DeviceInfo;
import io.selvedex.sdk.domain.model.ApiModel;
import io.selvedex.sdk.info.AppInfo;
import io.selvedex.sdk.network.ServerEndpoints;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.utils.CommonUtils;

public class ApiModelBuilder {
    public final EventDispatcher eventDispatcher;
    public final Context context;
    public final DeviceInfo deviceInfo;
    public final AppInfo appInfo;
    public final String googleAdid;
    public final ApiModel.RequestType type;
    public final String httpsDomain = ServerEndpoints.end_point;
    public final String httpDomain = ServerEndpoints.apiUrl;

    public ApiModelBuilder(ComponentProvider component, String googleAdid, ApiModel.RequestType type) {
        // The component must be a ServiceLocator, or the constructor throws ClassCastException.
        ServiceLocator locator = (ServiceLocator) component;
        this.eventDispatcher = locator.getStorage();
        this.context = locator.getContext();
        this.deviceInfo = locator.getDeviceInfo();
        this.appInfo = locator.getAppInfo();
        this.googleAdid = googleAdid;
        this.type = type;
    }

    public void setLastOpenId(String openId) {
        // Stores the open id through the dispatcher. build does not read this value back.
        eventDispatcher.put(new EventLog(EventType.STRING_LAST_OPEN_ID, openId, 5, ApiModelBuilder.class.getName(), true));
    }

    public ApiModel build() {
        ApiModel model = new ApiModel(CommonModelBuilder.identity(eventDispatcher), httpsDomain, httpDomain,
                CommonUtils.getCurrentUTCInDBFormat(), null, eventDispatcher.getString(EventType.STRING_APPKEY, null));
        model.type = type;
        return model;
    }
}

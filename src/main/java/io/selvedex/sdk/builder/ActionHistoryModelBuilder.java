/*
 * Builds an ActionHistoryRequest from the common device and app model, plus the id type, history
 * id and timestamp fixed at construction.
 */
package io.selvedex.sdk.builder;

import android.content.Context;

import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.ActionHistoryRequest;
import io.selvedex.sdk.info.AppInfo;
import io.selvedex.sdk.repository.EventDispatcher;

public class ActionHistoryModelBuilder {
    public final EventDispatcher registry;
    public final Context context;
    public final AppInfo appInfo;
    public final ActionHistoryIdType idType;
    public final String historyId;
    public final long timestamp;

    public ActionHistoryModelBuilder(EventDispatcher registry, Context context, AppInfo appInfo,
                                     ComponentProvider component, ActionHistoryIdType idType, String historyId,
                                     long timestamp) {
        this.registry = registry;
        this.context = context;
        this.appInfo = appInfo;
        this.idType = idType;
        this.historyId = historyId;
        this.timestamp = timestamp;
    }

    public ActionHistoryRequest build() {
        // Each call creates a new CommonModelBuilder, and through it a new DeviceInfo. The common
        // part is therefore rebuilt from the registry and context on every build rather than
        // cached.
        return new ActionHistoryRequest(new CommonModelBuilder(registry, context, appInfo).build(), idType,
                historyId, timestamp);
    }
}

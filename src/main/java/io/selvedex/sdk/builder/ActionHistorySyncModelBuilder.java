/*
 * Builds the ActionHistorySyncModel that DefaultAPIConnection sends to the history fetch endpoint.
 * It combines the common model with the id type, history ids, page, size and since time, all fixed
 * at construction.
 */
package io.selvedex.sdk.builder;

import android.content.Context;

import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.ActionHistorySyncModel;
import io.selvedex.sdk.info.AppInfo;
import io.selvedex.sdk.repository.EventDispatcher;

import java.util.List;

public class ActionHistorySyncModelBuilder {
    public final EventDispatcher registry;
    public final Context context;
    public final AppInfo appInfo;
    public final ActionHistoryIdType idType;
    public final List<String> historyIds;
    public final int page;
    public final int size;
    public final long since;

    public ActionHistorySyncModelBuilder(EventDispatcher registry, Context context, AppInfo appInfo,
                                         ComponentProvider component, ActionHistoryIdType idType,
                                         List<String> historyIds, int page, int size, long since) {
        this.registry = registry;
        this.context = context;
        this.appInfo = appInfo;
        this.idType = idType;
        this.historyIds = historyIds;
        this.page = page;
        this.size = size;
        this.since = since;
    }

    public ActionHistorySyncModel build() {
        // Each build creates a fresh CommonModelBuilder and DeviceInfo. Two builds from one
        // instance can therefore carry different common data if the stored values change between
        // them.
        return new ActionHistorySyncModel(new CommonModelBuilder(registry, context, appInfo).build(), idType,
                historyIds, page, size, since);
    }
}

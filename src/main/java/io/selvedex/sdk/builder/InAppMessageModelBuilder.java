/*
 * Assembles the in-app message request from the common model built from registry, context and app
 * info, the stored message checksum, the caller's campaign ids and the stored fetch mode. Each
 * build reads the registry afresh, so values written between builds show up in the next request.
 */
package io.selvedex.sdk.builder;

import android.content.Context;

import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.DfnInAppMessageFetchMode;
import io.selvedex.sdk.domain.model.InAppMessageRequestModel;
import io.selvedex.sdk.info.AppInfo;
import io.selvedex.sdk.repository.EventDispatcher;

import org.json.JSONArray;

public class InAppMessageModelBuilder {
    public final EventDispatcher registry;
    public final Context context;
    public final AppInfo appInfo;
    public final ComponentProvider component;
    public final JSONArray campaignIds;

    public InAppMessageModelBuilder(EventDispatcher registry, Context context, AppInfo appInfo,
                                    ComponentProvider component, JSONArray campaignIds) {
        this.registry = registry;
        this.context = context;
        this.appInfo = appInfo;
        this.component = component;
        this.campaignIds = campaignIds;
    }

    public InAppMessageRequestModel build() {
        // When the registry holds none, the checksum defaults to null and the fetch mode value to
        // -1; DfnInAppMessageFetchMode.fromInteger decides what -1 maps to.
        return new InAppMessageRequestModel(new CommonModelBuilder(registry, context, appInfo).build(),
                registry.getString(EventType.STRING_IN_APP_MESSAGE_CHECKSUM, null), campaignIds,
                DfnInAppMessageFetchMode.fromInteger(registry.getInt(EventType.INT_IN_APP_MESSAGE_FETCH_MODE_VALUE, -1)));
    }
}

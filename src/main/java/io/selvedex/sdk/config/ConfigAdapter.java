/*
 * Fetches the app's remote config with a GET to the config path formatted with the app key. On a
 * 200 response it parses the body as JSON and writes its flags into the registry, committing them
 * together. A failed request or an unparseable body is logged and leaves the stored values as they
 * were, so isDisabled then judges pause and stop from what the registry already held.
 */
package io.selvedex.sdk.config;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.configuration.AppConfiguration;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.network.ApiConnection;
import io.selvedex.sdk.network.ApiRequest;
import io.selvedex.sdk.network.ServerEndpoints;
import io.selvedex.sdk.repository.EventDispatcher;

import org.json.JSONObject;

/**
 * Reads the remote config (config.json of the app key) into the registry: pause, all stop,
 * event sampling, in-app messages and TV attribution.
 */
public class ConfigAdapter {
    public final AppConfiguration store;

    public ConfigAdapter(AppConfiguration store) {
        this.store = store;
    }

    public boolean isDisabled() {
        EventDispatcher registry = store.getDataRegistry();
        // An unset app key becomes the empty string, and the request is still sent with it in the
        // path.
        String appKey = registry.getString(EventType.STRING_APPKEY, "");
        ApiConnection.Response response = null;
        try {
            response = ApiConnection.send(new ApiRequest("GET", String.format(ServerEndpoints.configFilePath, appKey), null, null));
        } catch (Exception e) {
            AbxLog.w("config.json not read: " + e, true);
        }
        // Any other status, or no response at all, skips apply and keeps the previous values.
        if (response != null && response.code == 200) {
            try {
                apply(registry, new JSONObject(response.body));
            } catch (Exception e) {
                AbxLog.e(e, true);
            }
        }
        // The answer is read from the registry after the update, so a fresh config takes effect at
        // once; SdkHelper decides how the pause and stop values count.
        return SdkHelper.isPaused(registry) || SdkHelper.isStopped(registry);
    }

    static void apply(EventDispatcher registry, JSONObject config) {
        String source = ConfigAdapter.class.getName();
        // A missing key falls back to a default (0 for pause, all stop and TV attribution; -1 for
        // in-app messages), so an absent key overwrites an earlier stored value. Each put passes
        // false for write-through and leaves the write to the commit below.
        registry.put(new EventLog(EventType.LONG_S3_CONFIG_SELVEDEX_PAUSE, config.optLong("pause", 0L), 5, source, false));
        registry.put(new EventLog(EventType.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, config.optLong("all_stop", 0L), 5, source, false));
        registry.put(new EventLog(EventType.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, config.optLong("in_app_message", -1L), 5, source, false));
        registry.put(new EventLog(EventType.LONG_S3_CONFIG_TV_ATTRIBUTION_ACTIVE, config.optLong("tv_attribution", 0L), 5, source, false));
        JSONObject sampling = config.optJSONObject("event_sampling");
        // A missing or non-object event_sampling stores null instead of keeping the earlier
        // sampling data.
        registry.put(new EventLog(EventType.STRING_S3_CONFIG_EVENT_SAMPLING_DATA, sampling == null ? null : sampling.toString(), 5, source, false));
        // One commit writes all five entries through to storage together.
        registry.commit();
    }
}

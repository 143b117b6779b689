package io.selvedex.sdk.session;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.DeferredDeeplinkPostingObservable;
import io.selvedex.sdk.network.ApiConnection;

import org.json.JSONObject;

/**
 * Posts the deeplink the server answered for a first open to the deferred deeplink observers.
 */
public class DeferredDeeplinkCallback implements ApiConnection.Callback {
    public final PendingEventHandler handler;

    public DeferredDeeplinkCallback(PendingEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(String response, int responseCode, Object state) {
        try {
            String deeplink = new JSONObject(response).optString("deeplink", "");
            if (!deeplink.isEmpty()) {
                DeferredDeeplinkPostingObservable.InstanceHolder.instance.handle(deeplink);
            }
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    @Override
    public void onFailure(int responseCode, Object state) {
        AbxLog.d("deferred deeplink request failed: " + responseCode, true);
    }
}

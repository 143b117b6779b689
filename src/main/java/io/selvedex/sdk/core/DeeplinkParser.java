/*
 * Runnable that reads the "deeplink" key from a JSON string and passes it as text to each observer
 * in the given observable's list.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkParser implements Runnable {

    public final String deeplinkJson;
    public final DeeplinkPostingObservable observers;

    public DeeplinkParser(DeeplinkPostingObservable observers, String deeplink) {
        this.observers = observers;
        this.deeplinkJson = deeplink;
    }

    @Override
    public void run() {
        // Stays empty if the JSON fails to parse or the key is absent or JSON null; the observers
        // are still notified with it.
        String deeplink = "";
        try {
            JSONObject json = new JSONObject(deeplinkJson);
            if (!CommonUtils.isNullOrEmpty("deeplink") && !json.isNull("deeplink")) {
                deeplink = String.valueOf(json.get("deeplink"));
            }
        } catch (JSONException exception) {
            AbxLog.e(exception, true);
        }

        for (IObserver<String> o : observers.observers) {
            o.update(deeplink);
        }
    }
}

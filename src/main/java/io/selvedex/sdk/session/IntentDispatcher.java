/*
 * Handles the deeplink an activity was opened with. It parses the intent's data URI into
 * parameters and skips them if they are already in the session's deeplink history. Otherwise it
 * records them, sends a deeplink_open event to each observer and hands the URI to the deeplink
 * observable.
 */
package io.selvedex.sdk.session;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.core.DeeplinkPostingObservable;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns a deeplink the app was opened with into a deeplink_open event for its observers and
 * passes the link to the deeplink observers.
 */
public class IntentDispatcher {
    public final SessionAutoEventGenerator session;
    public final List<IObserver<AbxEvent>> observers = new CopyOnWriteArrayList<>();

    public IntentDispatcher(SessionAutoEventGenerator session) {
        this.session = session;
    }

    public void handleActivity(Activity activity) {
        handleIntent(activity == null ? null : activity.getIntent());
    }

    public void handleIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        // A null activity, a null intent or an intent without data is only logged.
        if (uri == null) {
            AbxLog.d("no deeplink in intent", true);
            return;
        }
        Map<String, Object> params = SdkHelper.parseDeeplinkParameters(uri.toString());
        // The duplicate check compares parsed parameter maps, so the same link reaching a later
        // activity in the session produces no second event.
        if (session.deeplinkHistory.contains(params)) return;
        session.deeplinkHistory.add(params);
        // The event carries the parameters converted with the PREFIX rule, and zero for both
        // numeric fields.
        AbxEvent event = new AbxEvent("abx", "deeplink_open",
                CommonUtils.parseValueWithDataType(params, CommonUtils.FixType.PREFIX), 0L, 0L);
        for (IObserver<AbxEvent> o : observers) o.update(event);
        DeeplinkPostingObservable.InstanceHolder.instance.handle(uri.toString());
    }
}

package io.selvedex.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.push.NetworkInfoProvider;

/**
 * Receives pushes (remote and local) and push taps and hands them to the facade.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AbxFacade facade = NetworkInfoProvider.getInstance().facade;
        String action = intent.getAction();
        if (facade == null || action == null) return;
        if (action.endsWith("_PUSH_OPEN_CLICKED")) {
            facade.processPushOpen(intent);
        } else if (facade.isPushAvailable(intent)) {
            facade.showNotification(context, intent);
        }
    }
}

package io.selvedex.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.push.NetworkInfoProvider;

/**
 * Receives pushes (remote and local) and push taps and hands them to the facade. Remote messages
 * without the SDK's payload are someone else's and left alone; a remote push that is shown is
 * also kept in the action history.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfoProvider pushController = NetworkInfoProvider.getInstance();
        AbxFacade facade = pushController.facade;
        String action = intent.getAction();
        if (facade == null || action == null) return;
        if (action.endsWith("_PUSH_OPEN_CLICKED")) {
            facade.processPushOpen(intent);
            return;
        }
        String payload = intent.getStringExtra("abx:gf:fcm");
        if (payload == null && action.endsWith(".intent.RECEIVE")) return;
        pushController.checkOsPushEnable(context);
        if (facade.isPushAvailable(intent)) {
            facade.showNotification(context, intent);
            if (payload != null) facade.insertPushData(payload);
        }
    }
}

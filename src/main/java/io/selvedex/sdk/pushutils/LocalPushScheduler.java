/*
 * Cancels a scheduled local push. It looks up the broadcast PendingIntent that the event's alarm
 * would carry, cancels both the alarm and the intent when that intent exists, then removes the
 * event from the stored list.
 */
package io.selvedex.sdk.pushutils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.push.PushEventStore;
import io.selvedex.sdk.receiver.PushReceiver;

public final class LocalPushScheduler {
    private LocalPushScheduler() {
    }

    /**
     * Cancels the alarm of a local push and forgets the push.
     */
    public static void cancel(Context context, int eventId, PushEventStore store) {
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
        // FLAG_NO_CREATE returns null instead of creating a new intent when none matches. A match
        // needs the same receiver, the same action and the event id as request code.
        PendingIntent pending = PendingIntent.getBroadcast(context, eventId, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (pending != null && alarms != null) {
            alarms.cancel(pending);
            pending.cancel();
        }
        // The stored event is removed even when no alarm was found. A failure there is only
        // logged.
        try {
            store.dao.remove(eventId);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }
}

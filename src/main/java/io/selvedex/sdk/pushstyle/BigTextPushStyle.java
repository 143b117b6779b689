/*
 * Adds a big text style to the base push notification from the localized alert's fields. It is
 * called from the PushStyle constructor once the common setup is done.
 */
package io.selvedex.sdk.pushstyle;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.push.PushEventStore;

public class BigTextPushStyle extends PushStyle {
    public BigTextPushStyle(Context context, Intent intent, PushEventStore store) {
        super(context, intent, store);
    }

    @Override
    protected void applyStyle() {
        // The expanded title falls back to the normal title.
        builder.setStyle(new Notification.BigTextStyle()
                .setBigContentTitle(alert.optString("big_text_title", alert.optString("title")))
                .bigText(alert.optString("big_text_body"))
                .setSummaryText(alert.optString("summary_text")));
    }
}

package io.selvedex.sdk.pushstyle;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.push.PushEventStore;
import io.selvedex.sdk.pushutils.PushPayloadUtils;
import io.selvedex.sdk.utils.CommonUtils;

import org.json.JSONObject;

/**
 * A plain notification of a push: title and body of the device language.
 */
public class PushStyle {
    public final Context context;
    public final Intent intent;
    public final PushEventStore store;
    public int notificationId;
    public JSONObject alert = new JSONObject();
    public Notification.Builder builder;

    public PushStyle(Context context, Intent intent, PushEventStore store) {
        this.context = context;
        this.intent = intent;
        this.store = store;
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        try {
            String payload = extras.getString("abx:gf:fcm");
            if (payload != null) {
                JSONObject json = new JSONObject(payload);
                notificationId = json.optInt("notification_id");
                JSONObject custom = json.optJSONObject("custom_alert");
                alert = PushPayloadUtils.localize(CommonUtils.getLanguage(context), custom == null ? new JSONObject() : custom, json);
            } else {
                notificationId = extras.getInt("eventId");
                alert.put("title", extras.getString("title")).put("body", extras.getString("contentText"));
            }
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
        builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, "com.igaworks.v2.core.pushservice")
                : new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(alert.optString("title"))
                .setContentText(alert.optString("body"))
                .setAutoCancel(true);
        applyStyle();
    }

    protected void applyStyle() {
    }
}

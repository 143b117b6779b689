/*
 * Builds the notification for a received push. The constructor reads either a remote payload,
 * whose alert is localized, or the extras of a local push. It then sets up a Notification.Builder
 * from the facade's stored settings and wires a tap intent to the app's launch activity. Next it
 * calls applyStyle so subclasses can add their style, and, when stacking is on, it groups the push
 * and posts a group summary. The push notification itself is not posted here; it stays in builder,
 * under notificationId.
 */
package io.selvedex.sdk.pushstyle;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.configuration.AbxFacade;
import io.selvedex.sdk.push.PushEventStore;
import io.selvedex.sdk.pushutils.PushPayloadUtils;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.utils.HttpConnectionUtils;

import org.json.JSONObject;

/**
 * A plain notification of a push: title and body of the device language, with the icons, colour,
 * priority, visibility, channel and stacking the app stored through the facade. Tapping it opens
 * the app with the push-open action and the push's extras.
 */
public class PushStyle {
    public static final String CHANNEL_ID = "com.igaworks.v2.core.pushservice";
    /**
     * A fixed id derived from the channel id string's hash, so each stacked push replaces the same
     * summary.
     */
    static final int STACK_SUMMARY_ID = CHANNEL_ID.hashCode();

    public final Context context;
    public final Intent intent;
    public final PushEventStore store;
    public int notificationId;
    /**
     * Starts empty, so a missing payload or a parse failure leaves title and body as empty strings
     * through optString.
     */
    public JSONObject alert = new JSONObject();
    public Notification.Builder builder;

    public PushStyle(Context context, Intent intent, PushEventStore store) {
        this.context = context;
        this.intent = intent;
        this.store = store;
        // A missing bundle becomes an empty one, so the later reads and putExtras do not meet
        // null.
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String payload = extras.getString("abx:gf:fcm");
        try {
            if (payload != null) {
                JSONObject json = new JSONObject(payload);
                // A payload without notification_id gives 0.
                notificationId = json.optInt("notification_id");
                JSONObject custom = json.optJSONObject("custom_alert");
                // localize picks the device language's entry of custom_alert, or else the
                // payload's alert.
                alert = PushPayloadUtils.localize(CommonUtils.getLanguage(context), custom == null ? new JSONObject() : custom, json);
            } else {
                // For a local push, the event id serves both as the notification id and as the tap
                // intent's request code.
                notificationId = extras.getInt("eventId");
                alert.put("title", extras.getString("title")).put("body", extras.getString("contentText"));
            }
        } catch (Exception e) {
            // The failure is only logged, and the notification is still built with whatever alert
            // holds at that point.
            AbxLog.e(e, true);
        }
        AbxFacade facade = store.facade;
        builder = newBuilder(context, facade)
                .setContentTitle(alert.optString("title"))
                .setContentText(alert.optString("body"))
                .setAutoCancel(true)
                .setPriority(facade.getPriority())
                .setVisibility(facade.getVisibility());
        // A stored colour of -1 leaves the builder's default colour.
        if (facade.getARGB() != -1) builder.setColor(facade.getARGB());
        // The alert's large_icon URL comes first. The stored resource name is used only when no
        // bitmap was fetched.
        Bitmap largeIcon = HttpConnectionUtils.getBitmapFromURL(alert.optString("large_icon"));
        int largeIconId = resourceId(context, facade.getLargeiconName(), 0);
        if (largeIcon == null && largeIconId != 0) largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
        if (largeIcon != null) builder.setLargeIcon(largeIcon);

        // With no launch intent for the package, the notification gets no tap action.
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            // The action marks the tap as remote or local. The push's extras, including any
            // payload, travel with the launch intent.
            open.setAction(payload != null ? "com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED"
                    : "com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED");
            open.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Using notificationId as the request code keeps each push's PendingIntent distinct.
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Runs after the base setup, because subclasses read alert and set their style on builder.
        // Fields declared in a subclass are not yet initialized when this call runs from the super
        // constructor.
        applyStyle();
        // Stacking comes last, so the summary's line uses the same alert the style used.
        if (facade.getUseStacking()) postStackSummary(facade);
    }

    protected void applyStyle() {
    }

    /**
     * A builder on the push channel (created from the stored channel settings when missing), with
     * the stored small icon or, failing that, the app's icon.
     */
    static Notification.Builder newBuilder(Context context, AbxFacade facade) {
        Notification.Builder builder;
        // Channels exist only on Android O and later. The channel is created only when missing, so
        // later changes to the stored channel settings do not reach an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                String name = facade.getNotificationChannelName();
                // Falls back to the app's label when no name is stored, and to the default
                // importance when the stored importance is 0 or less.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        CommonUtils.isNullOrEmpty(name) ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : name,
                        facade.getImportance() > 0 ? facade.getImportance() : NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(facade.getNotificationChannelDescription());
                // Vibration and lights are on only when the stored flag is exactly 1.
                channel.enableVibration(facade.getNotificationChannelVibrate() == 1);
                channel.enableLights(facade.getNotificationChannelLight() == 1);
                manager.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The app icon is used when no stored small icon name resolves to a resource.
        return builder.setSmallIcon(resourceId(context, facade.getSmallIconName(), context.getApplicationInfo().icon));
    }

    /**
     * The app's drawable (or mipmap) of that name, or the fallback when there is none.
     */
    static int resourceId(Context context, String name, int fallback) {
        if (CommonUtils.isNullOrEmpty(name)) return fallback;
        // getIdentifier returns 0 when nothing is found. For example, a name present only as a
        // mipmap misses in drawable and resolves on the second lookup; if it is in neither, the
        // fallback is returned.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        return id == 0 ? fallback : id;
    }

    /**
     * Groups the push with the ones showing and posts the group's summary: one line per push,
     * its title or its body as the stacking option says.
     */
    void postStackSummary(AbxFacade facade) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same key decides which extra each other grouped notification contributes:
        // EXTRA_TITLE or EXTRA_TEXT.
        String lineKey = facade.getUseTitleforStacking() ? "title" : "body";
        Notification.InboxStyle inbox = new Notification.InboxStyle()
                .setBigContentTitle(facade.getStackingBigContentTitle())
                .setSummaryText(facade.getStackingBigContentSummaryText())
                .addLine(alert.optString(lineKey));
        // Active notifications can only be listed on M and later. Before that, the summary holds
        // just this push's line.
        StatusBarNotification[] showing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? manager.getActiveNotifications() : new StatusBarNotification[0];
        for (StatusBarNotification shown : showing) {
            Bundle extras = shown.getNotification().extras;
            // Skips the summary itself and any notification already shown under this push's id,
            // and counts only notifications grouped under the channel id.
            if (shown.getId() != STACK_SUMMARY_ID && shown.getId() != notificationId && CHANNEL_ID.equals(shown.getNotification().getGroup())) {
                inbox.addLine(extras.getCharSequence("title".equals(lineKey) ? Notification.EXTRA_TITLE : Notification.EXTRA_TEXT));
            }
        }
        // This push joins the group through builder. The summary is reposted under its fixed id
        // each time, replacing the last one.
        builder.setGroup(CHANNEL_ID);
        manager.notify(STACK_SUMMARY_ID, newBuilder(context, facade)
                .setContentTitle(facade.getStackingContentTitle())
                .setContentText(facade.getStackingContentText())
                .setStyle(inbox)
                .setGroup(CHANNEL_ID)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build());
    }
}

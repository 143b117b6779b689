/*
 * Central entry point of the SDK: the constructor chooses server endpoints from manifest
 * meta-data, builds or adopts a service locator, starts the controller and wires the push
 * singleton and push event store to this instance. Settings are written into the controller's data
 * registry as EventLog entries. The getters read them back and fall back to fixed defaults when
 * there is no controller or the registry cannot be reached. Longer work is handed to the
 * controller as command types with their arguments and completion callbacks. Remote pushes enter
 * through onMessageReceived, are rebroadcast to PushReceiver, pass the isPushAvailable gates and
 * are drawn by showNotification on a background task. Opened pushes are routed to the app's
 * listeners by processPushOpen.
 */
package io.selvedex.sdk.configuration;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.core.DeeplinkPostingObservable;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.core.DeferredDeeplinkPostingObservable;
import io.selvedex.sdk.core.UploadTimer;
import io.selvedex.sdk.core.ResultNotifier;
import io.selvedex.sdk.core.ActionNotifier;
import io.selvedex.sdk.core.BooleanObserverHub;
import io.selvedex.sdk.core.Maybe;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.ConfigData;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.DfnInAppMessageFetchMode;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.UserProperties;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.exception.NotInitializedException;
import io.selvedex.sdk.initializing.InitializingABXContext;
import io.selvedex.sdk.initializing.AbxContext;
import io.selvedex.sdk.network.LifecycleLogger;
import io.selvedex.sdk.network.ServerEndpoints;
import io.selvedex.sdk.push.NetworkInfoProvider;
import io.selvedex.sdk.push.PushEventStore;
import io.selvedex.sdk.pushapi.BigPicturePushProperties;
import io.selvedex.sdk.pushapi.BigTextPushProperties;
import io.selvedex.sdk.pushapi.LocalPushMessageListener;
import io.selvedex.sdk.pushapi.NotificationColor;
import io.selvedex.sdk.pushapi.RemotePushMessageListener;
import io.selvedex.sdk.pushentity.LocalPushInfo;
import io.selvedex.sdk.pushentity.OpenPushEventEntity;
import io.selvedex.sdk.pushstyle.BigPicturePushStyle;
import io.selvedex.sdk.pushstyle.BigTextPushStyle;
import io.selvedex.sdk.pushstyle.PushStyle;
import io.selvedex.sdk.pushutils.LocalPushScheduler;
import io.selvedex.sdk.pushutils.PushPayloadUtils;
import io.selvedex.sdk.receiver.PushReceiver;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.status.SdkStatusChecker;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members treat controller as an SdkController and core as a ServiceLocator, so the casts
 * throughout rely on the constructor having assigned both.
 */
public class AbxFacade {
    /**
     * Empty callback handed to SdkStatusChecker.isDisabled, so a status check here causes no extra
     * work.
     */
    public static void noOp() {
    }

    /**
     * Boxed false used as the orElseGet fallback in isInAppMessageUserFetchMode when no fetch mode
     * can be read.
     */
    public static Boolean falseValue() {
        return Boolean.FALSE;
    }

    /**
     * Most recent Context handed in by a push, lifecycle or deeplink call; getContext returns it
     * for processPushOpen, so it holds whichever call came last.
     */
    public Context context;
    /**
     * Typed as AppConfiguration but built as an SdkController; startController fills in its
     * executor, queues, storage, logger and context.
     */
    public AppConfiguration controller = new SdkController();
    /**
     * Null until the constructor runs, then either the caller's provider or a new ServiceLocator;
     * getPropertyMaxSize, isForeground and the push helpers dereference it directly.
     */
    public ComponentProvider core = null;
    /**
     * Set by the constructor to the NetworkInfoProvider singleton; getPushController throws
     * NotInitializedException while it is still null.
     */
    public NetworkInfoProvider pushController = null;
    /**
     * Built by the constructor over the locator's push DAO and passed to LocalPushScheduler.cancel
     * and to every PushStyle that showNotification creates.
     */
    public PushEventStore pushEventStore = null;

    /**
     * Static so it can run inside the Maybe lambda in setInAppMessageFetchMode; it stores the
     * mode's integer value, which getInAppFetchModeValue reads back.
     */
    public static void saveInAppMessageFetchMode(DfnInAppMessageFetchMode mode, EventDispatcher dataRegistry) {
        dataRegistry.put(
                new EventLog(EventType.INT_IN_APP_MESSAGE_FETCH_MODE_VALUE, mode.getValue(), 5, "com.igaworks.v2.core.SelveDexRm", true)
        );
    }

    /**
     * Returns -1 when no fetch mode has been stored; isInAppMessageUserFetchMode passes the value
     * through DfnInAppMessageFetchMode.fromInteger.
     */
    public static Integer getInAppFetchModeValue(EventDispatcher dataRegistry) {
        return dataRegistry.getInt(EventType.INT_IN_APP_MESSAGE_FETCH_MODE_VALUE, -1);
    }

    /**
     * Static counterpart of saveInAppMessageFetchMode for the in-app message token, used by
     * setInAppMessageToken once a registry is available.
     */
    public static void saveInAppMessageToken(String token, EventDispatcher dataRegistry) {
        dataRegistry.put(
                new EventLog(EventType.STRING_IN_APP_MESSAGE_TOKEN, token, 5, "com.igaworks.v2.core.SelveDexRm", true)
        );
    }

    /**
     * Builds the properties to save from caller JSON, capped so that stored keys plus new keys
     * never pass maxPropertyKeys. Example: cap 100, 98 already stored, five incoming keys give two
     * accepted keys, and the third key logs the limit and ends the loop. Nothing is written here;
     * the caller submits the result.
     */
    public final UserProperties buildUserProperties(JSONObject jsonObjects) {

        UserProperties userProperties = new UserProperties();
        ConfigData model = getCurrentUserPropertyModel();

        // Truncation uses the same maxPropertyKeys limit as the loop below, through
        // getPropertyMaxSize.
        JSONObject userPropertiesJson = CommonUtils.truncate(jsonObjects, getPropertyMaxSize());

        // Values are converted into their typed PREFIX form before being copied. isLoginIdExist
        // compares stored user_id values against a "string:" prefixed id.
        userPropertiesJson = CommonUtils.parseValueWithDataType(userPropertiesJson, CommonUtils.FixType.PREFIX);

        String key = null;
        Iterator<String> iter = userPropertiesJson.keys();
        // The counter starts at the number of properties already stored, so the cap applies to the
        // combined total and not to this call alone.
        int nKey = model.properties.size();
        while (iter.hasNext()) {
            key = iter.next();
            // The limit is read from the locator's config on every pass; a key whose value fails
            // to read does not advance nKey.
            if (nKey < ((ServiceLocator) core).getUserPropertyConfig().maxPropertyKeys) {
                try {
                    userProperties.put(key, userPropertiesJson.get(key));
                    nKey++;
                } catch (JSONException e) {
                    AbxLog.e("updateLocalUserProperties Error: ", e, true);
                }
            } else {
                AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + ((ServiceLocator) core).getUserPropertyConfig().maxPropertyKeys, true);
                // Stops at the first key over the limit, so which keys survive depends on the
                // JSONObject's key iteration order.
                break;
            }
        }

        return userProperties;

    }

    /**
     * Ignores its argument and only logs a deprecation notice.
     */
    public void setAppScanEnable(boolean enable) {
        AbxLog.d("AbxApplicationScan:: DEPRECATED!!!", true);
    }

    /**
     * Remote messages are not drawn here. The data map becomes Bundle extras on an explicit
     * broadcast to PushReceiver, and the action used is one that isPushAvailable and
     * showNotification treat as a remote push.
     */
    public void onMessageReceived(Context context, RemoteMessage message) {
        this.context = context;
        AbxLog.i("onMessageReceived() from: " + message.getFrom() + " priority: " + message.getPriority()
                + " original_priority: " + message.getOriginalPriority(), true);
        // An explicit component intent delivers the broadcast only to PushReceiver inside this
        // app.
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction("com.google.android.fcm.intent.RECEIVE");
        intent.putExtras(CommonUtils.convertToBundle(message.getData()));
        context.sendBroadcast(intent);
    }

    /**
     * The Context parameter is unused. When the SDK is not disabled, the call goes through the
     * push event store's facade to the storing overload setPushIconStyle(String, String, int), and
     * any failure is logged.
     */
    public void setPushIconStyle(Context context, String smallIcon,
                                 String largeIcon, int notificationColor) {
        try {
            // When the status check itself throws, isSelvedexDisabled reports false, so the style
            // is still stored.
            if (isSelvedexDisabled()) {
                return;
            }
            ((ServiceLocator) core).getPushEventStore().facade.setPushIconStyle(smallIcon, largeIcon, notificationColor);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * Maps the enum to an opaque color with Color.rgb, which sets alpha to 255. Example: RED gives
     * 0xFFFF0000, stored as -65536. A value matching no case keeps the -1 start value, which the
     * storing overload treats as leaving the stored color as it is.
     */
    public void setPushIconStyle(Context context, String smallIcon,
                                 String largeIcon, NotificationColor notificationColor) {
        try {
            int colorValue = -1;

            // A null enum throws at the switch and lands in the catch below, so nothing is stored.
            switch (notificationColor) {
                case WHITE:
                    colorValue = Color.rgb(255, 255, 255);
                    break;
                case BLACK:
                    colorValue = Color.rgb(0, 0, 0);
                    break;
                case BLUE:
                    colorValue = Color.rgb(0, 0, 255);
                    break;
                case YELLOW:
                    colorValue = Color.rgb(255, 255, 0);
                    break;
                case RED:
                    colorValue = Color.rgb(255, 0, 0);
                    break;
                case GREEN:
                    colorValue = Color.rgb(0, 255, 0);
                    break;
            }

            ((ServiceLocator) core).getPushEventStore().facade.setPushIconStyle(smallIcon, largeIcon, colorValue);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * Same pattern as the other getters here: 0 when there is no controller, when getDataRegistry
     * throws or when nothing is stored. Values are kept as longs and narrowed to int.
     */
    public int getVisibility() {
        if (controller == null) return 0;
        int visibility = 0;
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            visibility = (int) dataRegistry.getLong(EventType.LONG_PUSH_DB_VISIBILITY, 0L);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return visibility;
    }

    /**
     * Stores priority and visibility as longs for getPriority and getVisibility. It does not check
     * SDK status; the Context overload further down does, and then reaches this method through the
     * push event store facade.
     */
    public void setNotificationOption(int priority, int visibility) {
        try {
            ((SdkController) controller).putDataRegistry(new EventLog(EventType.LONG_PUSH_DB_PRIORITY, (long) priority, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
            ((SdkController) controller).putDataRegistry(new EventLog(EventType.LONG_PUSH_DB_VISIBILITY, (long) visibility, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
        } catch (Exception e) {
            AbxLog.d("ERROR :: can't set push properties", true);
        }
    }

    /**
     * Notification channels exist only from API 26 on, so older devices just log and return. The
     * channel id is fixed, and the channel is created only when that id is missing. A later call
     * with another name, importance or vibration setting leaves an existing channel unchanged.
     */
    public void setNotificationChannel(Context context, String channelName, String channelDescription, int importance, boolean vibrate) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AbxLog.d("createNotificationChannel: not supported ", false);
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looking the id up first is what makes repeated calls harmless: createNotificationChannel
        // runs only on the first call.
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel("com.igaworks.v2.core.pushservice");
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel("com.igaworks.v2.core.pushservice", channelName, importance);
            notificationChannel.setDescription(channelDescription);
            // The sound is the device's default notification ringtone, tagged with notification
            // usage so it plays on the notification audio stream.
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());

            notificationChannel.enableVibration(vibrate);

            notificationChannel.setImportance(importance);
            notificationManager.createNotificationChannel(notificationChannel);
            AbxLog.d("Creating channel is finished!", true);
        } else {
            AbxLog.d("notification channel is exist", false);
        }
    }


    /**
     * Stored as 1 for on and 0 for off; getStopPopUpFlag treats only 1 as set.
     */
    public void setStopPopUpFlag(boolean isOn) {
        if (isOn) ((SdkController) controller).putDataRegistry(new EventLog(EventType.LONG_POP_UP_STOP_FLAG, 1L, 5, "com.igaworks.v2.core.push.popup.AbxPopUpCommonDAO", true));
        else ((SdkController) controller).putDataRegistry(new EventLog(EventType.LONG_POP_UP_STOP_FLAG, 0L, 5, "com.igaworks.v2.core.push.popup.AbxPopUpCommonDAO", true));
    }

    /**
     * The default of -1 means an unset flag reads as false, and so does any read failure or a
     * missing controller.
     */
    public boolean getStopPopUpFlag() {
        if (controller == null) return false;
        boolean isStop = false;
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            // Only an exact 1 counts as stopped, so 0 and -1 both give false.
            isStop = dataRegistry.getLong(EventType.LONG_POP_UP_STOP_FLAG, -1L) == 1;
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return isStop;
    }

    /**
     * Six separate registry writes with the booleans stored as 1 or 0. If one write throws, the
     * entries before it stay stored and the rest are skipped, and the only trace is the log line
     * in the catch.
     */
    public void setStackingNotificationOption(boolean useStacking, boolean useTitle, String bigContentTitle,
                                              String bigContentSummaryText, String stackingContentTitle,
                                              String stackingContentMessage) {
        try {
            ((SdkController) controller).putDataRegistry(new EventLog(EventType.LONG_PUSH_DB_USE_STACKING, (long) ((useStacking) ? 1 : 0), 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
            ((SdkController) controller).putDataRegistry(new EventLog(EventType.LONG_PUSH_DB_USE_TITLE_FOR_STACKING, (long) ((useTitle) ? 1 : 0), 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
            ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_PUSH_DB_STACKING_BIG_CONTENT_TITLE, bigContentTitle, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
            ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_PUSH_DB_STACKING_BIG_CONTENT_SUMMARY_TEXT, bigContentSummaryText, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
            ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_PUSH_DB_STACKING_CONTENT_TITLE, stackingContentTitle, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
            ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_PUSH_DB_STACKING_CONTENT_TEXT, stackingContentMessage, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
        } catch (Exception e) {
            AbxLog.d("ERROR :: can't set stacking option properties", true);
        }
    }

    /**
     * Reads the value stored by setNotificationOption, or 0 when there is no controller, the
     * registry fails or nothing was stored.
     */
    public int getPriority() {
        if (controller == null) return 0;
        int priority = 0;
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            priority = (int) dataRegistry.getLong(EventType.LONG_PUSH_DB_PRIORITY, 0L);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return priority;
    }

    /**
     * Gives "" when there is no controller or the registry throws, but null when the registry
     * works and no icon name was stored; the null case is also logged below.
     */
    public String getSmallIconName() {
        if (controller == null) return "";
        String smallIconName = "";
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            smallIconName = dataRegistry.getString(EventType.STRING_PUSH_DB_SMALL_ICON_NAME, null);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
            return smallIconName;
        }

        // A null here means the registry was reachable but held no small icon name; the null is
        // still returned to the caller.
        if (smallIconName == null) {
            AbxLog.d("ERROR :: can't get small_icon_value", true);
        }

        return smallIconName;
    }

    /**
     * Same rules as getSmallIconName, applied to the large icon name.
     */
    public String getLargeiconName() {
        if (controller == null) return "";
        String largeIconName = "";
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            largeIconName = dataRegistry.getString(EventType.STRING_PUSH_DB_LARGE_ICON_NAME, null);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
            return largeIconName;
        }

        if (largeIconName == null) {
            AbxLog.d("ERROR :: can't get large_icon_value", true);
        }
        return largeIconName;

    }

    /**
     * -1 doubles as "no color": it is returned for a missing controller, a registry failure or an
     * unset value, matching the -1 that setPushIconStyle declines to store.
     */
    public int getARGB() {
        if (controller == null) return -1;
        int ARGB = -1;

        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            ARGB = (int) dataRegistry.getLong(EventType.LONG_PUSH_DB_ARGB, -1L);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }

        return ARGB;
    }

    /**
     * True only when the stored long is exactly 1, as written by setStackingNotificationOption.
     */
    public boolean getUseStacking() {
        if (controller == null) return false;
        boolean useStacking = false;
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            useStacking = dataRegistry.getLong(EventType.LONG_PUSH_DB_USE_STACKING, 0L) == 1;
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return useStacking;
    }

    /**
     * This and the next three stacking getters return "" only when there is no controller or the
     * registry throws. When the registry works but the text was never set, they return null.
     */
    public String getStackingBigContentTitle() {
        if (controller == null) return "";
        String contentTitle = "";
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            contentTitle = dataRegistry.getString(EventType.STRING_PUSH_DB_STACKING_BIG_CONTENT_TITLE, null);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return contentTitle;
    }

    public String getStackingBigContentSummaryText() {
        if (controller == null) return "";
        String bigContentSummaryText = "";
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            bigContentSummaryText = dataRegistry.getString(EventType.STRING_PUSH_DB_STACKING_BIG_CONTENT_SUMMARY_TEXT, null);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return bigContentSummaryText;
    }

    public String getStackingContentTitle() {
        if (controller == null) return "";
        String contentTitle = "";
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            contentTitle = dataRegistry.getString(EventType.STRING_PUSH_DB_STACKING_CONTENT_TITLE, null);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return contentTitle;
    }

    public String getStackingContentText() {
        if (controller == null) return "";
        String contentText = "";
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            contentText = dataRegistry.getString(EventType.STRING_PUSH_DB_STACKING_CONTENT_TEXT, null);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return contentText;
    }

    /**
     * True only for a stored 1; an unset value, a missing controller or a failed read all give
     * false.
     */
    public boolean getUseTitleforStacking() {
        if (controller == null) return false;
        boolean useTitleforStacking = false;
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            useTitleforStacking = dataRegistry.getLong(EventType.LONG_PUSH_DB_USE_TITLE_FOR_STACKING, 0L) == 1;
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }

        return useTitleforStacking;
    }

    /**
     * Push is off by default, so isPushAvailable rejects everything until updatePushEnable has
     * stored true.
     */
    public boolean getPushEnable() {
        if (controller == null) return false;
        boolean pushEnable = false;
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            pushEnable = dataRegistry.getBoolean(EventType.BOOLEAN_IS_PUSH_ENABLE, false);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return pushEnable;
    }

    /**
     * The OS-level flag is kept apart from the app-level flag, and isPushAvailable requires both.
     */
    public boolean getOsPushEnable() {
        if (controller == null) return false;
        boolean isOsPushEnable = false;
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            isOsPushEnable = dataRegistry.getBoolean(EventType.BOOLEAN_IS_PUSH_ENABLE_OS, false);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return isOsPushEnable;
    }

    /**
     * Holds the priority argument stored by setNotificationChannel(String, String, int, boolean),
     * or 0 when unavailable.
     */
    public int getImportance() {
        if (controller == null) return 0;
        int importance = 0;
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            importance = (int) dataRegistry.getLong(EventType.LONG_PUSH_DB_IMPORTANCE, 0L);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return importance;
    }

    /**
     * Defaults to 1 in every fallback, so an unset light setting reads as on.
     */
    public int getNotificationChannelLight() {
        if (controller == null) return 1;
        long importance = 1;
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            importance = dataRegistry.getLong(EventType.LONG_PUSH_DB_NOTIFICATION_CHANNEL_LIGHT, 1L);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }

        int isOn = (int) importance;
        return isOn;
    }

    /**
     * setNotificationChannel stores vibrate as 1 or 0; when nothing was stored, this defaults to
     * 1.
     */
    public int getNotificationChannelVibrate() {
        if (controller == null) return 1;
        long importance = 1;
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            importance = dataRegistry.getLong(EventType.LONG_PUSH_DB_NOTIFICATION_CHANNEL_VIBRATE, 1L);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }

        int isOn = (int) importance;
        return isOn;
    }

    /**
     * Returns the stored channel name, "" when the controller or registry is unavailable, and null
     * when the registry has no name.
     */
    public String getNotificationChannelName() {
        if (controller == null) return "";
        String visibility = "";
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            visibility = dataRegistry.getString(EventType.STRING_PUSH_DB_NOTIFICATION_CHANNEL_NAME, null);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return visibility;
    }

    public String getNotificationChannelDescription() {
        if (controller == null) return "";
        String description = "";
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            description = dataRegistry.getString(EventType.STRING_PUSH_DB_NOTIFICATION_CHANNEL_DESCRIPTION, null);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }
        return description;
    }

    /**
     * Tests for a duplicate and also records the id. Example: with "[12,57]" stored, id 57 returns
     * true and writes nothing, while id 90 stores "[12,57,90]" and returns false. The first call
     * for an id therefore registers it, and every later call for that id reports a duplicate.
     */
    public boolean checkDuplicatedNotification(int notificationId) {
        if (controller == null) return false;

        JSONArray notificationIdArray = new JSONArray();

        String notificationIds = "";

        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            notificationIds = dataRegistry.getString(EventType.STRING_ABX_NOTIFICATION_ID, null);

        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }

        // An absent or empty stored string skips the scan, and the id becomes the first element of
        // a new array.
        if (!CommonUtils.isNullOrEmpty(notificationIds)) {
            try {
                notificationIdArray = new JSONArray(notificationIds);

                for (int i = 0; i < notificationIdArray.length(); i++) {
                    int storedId = notificationIdArray.getInt(i);
                    // Stored zeros are skipped, so an id of 0 is never reported as a duplicate,
                    // though it is still appended.
                    if (storedId != 0) {
                        if (storedId == notificationId)
                            return true;
                    }
                }
            } catch (JSONException e) {
                AbxLog.d("Invalid json array", true);
                AbxLog.d(Arrays.toString(e.getStackTrace()), true);
                // An unparsable stored string makes the id count as new, and neither the id nor a
                // repaired list is written.
                return false;
            }
        }

        // Appends to the parsed array and writes the whole list back as one JSON string under the
        // same key.
        notificationIdArray.put(notificationId);
        ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_ABX_NOTIFICATION_ID, notificationIdArray.toString(), 5, "com.igaworks.v2.core.push.PushController", true));

        return false;
    }


    /**
     * Reads an int from the application's manifest meta-data. A missing key gives 0 through
     * Bundle.getInt. Missing meta-data or any other failure is logged and also gives 0, which
     * setServerMode treats as its default branch.
     */
    public int getServerMode(Context context) {

        try {

            Bundle selvedexEndpointSetting = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The metaData Bundle is null when the manifest declares no meta-data, and the
            // resulting exception ends in the catch returning 0.
            int serverMode = selvedexEndpointSetting.getInt("SelvedexServerMode");

            return serverMode;
        } catch (Exception e) {
            AbxLog.e(e, true);
            return 0;
        }

    }

    /**
     * Returns null when the key is absent from the meta-data Bundle, or "" when the lookup fails;
     * setServerMode treats both like any value other than "ap1".
     */
    public String getRegion(Context context) {

        try {
            Bundle selvedexEndpointSetting = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String region = selvedexEndpointSetting.getString("DfnRegion");
            return region;
        } catch (Exception e) {
            AbxLog.e(e, true);
            return "";
        }

    }

    /**
     * Queues a restart on the controller together with the runnables for before and after it.
     */
    public void restartSDK(String appKey, Runnable beforeFunc, Runnable afterFunc) {
        ((SdkController) controller).submit(SdkController.CommandType.RESTART_SDK, appKey, beforeFunc, afterFunc);
    }

    public String getSDKVersion() {
        return "2.3.1.7";
    }

    /**
     * Chooses one endpoint set and writes it into static ServerEndpoints fields, so the choice
     * applies to the whole process. The constructor calls it before anything else. Mode 1 picks
     * the set the log names DEV, mode 2 the STAGE set, and every other value, including the 0
     * fallback, the LIVE set.
     */
    public void setServerMode(Context context) {
        int serverMode = getServerMode(context);
        String region = getRegion(context);

        // Only the exact string "ap1" selects the first URL of each pair; null, "" and any other
        // region pick the second.
        boolean isSeoul = "ap1".equals(region);

        // Mode 1 also swaps the config file template to the dev path; modes 2 and above share the
        // prod template.
        if (serverMode == 1) {
            ServerEndpoints.end_point = isSeoul ? "https://ap1.event-qa.tracker.example" : "https://ap2.event-qa.tracker.example";
            ServerEndpoints.iam_api_url = isSeoul ? "http://iam-api-dev.ap1.gf.tracker.example/api/v6/inappmessage/campaigns/get"
                    : "http://iam-api-dev.ap2.gf.tracker.example/api/v6/inappmessage/campaigns/get";
            ServerEndpoints.gdpr_api_url = isSeoul ? "https://gdpr-qa.tracker.example" : "https://gdpr-qa.sdkhost.example";
            ServerEndpoints.apiUrl = isSeoul ? "https://web-api-dev.ap1.gf.tracker.example" : "https://web-api-dev.ap2.gf.tracker.example";
            ServerEndpoints.api_push_event_tracking_url = ServerEndpoints.end_point + ServerEndpoints.pushEventTrackingPath;
            ServerEndpoints.configFilePath = "https://static.sdkhost.example/dev/sdk.config/%s/config.json";
            AbxLog.d("END POINT is changed from ABX_LIVE_SERVER to ABX_DEV_SERVER" + (isSeoul ? "_SEOUL" : ""), true);
        } else if (serverMode == 2) {
            // Stage mode shares its in-app message, GDPR and web API bases with live mode and
            // differs only in the event host.
            ServerEndpoints.end_point = isSeoul ? "https://ap1.event-stage.tracker.example" : "https://ap2.event-stage.tracker.example";
            ServerEndpoints.iam_api_url = isSeoul ? "https://iam-api.ap1.gf.tracker.example/api/v6/inappmessage/campaigns/get"
                    : "https://iam-api.gf.sdkhost.example/api/v6/inappmessage/campaigns/get";
            ServerEndpoints.gdpr_api_url = isSeoul ? "https://gdpr.tracker.example" : "https://gdpr.sdkhost.example";
            ServerEndpoints.apiUrl = isSeoul ? "https://web-api.ap1.gf.tracker.example" : "https://web-api.ap2.gf.tracker.example";
            ServerEndpoints.configFilePath = "https://static.sdkhost.example/prod/sdk.config/%s/config.json";
            AbxLog.d("END POINT is changed from ABX_LIVE_SERVER to ABX_STAGE_SERVER" + (isSeoul ? "_SEOUL" : ""), true);
        } else {
            // Live mode logs only when the "ap1" region moves it off the default set.
            ServerEndpoints.end_point = isSeoul ? "https://ap1.event.tracker.example" : "https://ap2.event.tracker.example";
            ServerEndpoints.iam_api_url = isSeoul ? "https://iam-api.ap1.gf.tracker.example/api/v6/inappmessage/campaigns/get"
                    : "https://iam-api.gf.sdkhost.example/api/v6/inappmessage/campaigns/get";
            ServerEndpoints.gdpr_api_url = isSeoul ? "https://gdpr.tracker.example" : "https://gdpr.sdkhost.example";
            ServerEndpoints.apiUrl = isSeoul ? "https://web-api.ap1.gf.tracker.example" : "https://web-api.ap2.gf.tracker.example";
            ServerEndpoints.configFilePath = "https://static.sdkhost.example/prod/sdk.config/%s/config.json";
            // The second-region live set is treated as the baseline, so choosing it produces no
            // log line.
            if (isSeoul)
                AbxLog.d("END POINT is changed from ABX_LIVE_SERVER to ABX_LIVE_SERVER_SEOUL", true);
        }

        // Derived URLs are built only after a branch has set the bases, so each path follows the
        // chosen mode and region. Example: the ActionHistory list URL is the chosen apiUrl
        // followed by "/api/v6/ActionHistory/List". Templates containing %s still need their
        // values filled in by whoever uses them.
        ServerEndpoints.gdpr_forget_me_api_url = ServerEndpoints.gdpr_api_url + "/api/opengdpr_requests";
        ServerEndpoints.api_event_bulk_url = ServerEndpoints.end_point + "/api/v6/event/bulk/%s";
        ServerEndpoints.api_dfr_url = ServerEndpoints.end_point + "/api/v6/deferred-deeplink/%s";
        ServerEndpoints.api_dr_works_url = ServerEndpoints.end_point + "/api/v6/drworks/%s";
        ServerEndpoints.apiUrl_ActionHistory_Fetch = ServerEndpoints.apiUrl + "/api/v6/ActionHistory/List";
        ServerEndpoints.apiUrl_ActionHistory_Delete_by_appKey_userId = ServerEndpoints.apiUrl + "/api/v6/actionhistory/%s/device/%s";
        ServerEndpoints.apiUrl_ActionHistory_Delete_by_appKey = ServerEndpoints.apiUrl + "/api/v6/actionhistory/%s/user/%s";
        // Recomputed here so modes 2 and live also get the tracking URL built from their own event
        // host.
        ServerEndpoints.api_push_event_tracking_url = ServerEndpoints.end_point + ServerEndpoints.pushEventTrackingPath;

    }

    /**
     * Writes the icon names even when they are null or empty. The color is written only when it is
     * not -1, so a call with -1 keeps whatever color was stored before; the three-argument Context
     * overload depends on this.
     */
    public void setPushIconStyle(String smallIcon, String largeIcon, int notificationColor) {
        try {
            ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_PUSH_DB_SMALL_ICON_NAME, smallIcon, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));

            ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_PUSH_DB_LARGE_ICON_NAME, largeIcon, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));

            // Skipping -1 makes getARGB's -1 fallback mean "no color stored".
            if (notificationColor != -1)
                ((SdkController) controller).putDataRegistry(new EventLog(EventType.LONG_PUSH_DB_ARGB, (long) notificationColor, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));

        } catch (Exception e) {
            AbxLog.d("ERROR :: can't set push properties", true);
        }
    }

    /**
     * Returns true when no last first-open id is stored. deeplink and deeplinkWithIntent return
     * early in that case. A missing controller or a failed read gives false.
     */
    public boolean isFirstOpenTriggered() {

        if (controller == null)
            return false;

        boolean result = false;

        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            if (dataRegistry.getString(EventType.STRING_LAST_FIRSTOPEN_ID, null) == null) result = true;
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }

        return result;
    }


    /**
     * Delegates the status decision to SdkStatusChecker with the registry. If reading the registry
     * throws, the error is logged and the SDK counts as enabled.
     */
    public boolean isSelvedexDisabled() {
        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            // AbxFacade::noOp gives the checker a callback that does nothing.
            return SdkStatusChecker.isDisabled(dataRegistry, AbxFacade::noOp);
        } catch (Exception e) {
            AbxLog.e(e, true);
            return false;
        }
    }

    /**
     * The order matters. The adapter is set before the try block so the catch can report through
     * it. The data registry is assigned before prepare() runs. The logger is fetched before
     * InitializingABXContext, which takes it as an argument. A failure anywhere in the try
     * disables the SDK and leaves abxContext unset, so openInAppMessage then reports its
     * not-initialized error.
     */
    public final void startController(ComponentProvider core) {
        SdkController sdkController = (SdkController) controller;

        sdkController.context = core;
        sdkController.adapter = ((ServiceLocator) core).getAdapter();
        // A single-thread executor runs at most one task at a time, in the order the tasks were
        // handed to it.
        sdkController.executor = Executors.newSingleThreadExecutor();
        sdkController.pendingQueue = new ConcurrentLinkedQueue<>();
        sdkController.backgroundQueue = new ConcurrentLinkedQueue<>();

        // Everything in this block depends on the locator's storage and logger; the fields set
        // above do not.
        try {
            sdkController.dataRegistry = ((ServiceLocator) sdkController.context).getStorage();
            sdkController.prepare();
            LifecycleLogger logger = (sdkController).logger = ((ServiceLocator) core).getLifecycleLogger();
            sdkController.abxContext = new InitializingABXContext(sdkController.context, logger);
        } catch (Exception e) {
            // Reports the failure through the adapter before disabling, so the error is visible
            // even though initialization stops here.
            sdkController.adapter.onError(e.toString());
            sdkController.disableSDK("Cannot start controller.");
        }
    }

    /**
     * getPushController throws NotInitializedException until the constructor has set
     * pushController. Only the listener's onTouchRemotePush is kept, and processPushOpen calls it
     * with a JSON string.
     */
    public void setRemotePushMessageListener(RemotePushMessageListener listener) {
        NetworkInfoProvider controller = getPushController();
        controller.remotePushMessageListener = listener::onTouchRemotePush;
    }

    public void setLocalPushMessageListener(LocalPushMessageListener listener) {
        NetworkInfoProvider controller = getPushController();
        controller.localPushMessageListener = listener::onTouchLocalPush;
    }

    /**
     * Records the name under the "custom" group, then logs an event with no parameters; both go
     * through the controller.
     */
    public void event(final String eventName) {
        ((SdkController) controller).recordEventName("custom", eventName);

        AbxEvent customEventEntity = new AbxEvent("custom", eventName, null, 0L, 0L);
        ((SdkController) controller).logEvent(customEventEntity);
    }

    /**
     * Like event(String), with the JSON object turned into a parameter map by
     * CommonUtils.getMapFromJSONObject.
     */
    public void event(final String eventName, JSONObject jsonObjects) {
        ((SdkController) controller).recordEventName("custom", eventName);

        AbxEvent customEventEntity = new AbxEvent("custom", eventName, CommonUtils.getMapFromJSONObject(jsonObjects), 0L, 0L);
        ((SdkController) controller).logEvent(customEventEntity);
    }

    /**
     * The "abx" group variants mirror event() but record and log under "abx" instead of "custom".
     */
    public void postAbxEvent(final String eventName) {
        ((SdkController) controller).recordEventName("abx", eventName);

        AbxEvent customEventEntity = new AbxEvent("abx", eventName, null, 0L, 0L);
        ((SdkController) controller).logEvent(customEventEntity);
    }

    public void postAbxEvent(final String eventName, JSONObject jsonObjects) {
        ((SdkController) controller).recordEventName("abx", eventName);

        AbxEvent customEventEntity = new AbxEvent("abx", eventName, CommonUtils.getMapFromJSONObject(jsonObjects), 0L, 0L);
        ((SdkController) controller).logEvent(customEventEntity);
    }

    /**
     * The name is recorded once for the whole list, and the list is queued as one paging command
     * rather than as one event per object.
     */
    public void postSameAbxEvent(final String eventName, List<JSONObject> jsonObjects) {
        ((SdkController) controller).recordEventName("abx", eventName);

        ((SdkController) controller).submit(SdkController.CommandType.LOG_SAME_EVENT_WITH_PAGING, eventName, jsonObjects);
    }

    /**
     * Open-push events are logged only while the app state reports started; at other times the
     * call is dropped without a log. Values get the same typed PREFIX conversion used for user
     * properties.
     */
    public void pushEventTracking(JSONObject jsonObject) {
        if (((ServiceLocator) core).getAppState().isStarted.get()) {

            AbxEvent customEventEntity = new AbxEvent("abx", "open_push",
                    CommonUtils.getMapFromJSONObject(CommonUtils.parseValueWithDataType(jsonObject, CommonUtils.FixType.PREFIX)), 0L, 0L);
            ((SdkController) controller).recordEventName(customEventEntity.group, customEventEntity.name);
            ((SdkController) controller).logEvent(customEventEntity);
        }
    }

    /**
     * Follows the same truncate, typing and key-cap steps as buildUserProperties, but writes every
     * key with the "abxwalterci_" prefix. It then queues the result through the ordinary
     * SAVE_USER_PROPERTY command. The prefixed keys count toward the same maxPropertyKeys total.
     */
    public void saveCi(JSONObject jsonObjects) {

        UserProperties userProperties = new UserProperties();
        ConfigData model = getCurrentUserPropertyModel();

        JSONObject userPropertiesJson = CommonUtils.truncate(jsonObjects, getPropertyMaxSize());

        userPropertiesJson = CommonUtils.parseValueWithDataType(userPropertiesJson, CommonUtils.FixType.PREFIX);

        String key = null;
        Iterator<String> iter = userPropertiesJson.keys();
        int nKey = model.properties.size();
        while (iter.hasNext()) {
            key = iter.next();
            if (nKey < ((ServiceLocator) core).getUserPropertyConfig().maxPropertyKeys) {

                try {
                    // Only the key stored in UserProperties gets the prefix; the value is still
                    // read with the caller's original key.
                    userProperties.put("abxwalterci_" + key, userPropertiesJson.get(key));
                    nKey++;
                } catch (JSONException e) {
                    AbxLog.e("updateLocalUserProperties Error: ", e, true);
                }


            } else {
                AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + ((ServiceLocator) core).getUserPropertyConfig().maxPropertyKeys, true);
                break;
            }

        }

        ((SdkController) controller).submit(SdkController.CommandType.SAVE_USER_PROPERTY, userProperties);
    }

    /**
     * The two save methods differ only in command type: this one uses SAVE_USER_PROPERTY, the next
     * uses SAVE_USER_PROPERTY_WITHOUT_EVENT.
     */
    public void saveUserProperty(JSONObject jsonObjects) {
        UserProperties userProperties = buildUserProperties(jsonObjects);
        ((SdkController) controller).submit(SdkController.CommandType.SAVE_USER_PROPERTY, userProperties);
    }

    public void saveUserPropertyWithoutEvent(JSONObject jsonObjects) {
        UserProperties userProperties = buildUserProperties(jsonObjects);
        ((SdkController) controller).submit(SdkController.CommandType.SAVE_USER_PROPERTY_WITHOUT_EVENT, userProperties);
    }

    /**
     * Returns the locator's stored user state, or an empty ConfigData when startController has not
     * set the controller's provider or the lookup throws. With the empty model the key cap counts
     * from zero.
     */
    public ConfigData getCurrentUserPropertyModel() {
        SdkController sdkController = (SdkController) controller;
        ConfigData model;
        try {
            ComponentProvider sdkCore = sdkController.context;
            // sdkController.context is the ComponentProvider set in startController, not an
            // Android Context.
            if (sdkCore == null) {
                AbxLog.d("controller.getCurrentUserPropertyModel is called before controller.startcontroller", true);
                model = new ConfigData(null, new HashMap<>());
            } else {
                model = ((ServiceLocator) sdkCore).getUserStateStore().get();
            }
        } catch (Exception e) {
            AbxLog.e(e, true);
            model = new ConfigData(null, new HashMap<>());
        }
        return model;
    }

    /**
     * Reads core without a null check, so it needs the constructor to have run.
     */
    public int getPropertyMaxSize() {
        return ((ServiceLocator) core).getUserPropertyConfig().maxPropertyKeys;
    }

    /**
     * Reads the field once into a local so the null check and the returned value refer to the same
     * reference.
     */
    public NetworkInfoProvider getPushController() {
        NetworkInfoProvider pushController = this.pushController;
        if (pushController == null) {
            throw new NotInitializedException();
        }
        return pushController;
    }

    /**
     * Looks only at the "user_id" entry and compares it with the prefixed form. Example: loginId
     * "u42" matches a stored value "string:u42" and does not match a plain "u42". Because equals
     * is used on Object, a stored value that is not a String never matches.
     */
    public boolean isLoginIdExist(String loginId) {
        ConfigData userPropertyMessage = getCurrentUserPropertyModel();
        // The "string:" prefix matches the form buildUserProperties stores after PREFIX typing.
        String prefix = "string:" + loginId;

        for (Map.Entry<String, Object> entry : userPropertyMessage.properties.entrySet()) {
            if ("user_id".equals(entry.getKey())) {
                if (prefix.equals(entry.getValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns early when the value is unchanged, so repeated calls do not emit extra set_push
     * events. getPushEnable reads false when the registry is unavailable, so a false request in
     * that state is also skipped.
     */
    public void updatePushEnable(boolean isOn) {
        if (getPushEnable() == isOn) return;

        ((SdkController) controller).putDataRegistry(new EventLog(EventType.BOOLEAN_IS_PUSH_ENABLE, isOn, 5, "com.igaworks.v2.core.push.PushController", true));

        AbxEvent customEventEntity = new AbxEvent("abx", "set_push", null, 0L, 0L);
        ((SdkController) controller).recordEventName(customEventEntity.group, customEventEntity.name);
        ((SdkController) controller).logEvent(customEventEntity);

    }

    /**
     * Same early return as updatePushEnable. The write goes straight to the registry instead of
     * through putDataRegistry, and only a NullPointerException is caught; in that case no set_push
     * event is logged.
     */
    public void updateOsPushEnable(boolean isOn) {
        if (getOsPushEnable() == isOn) return;

        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            dataRegistry.put(new EventLog(EventType.BOOLEAN_IS_PUSH_ENABLE_OS, isOn, 5, "com.igaworks.v2.core.push.PushController", true));
        } catch (NullPointerException e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller", true);
            return;
        }

        AbxEvent customEventEntity = new AbxEvent("abx", "set_push", null, 0L, 0L);
        ((SdkController) controller).recordEventName(customEventEntity.group, customEventEntity.name);
        ((SdkController) controller).logEvent(customEventEntity);
        AbxLog.d("CoreWrapper.updateOsPushEnable is called", true);
    }

    /**
     * Returns an empty array when the SDK is disabled, when the DAO's stored JSON fails to parse
     * or when any other step throws.
     */
    public JSONArray getPushEventList() {
        JSONArray pushEventList = new JSONArray();
        try {
            if (isSelvedexDisabled()) {
                return pushEventList;
            }
            PushEventStore store = ((ServiceLocator) core).getPushEventStore();
            try {
                pushEventList = store.dao.readAll();
            } catch (JSONException e) {
                AbxLog.e(e, true);
                pushEventList = new JSONArray();
            }
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
        return pushEventList;
    }

    /**
     * Entries that are not objects, or that lack eventId or notification_time, are skipped without
     * logging. The list can therefore be shorter than the stored array.
     */
    public List<LocalPushInfo> getRegisteredLocalPushNotification() {
        JSONArray pushEventList = getPushEventList();
        List<LocalPushInfo> selvedexPushIds = new ArrayList<>();

        // Each entry is parsed inside its own try block, so one bad entry does not end the loop.
        for (int i = 0; i < pushEventList.length(); i++) {
            try {
                JSONObject eventInfoJson = pushEventList.getJSONObject(i);
                int eventId = eventInfoJson.getInt("eventId");
                long notificationTime = eventInfoJson.getLong("notification_time");

                selvedexPushIds.add(new LocalPushInfo(eventId, notificationTime));
            } catch (JSONException e) {
            }
        }

        return selvedexPushIds;
    }

    /**
     * Cancels every registered local push one at a time; each cancel checks SDK status again.
     */
    public void cancelClientPushEventAll(Context context) {
        if (isSelvedexDisabled()) {
            return;
        }

        List<LocalPushInfo> eventInfoList = getRegisteredLocalPushNotification();
        for (LocalPushInfo eventInfo : eventInfoList) {
            int eventId = eventInfo.eventId;
            cancelClientPushEvent(context, eventId);
        }
    }

    /**
     * Hands cancellation to LocalPushScheduler together with this facade's push event store.
     */
    public void cancelClientPushEvent(Context context, int eventId) {
        if (isSelvedexDisabled()) {
            return;
        }

        LocalPushScheduler.cancel(context, eventId, pushEventStore);
    }

    /**
     * Array form of the cancel above: the status check runs once, and then each id is cancelled in
     * order.
     */
    public void cancelClientPushEvent(Context context, int[] eventId) {
        if (isSelvedexDisabled()) {
            return;
        }

        for (int i = 0; i < eventId.length; i++) {
            LocalPushScheduler.cancel(context, eventId[i], pushEventStore);
        }
    }

    /**
     * Sends push-open intents by action. A remote open builds a JSON object from the deep link
     * fields, passes it to the remote listener and then tracks an open_push event. A local open
     * passes the stored big-text or big-picture properties string to the local listener. Any other
     * action is only logged.
     */
    public void processPushOpen(Intent intent) {

        Context context = getContext();
        final Bundle extra = intent.getExtras();

        // Each branch compares against a fixed action string, so the intent must carry the exact
        // action used when the open intent was built.
        if (intent.getAction().equals("com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED")) {

            AbxLog.d("Start open-push tracking", true);

            OpenPushEventEntity openPushEventEntity = new OpenPushEventEntity(context, extra);

            // Holds only the deep link fields that are present. With neither present, the listener
            // receives "{}".
            JSONObject gf = new JSONObject();
            try {

                if (!CommonUtils.isNullOrEmpty(openPushEventEntity.deeplinkUrl))
                    gf.put("deep_link_url", openPushEventEntity.deeplinkUrl);

                if (openPushEventEntity.deeplinkJson != null)
                    gf.put("deep_link_json", openPushEventEntity.deeplinkJson);

            } catch (JSONException e) {
                AbxLog.w("parsing error", false);
            }

            /** Touch push callback **/
            if (NetworkInfoProvider.getInstance().remotePushMessageListener != null) {
                NetworkInfoProvider.RemotePushCallback remotePushMessageListener = NetworkInfoProvider.getInstance().remotePushMessageListener;
                if (remotePushMessageListener == null) {
                    AbxLog.w("RemotePushMessageListener is null", false);
                } else {
                    remotePushMessageListener.onTouchRemotePush(gf.toString());
                }
            }

            /** Push tracking **/
            if (!openPushEventEntity.isOpenPushEventParamAvailable()) {
                AbxLog.e("Selvedex push tracking parameters don't exist!", false);
            } else {
                // Tracking goes through the NetworkInfoProvider singleton's facade, which the
                // constructor points at this instance with setFacade. Logging still depends on
                // pushEventTracking seeing the app as started.
                NetworkInfoProvider.getInstance().facade.pushEventTracking(openPushEventEntity.toOpenPushEventParamJson());
            }


        } else if (intent.getAction().equals("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED")) {


            // bigPushProperties is checked first, so an intent carrying both extras reports only
            // that one.
            if (extra.getString("bigPushProperties") != null) {
                NetworkInfoProvider controller = NetworkInfoProvider.getInstance();
                final String bigPushProperties = extra.getString("bigPushProperties");
                NetworkInfoProvider.ActionClickListener localPushMessageListener = controller.localPushMessageListener;
                if (localPushMessageListener != null) {
                    localPushMessageListener.onTouchLocalPush(bigPushProperties);
                } else {
                    AbxLog.w("LocalPushMessageListener is null", false);
                }


            } else if (extra.getString("bigPictureProperties") != null) {
                // big picture style
                NetworkInfoProvider controller = NetworkInfoProvider.getInstance();
                final String bigPicturePushProperties = extra.getString("bigPictureProperties");
                NetworkInfoProvider.ActionClickListener localPushMessageListener = controller.localPushMessageListener;
                if (localPushMessageListener != null) {
                    localPushMessageListener.onTouchLocalPush(bigPicturePushProperties);
                } else {
                    AbxLog.w("LocalPushMessageListener is null", false);
                }


            } else {
                AbxLog.d("ERROR :: can't call back local push msg ", true);
            }

        } else {
            AbxLog.d("Doesn't match with selvedex push open action", true);
        }


    }

    public void setBigPictureClientPushEvent(Context context, BigPicturePushProperties bigPicturePushProperties, boolean flag) {
        if (isSelvedexDisabled()) {
            return;
        }

        AbxLog.d("bigPicturePushProperties are null!", false);
    }

    public void setBigTextClientPushEvent(Context context, BigTextPushProperties bigTextPushProperties, boolean flag) {
        if (isSelvedexDisabled()) {
            return;
        }

        AbxLog.d("bigTextPushProperties are null!", false);
    }

    /**
     * Gates run in order: SDK status, the app push flag and the OS push flag. After that, only the
     * two remote receive actions need a parsable payload with a notification_id that is not a
     * duplicate. Other actions, such as client push, pass once the three flags allow it. The
     * duplicate check records the id, so a second call for the same remote intent returns false.
     */
    public boolean isPushAvailable(Intent intent) {
        Bundle pushBody = intent.getExtras();
        JSONObject remotePushBodyJson = null;

        // The SDK status gate comes first so that a paused or stopped SDK never touches the push
        // flags or the payload.
        if (isSelvedexDisabled()) {
            AbxLog.w("Push service is not available : due to SDK status (pause / stop / gdpr)", true);
            return false;
        }

        if (!getPushEnable()) {
            AbxLog.w("Push service is not available : push enable = false", true);
            return false;
        }

        if (!getOsPushEnable()) {
            AbxLog.w("Push service is not available : os push enable = false", true);
            return false;
        }

        // The payload checks below apply only to the FCM and legacy C2DM receive actions.
        String action = intent.getAction();
        if (action.equals("com.google.android.fcm.intent.RECEIVE") || action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            String gfMessage = pushBody.getString("abx:gf:fcm");

            try {
                remotePushBodyJson = new JSONObject(gfMessage);
            } catch (JSONException e) {
                AbxLog.w("isPushAvailable() parse error: " + e.toString(), true);
                return false;
            }

            int notificationId;
            // Without a notification_id the push is rejected, since the duplicate check needs an
            // id.
            if (PushPayloadUtils.hasKey(remotePushBodyJson, "notification_id")) {
                try {
                    notificationId = remotePushBodyJson.getInt("notification_id");
                } catch (JSONException e) {
                    AbxLog.w("isPushAvailable() parse error: " + e.toString(), true);
                    return false;
                }
            } else {
                AbxLog.w("there is no PUSH_REMOTE_KEY_NOTIFICATION_ID key", true);
                return false;
            }

            // Check duplicated notification
            if (checkDuplicatedNotification(notificationId)) {
                AbxLog.d("Duplicated notification.. return", false);
                return false;
            }
        }

        return true;
    }


    /**
     * The context is saved first, then the work runs as an unordered background command. It builds
     * a PushStyle from the intent and posts it with NotificationManager under the style's own id.
     * No notification is posted when the payload fails to parse or no style matches.
     */
    public void showNotification(Context context, Intent intent) {
        this.context = context;

        // Unordered submission lets notification building run apart from the ordered command
        // stream.
        runInBackGroundWithoutOrder(new Runnable() {
            @Override
            public void run() {
                PushEventStore store = pushEventStore;

                PushStyle pushStyle = null;

                String action = intent.getAction();
                // isGdbrush marks the legacy C2DM receive action and isFdbrush the FCM one; both
                // take the same remote path.
                boolean isGdbrush = "com.google.android.c2dm.intent.RECEIVE".equals(action);
                boolean isFdbrush = "com.google.android.fcm.intent.RECEIVE".equals(action);

                // Remote push
                if (isGdbrush || isFdbrush) {
                    Bundle pushBundle = intent.getExtras();
                    String gfMessage = pushBundle.getString("abx:gf:fcm");
                    try {
                        JSONObject gfJson = new JSONObject(gfMessage);
                        JSONObject customAlertJson = (JSONObject) gfJson.get("custom_alert");

                        String deviceDefaultLanguage = CommonUtils.getLanguage(context);
                        AbxLog.d("Notification setting default language : " + deviceDefaultLanguage, false);
                        // Localization runs before img and big_text_body are read, so the chosen
                        // style follows the fields for the device language.
                        customAlertJson = PushPayloadUtils.localize(deviceDefaultLanguage, customAlertJson, gfJson);

                        // A non-empty image wins: BigPicturePushStyle is chosen over big text, and
                        // plain PushStyle is used only when both fields are empty.
                        String imageUrl = customAlertJson.has("img") && PushPayloadUtils.hasKey(customAlertJson, "img")
                                && !CommonUtils.isNullOrEmpty(customAlertJson.getString("img")) ? customAlertJson.getString("img") : "";

                        if (!CommonUtils.isNullOrEmpty(imageUrl)) {
                            pushStyle = new BigPicturePushStyle(context,
                                    intent, store);
                        } else {
                            String bigTextBody = customAlertJson.has("big_text_body") && PushPayloadUtils.hasKey(customAlertJson, "big_text_body")
                                    && !CommonUtils.isNullOrEmpty(customAlertJson.getString("big_text_body")) ? customAlertJson.getString("big_text_body") : "";

                            if (!CommonUtils.isNullOrEmpty(bigTextBody)) {
                                pushStyle = new BigTextPushStyle(context,
                                        intent, store);
                            } else {
                                pushStyle = new PushStyle(context,
                                        intent, store);
                            }
                        }
                    } catch (JSONException e) {
                        AbxLog.e("ERROR::Can't create JSON Object from received data", false);
                    }

                } else if ("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE".equals(action)) {
                    // Client pushes name their style in the "style" extra; only BIG_TEXT_STYLE and
                    // BIG_PICTURE_STYLE produce a notification.
                    Bundle pushBundle = intent.getExtras();
                    String style = pushBundle.getString("style");
                    if (CommonUtils.isNullOrEmpty(style)) {
                        AbxLog.d("style is empty", false);

                    } else {
                        if ("BIG_TEXT_STYLE".equals(style))
                            pushStyle = new BigTextPushStyle(context, intent,
                                    store);
                        else if ("BIG_PICTURE_STYLE".equals(style))
                            pushStyle = new BigPicturePushStyle(context, intent,
                                    store);
                        else
                            AbxLog.d("Doesn't match with local notification style", false);
                    }
                }

                // pushStyle is still null after a JSON failure, an empty style or an unmatched
                // style, and then only a log line is written.
                if (pushStyle != null) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    int id = pushStyle.notificationId;
                    notificationManager.notify(id, pushStyle.builder.getNotification());
                    AbxLog.d("showNotification id: " + id, false);
                } else {
                    AbxLog.d("pushStyle is null", false);
                }

            }
        });

    }

    /**
     * Public entry point that adds the SDK status check before updatePushEnable's change
     * detection.
     */
    public void setPushEnable(boolean isOn) {
        if (isSelvedexDisabled()) {
            return;
        }

        updatePushEnable(isOn);
    }

    /**
     * Reads the foreground flag that onPause clears and the controller's resume handling
     * maintains.
     */
    public boolean isForeground() {
        return ((ServiceLocator) core).getAppState().foreground.get();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Saves the application context, not the activity, so the stored reference does not hold the
     * activity.
     */
    public void onResume(Activity activity) {
        context = activity.getApplicationContext();

        ((SdkController) controller).onResume(activity);
    }

    /**
     * The foreground flag is cleared at once, before the ON_PAUSE command is queued, so
     * isForeground is already false before that command runs. With a null activity the previous
     * context is kept.
     */
    public void onPause(Activity activity) {
        if (activity != null) {
            Context context = activity.getApplicationContext();
            this.context = context;
        }

        SdkController sdkController = (SdkController) controller;
        ((ServiceLocator) sdkController.context).getAppState().foreground.set(false);
        sdkController.submit(SdkController.CommandType.ON_PAUSE);
    }

    /**
     * Pause without an activity; only the stored context differs from onPause(Activity).
     */
    public void onPause() {
        onPause(null);
    }

    /**
     * The activity is removed from and released by the lifecycle logger only when startController
     * has set one.
     */
    public void onDestroy(Activity activity) {
        Context context = activity.getApplicationContext();
        this.context = context;

        SdkController sdkController = (SdkController) controller;
        LifecycleLogger logger = sdkController.logger;
        if (logger != null) {
            logger.removeActivity(activity);
            sdkController.logger.releaseActivity(activity);
        }
    }

    /**
     * The id is skipped when the SDK is disabled, when the id is empty, or when it equals the
     * stored one. Otherwise it is stored and a set_push event is logged. Example: storing "abc"
     * twice logs one event, and a later "abd" logs a second.
     */
    public void setRegistrationID(String registrationId) {
        if (isSelvedexDisabled()) {
            return;
        }

        if (CommonUtils.isNullOrEmpty(registrationId)) {
            AbxLog.w("RegistrationId is null", true);
            return;
        }

        // A null or empty stored id counts as different, so the first registration always gets
        // through.
        String previousRegistrationID = getRegistrationID();
        if (!CommonUtils.isNullOrEmpty(previousRegistrationID)) {
            if (previousRegistrationID.equals(registrationId)) return;
        }

        ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_REGISTRATION_ID, registrationId, 5, "com.igaworks.v2.core.push.PushController", true));

        AbxEvent customEventEntity = new AbxEvent("abx", "set_push", null, 0L, 0L);
        ((SdkController) controller).recordEventName(customEventEntity.group, customEventEntity.name);
        ((SdkController) controller).logEvent(customEventEntity);
    }

    /**
     * Returns "" when there is no controller or the read fails, and null when nothing has been
     * stored.
     */
    public String getRegistrationID() {
        if (controller == null) return "";
        String registrationID = "";

        try {
            EventDispatcher dataRegistry = controller.getDataRegistry();
            registrationID = dataRegistry.getString(EventType.STRING_REGISTRATION_ID, null);
        } catch (Exception e) {
            AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(), true);
        }

        return registrationID;
    }

    /**
     * Each observer registration adds the callback to a singleton's observers collection; no
     * method here removes one.
     */
    public void addObserverToDeferredDeeplinkPostingObservable(IObserver<String> callback) {
        DeferredDeeplinkPostingObservable.InstanceHolder.instance.observers.add(callback);
    }

    public void addObserverToDeeplinkPostingObservable(IObserver<String> callback) {
        DeeplinkPostingObservable.InstanceHolder.instance.observers.add(callback);
    }

    public void addObserverToOsPushEnableObservable(IObserver<Boolean> callback) {
        BooleanObserverHub.InstanceHolder.instance.observers.add(callback);
    }

    /**
     * Raw push data is queued on the controller instead of being written here.
     */
    public void insertPushData(String data) {
        ((SdkController) controller).submit(SdkController.CommandType.INSERT_PUSH_DATA, data);
    }

    /**
     * Forwards the reason string to the controller's disableSDK.
     */
    public void disableSDK(String orderInfo) {
        ((SdkController) controller).disableSDK(orderInfo);
    }

    /**
     * Both parts are checked for null, so this is harmless before startController has run.
     */
    public void stopController() {
        SdkController sdkController = (SdkController) controller;
        ExecutorService executor = sdkController.executor;
        if (executor != null) {
            // shutdown lets tasks already handed to the executor finish and refuses new ones; it
            // does not interrupt running work.
            executor.shutdown();
        }
        LifecycleLogger logger = sdkController.logger;
        if (logger != null) {
            logger.shutdown();
        }
    }

    /**
     * Both callbacks travel with the command, so success or failure is reported from the
     * controller's processing, not from this call.
     */
    public void deleteUserDataAndStopSDK(String orderInfo, Runnable success, Runnable failure) {
        ((SdkController) controller).submit(SdkController.CommandType.DELETE_USER_DATA_AND_STOP_SDK, orderInfo, success, failure);
    }

    /**
     * Queues the forget-me command; no result is returned to the caller.
     */
    public void gdprForgetMe() {
        ((SdkController) controller).submit(SdkController.CommandType.GDPR_FORGET_ME);
    }

    /**
     * The two background helpers differ only in the command type passed to submit, which decides
     * ordered or unordered handling.
     */
    public void runInBackGroundInOrder(Runnable runnable) {
        ((SdkController) controller).submit(SdkController.CommandType.RUN_IN_BACKGROUND_IN_ORDER, runnable);
    }

    /**
     * showNotification uses this unordered variant.
     */
    public void runInBackGroundWithoutOrder(Runnable runnable) {
        ((SdkController) controller).submit(SdkController.CommandType.RUN_IN_BACKGROUND_WITHOUT_ORDER, runnable);
    }

    // Action History
    public void flushAllEvents(Completion<Result<Empty>> onFinished) {
        ((SdkController) controller).submit(SdkController.CommandType.FLUSH_ALL_EVENTS, onFinished);
    }

    /**
     * Action-history methods from here on only package their arguments with a command type;
     * results come back through the Completion.
     */
    public void getAllActionHistory(List<String> oids, Completion<Result<List<ActionHistory>>> onFinished) {
        ((SdkController) controller).submit(SdkController.CommandType.GET_ALL_ACTION_HISTORY, oids, onFinished);
    }

    /**
     * The id type and the list of ids are passed on unchanged with the oid.
     */
    public void fetchActionHistoryFromServer(String oid,
                                             ActionHistoryIdType idType,
                                             List<String> actionHistoryIds,
                                             Completion<Result<List<ActionHistory>>> onFinished) {
        ((SdkController) controller).submit(SdkController.CommandType.FETCH_ACTION_HISTORY_FROM_SERVER,
                oid, idType, actionHistoryIds, onFinished);
    }

    /**
     * Page and size are forwarded as given; no range is checked here.
     */
    public void getActionHistory(int page,
                                 int size,
                                 List<String> oids,
                                 Completion<Result<List<ActionHistory>>> onFinished) {
        ((SdkController) controller).submit(SdkController.CommandType.GET_ACTION_HISTORY, page, size, oids, onFinished);
    }

    /**
     * Unlike the synced variant below, this clear takes no completion, so the caller is not told
     * when it finishes.
     */
    public void clearAllActionHistoryInLocalDB() {
        ((SdkController) controller).submit(SdkController.CommandType.CLEAR_ALL_ACTION_HISTORY_IN_LOCAL_DB);
    }

    /**
     * Only the synced clear reports its result through onFinished.
     */
    public void clearSyncedActionHistoryInLocalDB(Completion<Result<Empty>> onFinished) {
        ((SdkController) controller).submit(SdkController.CommandType.CLEAR_SYNCED_ACTION_HISTORY_IN_LOCAL_DB, onFinished);
    }

    /**
     * createdAt is sent together with the ids so the command can find the entry.
     */
    public void deleteActionHistory(String oid, String actionHistoryId, long createdAt,
                                    Completion<Result<Empty>> onFinished) {
        ((SdkController) controller).submit(SdkController.CommandType.DELETE_ACTION_HISTORY,
                oid, actionHistoryId, createdAt, onFinished);
    }

    /**
     * Removes every entry for the oid that matches the given id type.
     */
    public void deleteAllActionHistory(String oid,
                                       ActionHistoryIdType idType,
                                       Completion<Result<Empty>> onFinished) {
        ((SdkController) controller).submit(SdkController.CommandType.DELETE_ALL_ACTION_HISTORY,
                oid, idType, onFinished);
    }

    /**
     * Queues removal of the stored user properties.
     */
    public void clearUserProperties() {
        ((SdkController) controller).submit(SdkController.CommandType.CLEAR_USER_PROPERTY);
    }

    /**
     * Queues removal of stored in-app message contents.
     */
    public void deleteAllInAppMessageDBContents() {
        ((SdkController) controller).submit(SdkController.CommandType.DELETE_ALL_IN_APP_MESSAGE_DB_CONTENTS);
    }

    /**
     * The token is written only when Maybe yields a registry; otherwise the call does nothing and
     * logs nothing.
     */
    public void setInAppMessageToken(final String token) {
        Maybe.from(controller::getDataRegistry)
                .ifPresent(dataRegistry -> saveInAppMessageToken(token, dataRegistry));
    }

    public void setInAppMessageFetchMode(DfnInAppMessageFetchMode mode) {
        Maybe.from(controller::getDataRegistry)
                .ifPresent(dataRegistry -> saveInAppMessageFetchMode(mode, dataRegistry));
    }

    /**
     * Reads the stored fetch mode (-1 when unset), converts it with fromInteger and compares it
     * with USER_ID. When no registry is available, the chain ends in falseValue.
     */
    public boolean isInAppMessageUserFetchMode() {
        Maybe fetchMode = Maybe.from(controller::getDataRegistry)
                .map(AbxFacade::getInAppFetchModeValue)
                .map(DfnInAppMessageFetchMode::fromInteger);
        // mode::equals is the comparison, so the result is true only when the stored mode is
        // USER_ID.
        DfnInAppMessageFetchMode mode = DfnInAppMessageFetchMode.USER_ID;
        return (Boolean) fetchMode
                .map(mode::equals)
                .orElseGet(AbxFacade::falseValue);
    }

    /**
     * Fetching is queued; the result arrives through onFinished.
     */
    public void fetchInAppMessage(Completion<Result<Empty>> onFinished) {
        ((SdkController) controller).submit(SdkController.CommandType.FETCH_IN_APP_MESSAGE, onFinished);
    }

    /**
     * Unlike most calls here, this one goes directly to abxContext instead of through submit.
     * abxContext stays null until startController succeeds, and until then the caller gets an
     * immediate error result.
     */
    public void openInAppMessage(String inappMessageId, Completion<Result<Empty>> onFinished) {
        AbxContext abxContext = ((SdkController) controller).abxContext;
        if (abxContext != null) {
            abxContext.openInAppMessage(inappMessageId, onFinished);
        } else {
            // The completion is still called on this path, so callers always get a result.
            onFinished.handle(io.selvedex.sdk.domain.model.Error.of("openInAppMessage called before selvedex sdk init"));
        }
    }

    /**
     * Queues a read of all stored in-app messages; the list arrives through onFinished.
     */
    public void getAllInAppMessage(Completion<Result<List<DfnInAppMessage>>> onFinished) {
        ((SdkController) controller).submit(SdkController.CommandType.GET_ALL_IN_APP_MESSAGE, onFinished);
    }

    /**
     * Click observers receive a HashMap of values from the ActionNotifier singleton.
     */
    public void addObserverToInAppMessageClickPostingObservable(IObserver<HashMap<String, Object>> callback) {
        ActionNotifier.ActionNotifierHolder.instance.observers.add(callback);
    }

    public void addObserverToInAppMessageAutoFetchObservable(IObserver<Result<Empty>> callback) {
        ResultNotifier.InstanceHolder.instance.observers.add(callback);
    }

    /**
     * The application context is saved first. The deeplink command is queued only when
     * isFirstOpenTriggered returns false, that is, once a last first-open id has been stored.
     */
    public void deeplink(Activity activity) {
        Context context = activity.getApplicationContext();
        this.context = context;

        // Returning here drops the call; nothing is retried later from this method.
        if (isFirstOpenTriggered()) {
            return;
        }

        ((SdkController) controller).submit(SdkController.CommandType.DEEPLINK, activity);
    }

    /**
     * Same gate as deeplink, but the intent is queued directly and the stored context is left
     * unchanged.
     */
    public void deeplinkWithIntent(Intent intent) {
        if (isFirstOpenTriggered()) {
            return;
        }

        ((SdkController) controller).submit(SdkController.CommandType.DEEPLINK_WITH_INTENT, intent);
    }

    /**
     * Adds the SDK status check, then reaches setNotificationOption(int, int) through the push
     * event store facade. Failures are logged.
     */
    public void setNotificationOption(Context context, final int priority, final int visibility) {
        try {
            if (isSelvedexDisabled()) {
                return;
            }

            ((ServiceLocator) core).getPushEventStore().facade.setNotificationOption(priority, visibility);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * Passing -1 as the color leaves any previously stored color in place.
     */
    public void setPushIconStyle(Context context, final String smallIcon, final String largeIcon) {
        setPushIconStyle(context, smallIcon, largeIcon, -1);
    }

    /**
     * Stores the flag as given, including a null Boolean.
     */
    public void setEnableLocationListening(final Boolean isTrue) {
        ((SdkController) controller).putDataRegistry(new EventLog(EventType.BOOLEAN_LOCATION_PERMISSION_GRANTED, isTrue, 5, "com.igaworks.v2.core.SelveDexRm", true));
    }

    /**
     * Writes the count straight into the UploadTimer singleton without checking its range.
     */
    public void setCountInterval(final int countInterval) {
        UploadTimer.InstanceHolder.instance.uploadCount = countInterval;
        AbxLog.v("set EventUploadCountInterval : " + countInterval, true);
    }

    /**
     * Each call stores a fresh random UUID next to the coordinates, so every location update gets
     * its own id.
     */
    public void setLocation(double lat, double lng) {
        ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_LOCATION_LWID, UUID.randomUUID().toString(), 5, "com.igaworks.v2.core.SelveDexRm", true));
        ((SdkController) controller).putDataRegistry(new EventLog(EventType.DOUBLE_LOCATION_LAT, lat, 5, "com.igaworks.v2.core.SelveDexRm", true));
        ((SdkController) controller).putDataRegistry(new EventLog(EventType.DOUBLE_LOCATION_LNG, lng, 5, "com.igaworks.v2.core.SelveDexRm", true));
    }

    /**
     * Construction order matters. Endpoints are set first because they are static and read later.
     * The locator is initialized with this facade and the controller before startController uses
     * it. The push singleton and event store are wired next. initialize runs last, with all of
     * these in place.
     */
    public AbxFacade(Context context, String appKey, String secretKey, ComponentProvider core) {
        this.context = context;

        // Runs before core exists, because setServerMode needs only the Context and the manifest.
        setServerMode(context);

        // A null provider makes the facade build its own ServiceLocator; callers can still inject
        // one.
        if (core == null) {
            this.core = new ServiceLocator();
        } else {
            this.core = core;
        }

        ((ServiceLocator) this.core).init(context, this, controller);

        // startController needs the locator to be initialized first, since it reads storage,
        // adapter and logger from it.
        startController(this.core);

        // The singleton is fetched and given this facade so that processPushOpen can reach
        // pushEventTracking through it.
        pushController = NetworkInfoProvider.getInstance();
        pushEventStore = new PushEventStore(this, ((ServiceLocator) this.core).getPushDao());
        pushController.setFacade(this);

        ((SdkController) controller).initialize(context, appKey, secretKey);
    }

    /**
     * The value goes straight into uploadPeriodMillis, then the timer is cancelled and scheduled
     * again so the new period applies at once instead of after the current cycle.
     */
    public void setTimeInterval(final int timeInterval) {

        UploadTimer uploadTimer = UploadTimer.InstanceHolder.instance;
        uploadTimer.uploadPeriodMillis = timeInterval;
        // cancel comes before schedule so the timer is not scheduled twice at the same time.
        uploadTimer.cancel();
        uploadTimer.schedule();

        AbxLog.v("set EventUploadTimeInterval : " + timeInterval, true);

    }

    /**
     * Only stores the channel settings for the getters; it does not create a channel, which the
     * Context overload does. The priority argument is stored under the importance key that
     * getImportance reads.
     */
    public void setNotificationChannel(final String channelName, final String channelDescription, final int priority,
                                       final boolean vibrate) {
        ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_PUSH_DB_NOTIFICATION_CHANNEL_NAME, channelName, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));

        ((SdkController) controller).putDataRegistry(new EventLog(EventType.STRING_PUSH_DB_NOTIFICATION_CHANNEL_DESCRIPTION, channelDescription, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));

        ((SdkController) controller).putDataRegistry(new EventLog(EventType.LONG_PUSH_DB_IMPORTANCE, (long) priority, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));

        // Vibration is stored as 1 or 0, the form getNotificationChannelVibrate reads back.
        long vibrateLong = (vibrate) ? 1 : 0;
        ((SdkController) controller).putDataRegistry(new EventLog(EventType.LONG_PUSH_DB_NOTIFICATION_CHANNEL_VIBRATE, vibrateLong, 5, "com.igaworks.v2.core.push.notification.AbxPushCommonDAO", true));
    }
}

/*
 * Covers the SDK's push handling end to end under Robolectric. FCM data is built as JSON and
 * delivered through onMessageReceived, then checked in four places: the posted notifications, the
 * stored action history, the events flushed to the test server, and the listeners and observers.
 * Work hops between the main looper and the SDK executor, so each step is followed by settle()
 * before anything is read. Helpers turn the async history and flush callbacks into plain lists, so
 * the tests can count and filter results by id or event name.
 */
package io.selvedex.sdk.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.prinotix.app.sinmungos.R;

import io.selvedex.sdk.SdkTestBase;
import io.selvedex.sdk.configuration.SdkController;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.pushapi.BigTextPushProperties;
import io.selvedex.sdk.pushapi.NotificationColor;
import io.selvedex.sdk.receiver.PushReceiver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends SdkTestBase {
    /**
     * Id of the channel the SDK posts on. Notifications also use it as their group key, and its
     * hashCode is the id of the stacking summary notification.
     */
    static final String CHANNEL = "com.igaworks.v2.core.pushservice";
    Application app;
    NotificationManager notifications;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // Creates and resumes an activity so the SDK is in the foreground before each test.
        Robolectric.buildActivity(Activity.class).setup();
        settle();
    }

    void settle() throws Exception {
        // Main-looper idling alternates with an empty task on the SDK executor, twice, because
        // work on one side can post more work to the other. get with a 20 s timeout blocks until
        // everything queued ahead of the empty task has run, and it fails rather than hangs.
        shadowOf(Looper.getMainLooper()).idle();
        ((SdkController) sdk.controller).executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        ((SdkController) sdk.controller).executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
    }

    static String payload(int id, String alerts) throws Exception {
        // Campaign id "c"+id and step "s1" are the tracking fields that open_push is expected to
        // echo. The deep link carries the id, and custom_alert takes the per-language alert map as
        // JSON text.
        return new JSONObject().put("notification_id", id).put("abx:gf:campaign_id", "c" + id).put("abx:gf:step_id", "s1")
                .put("abx:gf:cycle_time", "t1").put("abx:gf:campaign_revision_no", 3)
                .put("deep_link_url", "sinmungo://petition/" + id)
                .put("custom_alert", new JSONObject(alerts)).toString();
    }

    void receive(String payload) throws Exception {
        Bundle fcm = new Bundle();
        fcm.putString("from", "sender");
        // A null payload leaves the push key out, which models an FCM message with no SDK data.
        if (payload != null) fcm.putString("abx:gf:fcm", payload);
        sdk.onMessageReceived(app, new RemoteMessage(fcm));
        settle();
    }

    /** The action history kept for these ids, in the order asked. */
    List<ActionHistory> history(String... ids) throws Exception {
        // Capacity one is enough because the callback fires once. The poll comes after settle, so
        // the result is normally already there.
        BlockingQueue<Result<List<ActionHistory>>> got = new ArrayBlockingQueue<>(1);
        // An empty id list asks for all history, and the filtering by id happens below.
        sdk.getAllActionHistory(Collections.emptyList(), got::add);
        settle();
        List<ActionHistory> all = ((Success<List<ActionHistory>>) got.poll(20, TimeUnit.SECONDS)).value;
        List<ActionHistory> out = new ArrayList<>();
        // Looping over the requested ids keeps the result in the order asked. An id with no entry
        // adds nothing, so callers use the size to count how many pushes were kept.
        for (String id : ids) {
            for (ActionHistory h : all) {
                if (h.historyId.equals(id)) out.add(h);
            }
        }
        return out;
    }

    /** Flushes, then each event the bulk endpoint received as its name and parameters. */
    List<String> sentTexts() throws Exception {
        BlockingQueue<Object> done = new ArrayBlockingQueue<>(1);
        sdk.flushAllEvents(done::add);
        settle();
        done.poll(20, TimeUnit.SECONDS);
        List<String> out = new ArrayList<>();
        for (JSONObject e : sentEvents()) {
            // Each entry is the event name with the param JSON appended directly, for example
            // open_push{...}. count() and the substring(9) in the tap test rely on this shape.
            out.add(e.getString("event_name") + (e.isNull("param") ? "" : e.getJSONObject("param").toString()));
        }
        return out;
    }

    static int count(List<String> events, String name) {
        int n = 0;
        // Matches by prefix, so any event name that starts with the given name is counted too.
        for (String e : events) if (e.startsWith(name)) n++;
        return n;
    }

    @Test
    public void remotePushIsShownInItsStyleAndLanguageOnTheStoredChannelAndKeptInHistory() throws Exception {
        sdk.setPushEnable(true);
        // The final false is expected to show up as a channel that does not vibrate.
        sdk.setNotificationChannel("Petitions", "News of petitions", NotificationManager.IMPORTANCE_HIGH, false);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, so the fetched bytes decode into the picture Bitmap.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.put("/img/1.png", png.toByteArray());
        settle();

        // The map holds en-US, en and ko. The assertions expect the en-US entry to win, title and
        // body both.
        receive(payload(41, "{\"en-US\":{\"title\":\"US title\",\"body\":\"US body\"},\"en\":{\"title\":\"en title\"},\"ko\":{\"title\":\"ko\"}}"));
        // The big_text fields are expected to produce the BigText style, with its own title and
        // expanded text.
        receive(payload(42, "{\"en\":{\"title\":\"T42\",\"body\":\"B42\",\"big_text_title\":\"Big\",\"big_text_body\":\"Long text\"}}"));
        // Only a ko entry is present here, so the assertions expect the top-level alert to be used
        // instead. Its img URL should be fetched from the test server into a BigPicture style.
        String picture = new JSONObject(payload(43, "{\"ko\":{\"title\":\"ko\"}}"))
                .put("alert", new JSONObject().put("title", "T43").put("img", server.url("/img/1.png"))).toString();
        receive(picture);

        NotificationChannel channel = notifications.getNotificationChannel(CHANNEL);
        assertEquals("Petitions", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertFalse(channel.shouldVibrate());
        Notification plain = shadowOf(notifications).getNotification(41);
        assertEquals(CHANNEL, plain.getChannelId());
        assertEquals("US title", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("US body", plain.extras.getString(Notification.EXTRA_TEXT));
        // No template extra means the first push was built without a style.
        assertNull(plain.extras.getString(Notification.EXTRA_TEMPLATE));
        Notification bigText = shadowOf(notifications).getNotification(42);
        assertEquals("Long text", bigText.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Big", bigText.extras.getString(Notification.EXTRA_TITLE_BIG));
        Notification bigPicture = shadowOf(notifications).getNotification(43);
        assertEquals("T43", bigPicture.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(bigPicture.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(1, server.received("/img/1.png").size());

        // History ids are the action type, two colons, then the notification id.
        List<ActionHistory> kept = history("PUSH_ANDROID::41", "PUSH_ANDROID::42", "PUSH_ANDROID::43");
        assertEquals(3, kept.size());
        for (ActionHistory h : kept) assertEquals("PUSH_ANDROID", h.actionType);
        // The big-text body is expected to be kept in the stored contents. The list of kept
        // entries is the failure message.
        assertTrue(kept.toString(), new JSONObject(history("PUSH_ANDROID::42").get(0).contents).toString().contains("Long text"));
    }

    @Test
    public void pushIsDroppedWhenOffDuplicatedWithoutIdOrWhileSdkPaused() throws Exception {
        String alert = "{\"en\":{\"title\":\"T\"}}";
        // Push 50 arrives while push is off. The final checks expect no notification and no
        // history entry for it.
        receive(payload(50, alert));
        sdk.setPushEnable(true);
        settle();
        receive(payload(51, alert));
        // Id 51 twice yields one history entry and one notification.
        receive(payload(51, alert));
        // A null notification_id is expected to be dropped, so history stays at one entry across
        // 50, 51 and 52.
        receive(new JSONObject(payload(52, alert)).put("notification_id", JSONObject.NULL).toString());
        // Text that is not JSON, and a message without the push key, must both be ignored without
        // throwing.
        receive("not json");
        receive(null);
        assertEquals(1, history("PUSH_ANDROID::50", "PUSH_ANDROID::51", "PUSH_ANDROID::52").size());
        ((SdkController) sdk.controller).putDataRegistry(new EventLog(EventType.LONG_S3_CONFIG_SELVEDEX_PAUSE, 1L, 5, "test", true));
        settle();
        receive(payload(53, alert));

        assertEquals(1, shadowOf(notifications).size());
        assertNotNull(shadowOf(notifications).getNotification(51));
    }

    @Test
    public void tappedRemotePushTellsListenerAndTracksOpenPushAndLocalTapTellsLocalListener() throws Exception {
        List<String> remote = new ArrayList<>();
        List<String> local = new ArrayList<>();
        sdk.setRemotePushMessageListener(remote::add);
        sdk.setLocalPushMessageListener(local::add);
        sdk.setPushEnable(true);
        settle();
        receive(payload(60, "{\"en\":{\"title\":\"T\"}}"));

        // Reads the intent that would fire when notification 60 is tapped.
        PendingIntent tap = shadowOf(notifications).getNotification(60).contentIntent;
        Intent open = shadowOf(tap).getSavedIntent();
        assertEquals("com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED", open.getAction());
        // Launching an activity with that intent is how the tap reaches the SDK here. The remote
        // listener then gets only the deep link, as JSON with escaped slashes.
        Robolectric.buildActivity(Activity.class, open).setup();
        settle();
        assertEquals(Collections.singletonList("{\"deep_link_url\":\"sinmungo:\\/\\/petition\\/60\"}"), remote);
        List<String> sent = sentTexts();
        assertEquals(sent.toString(), 1, count(sent, "open_push"));
        // substring(9) strips "open_push", nine characters, leaving the param JSON that sentTexts
        // appended.
        JSONObject param = new JSONObject(sent.stream().filter(e -> e.startsWith("open_push")).findFirst().get().substring(9));
        assertEquals("string:c60", param.getString("abx:gf:campaign_id"));
        assertEquals("string:s1", param.getString("abx:gf:step_id"));

        // A local tap comes as a broadcast to PushReceiver. The local listener is expected to get
        // the bigPushProperties extra exactly as sent.
        app.sendBroadcast(new Intent(app, PushReceiver.class).setAction("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED")
                .putExtra("bigPushProperties", "{\"eventId\":7}"));
        settle();
        assertEquals(Collections.singletonList("{\"eventId\":7}"), local);
    }

    @Test
    public void registrationAndSwitchesAreStoredAndLoggedOnChangeAndOsSwitchTellsObservers() throws Exception {
        List<Boolean> osSeen = new ArrayList<>();
        sdk.addObserverToOsPushEnableObservable(osSeen::add);
        sdk.setRegistrationID("token-a");
        settle();
        // A repeat of the same token and an empty token are expected not to replace "token-a".
        sdk.setRegistrationID("token-a");
        sdk.setRegistrationID("");
        sdk.setPushEnable(true);
        settle();
        sdk.setPushEnable(true);
        settle();
        assertEquals("token-a", sdk.getRegistrationID());
        assertTrue(sdk.getPushEnable());
        // The OS switch reads false until a push arrives and the notification permission is
        // checked.
        assertFalse(sdk.getOsPushEnable());

        receive(payload(70, "{\"en\":{\"title\":\"T\"}}"));
        assertTrue(sdk.getOsPushEnable());
        // With OS notifications off, the next push flips the OS switch to false and is not shown.
        // Observers see true then false, and only push 70 remains posted.
        shadowOf(notifications).setNotificationsEnabled(false);
        receive(payload(71, "{\"en\":{\"title\":\"T\"}}"));
        assertFalse(sdk.getOsPushEnable());
        assertEquals(Arrays.asList(true, false), osSeen);
        assertEquals(1, shadowOf(notifications).size());

        sdk.updatePushEnable(false);
        settle();
        assertFalse(sdk.getPushEnable());
        List<String> sentNow = sentTexts();
        // The five set_push events are token-a, push on, OS on, OS off and the update to off. The
        // repeated calls above add none.
        assertEquals(sentNow.toString(), 5, count(sentNow, "set_push"));

        // The inserted payload is expected to land in history with its alert text.
        sdk.insertPushData(payload(72, "{\"en\":{\"title\":\"Inserted\"}}"));
        settle();
        List<ActionHistory> kept = history("PUSH_ANDROID::72");
        assertTrue(kept.get(0).contents, kept.get(0).contents.contains("Inserted"));
    }

    @Test
    public void notificationSettingsAreReadBackAndShapeTheShownPush() throws Exception {
        sdk.setNotificationOption(app, Notification.PRIORITY_HIGH, Notification.VISIBILITY_SECRET);
        sdk.setPushIconStyle(app, "btn_radius", "btn_stt_ing", 0xff123456);
        // The three-argument form keeps the color set by the first call, since getARGB still
        // returns 0xff123456 below.
        sdk.setPushIconStyle(app, "btn_radius", "btn_stt_ing");
        sdk.setNotificationChannel("Name", "Description", NotificationManager.IMPORTANCE_LOW, true);
        sdk.setStackingNotificationOption(true, true, "Big title", "Summary", "Stack title", "Stack text");
        sdk.setStopPopUpFlag(true);
        settle();
        assertEquals(Notification.PRIORITY_HIGH, sdk.getPriority());
        assertEquals(Notification.VISIBILITY_SECRET, sdk.getVisibility());
        assertEquals("btn_radius", sdk.getSmallIconName());
        assertEquals("btn_stt_ing", sdk.getLargeiconName());
        assertEquals(0xff123456, sdk.getARGB());
        assertEquals("Name", sdk.getNotificationChannelName());
        assertEquals("Description", sdk.getNotificationChannelDescription());
        assertEquals(NotificationManager.IMPORTANCE_LOW, sdk.getImportance());
        // The vibrate flag true reads back as 1.
        assertEquals(1, sdk.getNotificationChannelVibrate());
        assertTrue(sdk.getUseStacking());
        assertTrue(sdk.getUseTitleforStacking());
        assertArrayEquals(new String[]{"Big title", "Summary", "Stack title", "Stack text"}, new String[]{sdk.getStackingBigContentTitle(),
                sdk.getStackingBigContentSummaryText(), sdk.getStackingContentTitle(), sdk.getStackingContentText()});
        assertTrue(sdk.getStopPopUpFlag());
        sdk.setStopPopUpFlag(false);
        // NotificationColor.GREEN is stored as Color.GREEN, even with an icon name that matches no
        // drawable.
        sdk.setPushIconStyle(app, "no_such_icon", null, NotificationColor.GREEN);
        settle();
        assertFalse(sdk.getStopPopUpFlag());
        assertEquals(Color.GREEN, sdk.getARGB());

        // The Context overloads create the channel right away. The test expects the second call to
        // leave the existing channel's name as "Made now".
        sdk.setNotificationChannel(app, "Made now", "By the app", NotificationManager.IMPORTANCE_HIGH, true);
        sdk.setNotificationChannel(app, "Made later", "Ignored", NotificationManager.IMPORTANCE_MIN, false);
        assertEquals("Made now", notifications.getNotificationChannel(CHANNEL).getName());

        sdk.setPushEnable(true);
        // Restores real drawables before the pushes. The GREEN color from earlier stays.
        sdk.setPushIconStyle(app, "btn_radius", "btn_stt_ing");
        settle();
        receive(payload(80, "{\"en\":{\"title\":\"First\",\"body\":\"one\"}}"));
        receive(payload(81, "{\"en\":{\"title\":\"Second\",\"body\":\"two\"}}"));
        Notification shown = shadowOf(notifications).getNotification(81);
        assertEquals(R.drawable.btn_radius, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        assertEquals(Color.GREEN, shown.color);
        assertEquals(Notification.PRIORITY_HIGH, shown.priority);
        assertEquals(Notification.VISIBILITY_SECRET, shown.visibility);
        assertEquals(CHANNEL, shown.getGroup());
        // Three notifications are expected: 80, 81 and the stacking summary, whose id is
        // CHANNEL.hashCode().
        assertEquals(3, shadowOf(notifications).size());
        Notification summary = shadowOf(notifications).getNotification(CHANNEL.hashCode());
        assertEquals("Stack title", summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Big title", summary.extras.getString(Notification.EXTRA_TITLE_BIG));
        // Summary lines list the newest push first.
        assertEquals("[Second, First]", Arrays.toString(summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

        sdk.setPushIconStyle(app, "no_such_icon", null);
        settle();
        receive(payload(82, "{\"en\":{\"title\":\"Third\"}}"));
        Icon fallback = shadowOf(notifications).getNotification(82).getSmallIcon();
        // An unknown small icon name falls back to the launcher icon. A missing icon compares as 0
        // and fails.
        assertEquals(R.drawable.ic_launcher, fallback == null ? 0 : fallback.getResId());
    }

    @Test
    public void localPushesAreListedFromTheStoreAndCancelledWithTheirAlarms() throws Exception {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        PushEventDao dao = sdk.pushEventStore.dao;
        // Four stored local pushes, each with its time of 1000 × id and an alarm whose request
        // code equals its eventId. That matches what cancelClientPushEvent is expected to cancel.
        for (int id = 1; id <= 4; id++) {
            dao.add(new JSONObject().put("eventId", id).put("notification_time", 1000L * id));
            Intent fire = new Intent(app, PushReceiver.class).setAction("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE");
            alarms.set(AlarmManager.RTC_WAKEUP, 1000L * id, PendingIntent.getBroadcast(app, id, fire, PendingIntent.FLAG_IMMUTABLE));
        }
        // Entry 9 has no notification_time and no alarm. It is counted by getPushEventList (5) but
        // not by getRegisteredLocalPushNotification (4).
        dao.add(new JSONObject().put("eventId", 9));
        // This call is expected not to add a stored entry, since the list length stays at five.
        sdk.setBigTextClientPushEvent(app, new BigTextPushProperties(), true);
        assertEquals(5, sdk.getPushEventList().length());
        assertEquals(4, sdk.getRegisteredLocalPushNotification().size());
        // Index 2 is the third entry: 1000 × 3 = 3000.
        assertEquals(3000L, sdk.getRegisteredLocalPushNotification().get(2).notificationTime);

        sdk.cancelClientPushEvent(app, 2);
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        // Cancelling 1 and 3 leaves only alarm 4, and the store keeps entries 4 and 9, length 2.
        sdk.cancelClientPushEvent(app, new int[]{1, 3});
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(2, sdk.getPushEventList().length());
        // Cancelling all clears every alarm, but entry 9, which has no alarm, stays listed.
        sdk.cancelClientPushEventAll(app);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(9, sdk.getPushEventList().getJSONObject(0).getInt("eventId"));
    }
}

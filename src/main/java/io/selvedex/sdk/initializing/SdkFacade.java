/*
 * Serves as the SDK's entry point once it is in the Active state. Nearly every AbxContext call
 * forwards to SdkCore; the constructor attaches several optional actions and starts
 * InitialSetupTask. The facade adds itself to the observer lists of IntentDispatcher,
 * SessionAutoEventGenerator and TimerObserver, and its update() casts each message to AbxEvent and
 * logs it through core. The static handleActivityOpen picks exactly one open path per activity
 * start: flushing a pending open, first_open (or a v1-to-v2 data migration instead), push_open,
 * deeplink_open or basic_open. startPeriodicTimer schedules a task that repeats once a minute.
 */
package io.selvedex.sdk.initializing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.lifecycle.p_2;

import actions.FacadeAction;
import actions.StartAction;
import callbacks.ValueAction;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;
import io.selvedex.sdk.component.ReferrerInfo;
import io.selvedex.sdk.core.SdkCore;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DeeplinkRequest;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.UserProperties;
import io.selvedex.sdk.domain.model.ConfigData;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.event.EventPackage;
import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.local.UserPropertiesUpdater;
import io.selvedex.sdk.network.ApiConnection;
import io.selvedex.sdk.network.CompletionRequest;
import io.selvedex.sdk.session.DeferredDeeplinkCallback;
import io.selvedex.sdk.session.DeferredDeeplinkRunnable;
import io.selvedex.sdk.session.IntentDispatcher;
import io.selvedex.sdk.session.PendingEventHandler;
import io.selvedex.sdk.session.PeriodicTimerTask;
import io.selvedex.sdk.session.SessionAutoEventGenerator;
import io.selvedex.sdk.session.TimerObserver;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.core.DeeplinkPostingObservable;
import io.selvedex.sdk.core.InstallReferrerListener;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.core.UnsentEventQueue;
import io.selvedex.sdk.tasks.InitialSetupTask;
import io.selvedex.sdk.tasks.PostInstallTask;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.receiver.PushReceiver;

import com.android.installreferrer.api.InstallReferrerClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IObserver so that the dispatcher, session generator and timer objects it registers
 * with can pass messages to update().
 */
public class SdkFacade implements AbxContext, IObserver {
    /**
     * onNewIntent and onDeepLink cast this to ServiceLocator to reach providers; a
     * ClassCastException there is caught and logged rather than thrown.
     */
    public ComponentProvider container;
    // 모든 로직들은 core 로 전달됨
    public SdkCore core;

    /**
     * Results with codes 5 to 8 are fetched from p_2.h; each attached action runs only when that
     * result is present. Codes 5 to 7 wrap this facade and code 8 wraps core. InitialSetupTask is
     * started after all four, when the fields are already set.
     */
    public SdkFacade(ComponentProvider container, SdkCore core) {
        this.container = container;
        this.core = core;

        p_2.h(
                container,
                container,
                5
        ).ifPresent(new FacadeAction(this, 1));

        p_2.h(container, container, 6).ifPresent(new FacadeAction(this, 2));

        p_2.h(container, container, 7).ifPresent(new FacadeAction(this, 3));

        p_2.h(container, container, 8).ifPresent(new ValueAction(3, core));

        new InitialSetupTask(core).execute();
    }

    /**
     * These static wrappers let other classes reach the private register methods. Each one adds
     * this facade to the given object's observers list.
     */
    public static void attachSessionObserver(SdkFacade facade, IntentDispatcher iDispatcher) {
        facade.registerSessionObserver(iDispatcher);
    }

    public static void attachTimerObserver(SdkFacade facade, TimerObserver tObserver) {
        facade.registerTimerObserver(tObserver);
    }

    public static void attachOpenObserver(SdkFacade facade, SessionAutoEventGenerator sessionGenerator) {
        facade.registerOpenObserver(sessionGenerator);
    }

    public static void checkPostInstall(SdkFacade facade, Context context) {
        facade.runPostInstallCheck(context);
    }

    /**
     * Runs the optional actions with codes 0 and 1, then core.prepare(), then code 2. The last
     * action therefore runs only after core has been prepared.
     */
    @Override
    public void start() {
        p_2.h(container, container, 0).ifPresent(new StartAction(0));
        p_2.h(container, container, 1).ifPresent(new FacadeAction(this, 0));
        core.prepare();
        p_2.h(container, container, 2).ifPresent(new StartAction(1));
    }

    /**
     * Calling initialize on an already active facade never initializes. It logs a warning and
     * returns an Error that carries the same text, so callers receive the reason without checking
     * the log.
     */
    @Override
    public Result<String> initialize(Context context, String appKey, String abxKey) {
        AbxLog.w(
                String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "Active", "initialize"),
                true
        );
        return io.selvedex.sdk.domain.model.Error.of(
                String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "Active", "initialize")
        );
    }

    /**
     * Deactivation is left entirely to core; the facade's observer registrations are not removed
     * here.
     */
    @Override
    public void shutdown() {
        core.deactivate();
    }

    /**
     * Returns core's Result unchanged, so success or failure comes from core.deleteUserData.
     */
    @Override
    public Result<Empty> deleteUserData(String abxKey) {
        AbxLog.d("Delete user data api called!", true);
        return core.deleteUserData(abxKey);
    }

    @Override
    public void onPause() {
        core.onPause();
    }

    /**
     * Logs the call, then hands the app key to core and returns its Result as is.
     */
    @Override
    public Result<Empty> restartSDK(String appkey) {
        AbxLog.d("Restart SDK api called!", true);
        return core.restartSdk(appkey);
    }

    /**
     * Starts a PostInstallTask only when SdkHelper reports that a referrer check is needed;
     * otherwise it does nothing. runReferrerCheck performs the same check for callers that hold
     * only a core.
     */
    private void runPostInstallCheck(Context context) {
        if (SdkHelper.needsReferrerCheck(context)) {
            (new PostInstallTask(core)).execute();
        }
    }

    /**
     * The listener is passed unchanged to core.syncActionHistory, which produces the result.
     */
    @Override
    public void clearSyncedActionHistoryInLocalDB(Completion<Result<Empty>> listener) {
        core.syncActionHistory(listener);
    }

    /**
     * A deeplink intent is skipped while the session is not queued; it is dispatched only when
     * queued is true. Example: a deeplink intent with queued=false returns at once, and the same
     * intent with queued=true goes to handleIntent. Non-deeplink intents are always dispatched.
     * Any exception, including a failed provider lookup, is logged and not thrown.
     */
    @Override
    public void onNewIntent(final Intent sourceIntent) {
        try{
            final SessionAutoEventGenerator sessionGenerator = ((ServiceLocator) container).sessionGeneratorProvider.get();
            final IntentDispatcher intentDispatcher = ((ServiceLocator) container).intentDispatcherProvider.get();
            final boolean isEmittedDeeplinkValidation = SdkHelper.isDeeplinkIntent(sourceIntent, sessionGenerator.storage) && !sessionGenerator.sessionState.queued.get();
            if(isEmittedDeeplinkValidation) {
                return; 
            }

            intentDispatcher.handleIntent(sourceIntent);
        }catch(Exception e){
            AbxLog.e(e,true);
        }
    }

    /**
     * After this call the facade sits in the dispatcher's observers list.
     */
    private void registerSessionObserver(IntentDispatcher iDispatcher) {
        iDispatcher.observers.add(this);
    }

    private void registerOpenObserver(SessionAutoEventGenerator sessionGenerator) {
        sessionGenerator.observers.add(this);
    }

    /**
     * Same registration pattern as the other two; the timer observer's list receives this facade.
     */
    private void registerTimerObserver(TimerObserver tObserver){

        tObserver.observers.add(this);
    }

    /**
     * Differs from saveUserProperty only in that no user_property_changed event is logged. Core's
     * Boolean is returned to the caller.
     */
    @Override
    public Boolean saveUserPropertyWithoutEvent(UserProperties userProperty) {
        return core.saveUserProperty(userProperty);
    }

    @Override
    public void clearCache() {
        core.clearSyncedData();
    }

    @Override
    public void getAllInAppMessage(Completion<Result<List<DfnInAppMessage>>> listener) {
        core.getAllInAppMessages(listener);
    }

    /**
     * The event log is handed to the action with code 9 as ValueAction(4, eventLog); if p_2.h
     * yields nothing for code 9, the log is not stored here.
     */
    @Override
    public void putDataRegistry(EventLog eventLog) {
        p_2.h(container, container, 9).ifPresent(new ValueAction(4, eventLog));
    }

    /**
     * Completion is reported through the listener by core; this method itself returns nothing.
     */
    @Override
    public void flushAllEvents(Completion<Result<Empty>> listener) {
        core.flushAllEvents(listener);
    }

    @Override
    public void fetchInAppMessage(Completion<Result<Empty>> listener) {
        core.fetchInAppMessages(listener);
    }

    /**
     * A new Timer is made only when there is no weak reference or its referent is gone, so
     * repeated calls while a timer is alive do not stack tasks. Both the Timer and the task are
     * kept in strong fields as well as weak references. The task first runs after 60,000 ms (1000
     * * 60) and then every 60,000 ms.
     */
    public static void startPeriodicTimer(TimerObserver tObserver) {
        if (tObserver.timerRef == null || tObserver.timerRef.get() == null) {
            tObserver.timer = (tObserver.timerRef = new WeakReference<>(new Timer())).get();
            // The block holds the timer's own monitor while the task is created and scheduled.
            synchronized (tObserver.timer) {
                TimerTask task = tObserver.task = (tObserver.taskRef =
                        new WeakReference<>(new PeriodicTimerTask(tObserver))).get();
                Timer timer = tObserver.timer;
                if (timer != null)
                    try {
                        // java.util.Timer.schedule throws IllegalStateException if the timer was
                        // cancelled or the task was already scheduled. The catch logs that and
                        // calls stopTimer.
                        timer.schedule(task, 1000 * 60, 1000 * 60);
                    } catch (Exception e) {
                        AbxLog.w(e, true);
                        tObserver.stopTimer();
                    }
            }
        }
    }

    /**
     * Static shortcut that puts the event log straight into the given dispatcher.
     */
    public static void persistItem(EventLog abxEvent, EventDispatcher iDispatcher) {
        iDispatcher.put(abxEvent);
    }

    // Emits the open event that matches how the activity was started (first, push, deeplink or basic open).
    public static void handleActivityOpen(Activity activity, SessionAutoEventGenerator sessionGenerator) {
        // The push check comes first because the broadcast to PushReceiver is sent whatever open
        // event is chosen later, even when a pending open is flushed.
        boolean isEmittedFromPush = sessionGenerator.isPushOpenIntent(activity);

        if (isEmittedFromPush) {
            Intent intent = activity.getIntent();
            String savedAction = intent.getAction();
            // setClass changes the component on the activity's own Intent object; the action read
            // just before is set back on it.
            intent.setClass(activity.getApplicationContext(), PushReceiver.class);
            intent.setAction(savedAction);
            // A copy is sent: the push data is taken off the activity's intent below, before an
            // in-process receiver may run.
            activity.sendBroadcast(new Intent(intent));
            AbxLog.i("broadcast to AbxPushReceiver", true);
        }
        // A pending open takes priority; once it is flushed, no further open event is produced for
        // this start.
        if (sessionGenerator.pendingOpen != null) {
            sessionGenerator.flushPendingOpen();
        } else {
            // While the session state is queued, nothing is emitted here, not even basic_open.
            final boolean isEmittedByIntentQueueing =
                    sessionGenerator.sessionState.queued.get();
            if (!isEmittedByIntentQueueing) {
                // end_session is emitted for the previous session only if it has an id that
                // differs from lastEndSessionId. Its duration is sessionEndTime -
                // sessionCreatedTime; for example, 61000 - 1000 gives 60000.
                if (!CommonUtils.isNullOrEmpty(sessionGenerator.currentSessionId)
                        && !sessionGenerator.currentSessionId.equals(sessionGenerator.lastEndSessionId)) {
                    sessionGenerator.emit(new AbxEvent("abx", "end_session", null, 0L,
                            sessionGenerator.sessionEndTime - sessionGenerator.sessionCreatedTime));
                }
                EventDispatcher firstOpenRegistry = sessionGenerator.listener.dispatcher;
                // A missing stored last first-open id is what marks this as the app's first open.
                String lastFirstOpenId = firstOpenRegistry.getString(EventType.STRING_LAST_FIRSTOPEN_ID, null);
                // step-01. first_open
                if (lastFirstOpenId == null) {
                    // When legacy tables exist, the migration runs instead of first_open and
                    // isMigrated becomes true. Control then skips the first_open block and reaches
                    // basic_open at the end.
                    boolean isMigrated = false;
                    UserPropertiesUpdater propertiesUpdater = sessionGenerator.sessionRepository;
                    if (propertiesUpdater.legacyStore.hasLegacyTables()) {
                        // Values are migrated only once, guarded by the stored BOOLEAN_IS_MIGRATED
                        // flag. The event merge below runs whenever legacy tables are present.
                        if (!propertiesUpdater.storage.getBoolean(EventType.BOOLEAN_IS_MIGRATED, false)) {
                            AbxLog.d("Migration V1 to V2 is available. Start migrating!", true);
                            String adId = propertiesUpdater.legacyStore.getStringValue("abx_generated_device_id");
                            String uuid = propertiesUpdater.legacyStore.getStringValue("uuid");
                            String firstOpenId = propertiesUpdater.legacyStore.getStringValue("last_firstopen_id");
                            String deeplinkId = propertiesUpdater.legacyStore.getStringValue("last_deeplink_id");
                            String openId = propertiesUpdater.legacyStore.getStringValue("last_open_id");
                            String dailyFirstOpenPrevDate = propertiesUpdater.legacyStore.getStringValue("daily_first_open_prev_date");
                            String registrationId = propertiesUpdater.legacyStore.getStringValue("registration_id");
                            boolean isPushEnable = Boolean.parseBoolean(propertiesUpdater.legacyStore.getStringValue("push_enable"));
                            boolean isPushEnableOs = Boolean.parseBoolean(propertiesUpdater.legacyStore.getStringValue("push_enable_os"));
                            String userProfile = propertiesUpdater.legacyStore.getStringValue("abx:userProfile");
                            EventDispatcher registry = propertiesUpdater.storage;
                            registry.getString(EventType.STRING_UUID, null);
                            // The current v2 values are read so that each legacy value is copied
                            // only where v2 has nothing (null). Existing v2 data is never
                            // overwritten by these keys.
                            String storedFirstOpenId = registry.getString(EventType.STRING_LAST_FIRSTOPEN_ID, null);
                            String storedDeeplinkId = registry.getString(EventType.STRING_LAST_DEEPLINK_ID, null);
                            String storedOpenId = registry.getString(EventType.STRING_LAST_OPEN_ID, null);
                            String storedDailyFirstOpenPrevDate = registry.getString(EventType.STRING_DAILY_FIRST_OPEN_PREV_DATE, null);
                            String storedRegistrationId = registry.getString(EventType.STRING_REGISTRATION_ID, null);
                            Boolean storedPushEnable = registry.findBoolean(EventType.BOOLEAN_IS_PUSH_ENABLE);
                            Boolean storedPushEnableOs = registry.findBoolean(EventType.BOOLEAN_IS_PUSH_ENABLE_OS);
                            // adId is copied only when non-empty. uuid, on the next write, is
                            // stored whatever its value and whatever uuid is already stored.
                            if (!CommonUtils.isNullOrEmpty(adId)) {
                                registry.put(new EventLog(EventType.STRING_ADID, adId, 5,
                                        UserPropertiesUpdater.class.getName(), true));
                                AbxLog.d("Migrated adId = " + adId, true);
                            }
                            registry.put(new EventLog(EventType.STRING_UUID, uuid, 5, UserPropertiesUpdater.class.getName(), true));
                            AbxLog.d("Migrated uuid = " + uuid, true);
                            if (storedFirstOpenId == null) {
                                registry.put(new EventLog(EventType.STRING_LAST_FIRSTOPEN_ID, firstOpenId, 5,
                                        UserPropertiesUpdater.class.getName(), true));
                                AbxLog.d("Migrated last_firstopen_id = " + firstOpenId, true);
                            }
                            if (storedDeeplinkId == null) {
                                registry.put(new EventLog(EventType.STRING_LAST_DEEPLINK_ID, deeplinkId, 5,
                                        UserPropertiesUpdater.class.getName(), true));
                                AbxLog.d("Migrated last_deeplink_id = " + deeplinkId, true);
                            }
                            if (storedOpenId == null) {
                                registry.put(new EventLog(EventType.STRING_LAST_OPEN_ID, openId, 5,
                                        UserPropertiesUpdater.class.getName(), true));
                                AbxLog.d("Migrated last_open_id = " + openId, true);
                            }
                            if (storedDailyFirstOpenPrevDate == null) {
                                registry.put(new EventLog(EventType.STRING_DAILY_FIRST_OPEN_PREV_DATE, dailyFirstOpenPrevDate, 5,
                                        UserPropertiesUpdater.class.getName(), true));
                                AbxLog.d("Migrated daily_first_open_prev_date = " + dailyFirstOpenPrevDate, true);
                            }
                            if (storedRegistrationId == null) {
                                registry.put(new EventLog(EventType.STRING_REGISTRATION_ID, registrationId, 5,
                                        UserPropertiesUpdater.class.getName(), true));
                                AbxLog.d("Migrated registration_id = " + registrationId, true);
                            }
                            if (storedPushEnable == null) {
                                registry.put(new EventLog(EventType.BOOLEAN_IS_PUSH_ENABLE, Boolean.valueOf(isPushEnable), 5,
                                        UserPropertiesUpdater.class.getName(), true));
                                AbxLog.d("Migrated is_push_enable = " + isPushEnable, true);
                            }
                            if (storedPushEnableOs == null) {
                                registry.put(new EventLog(EventType.BOOLEAN_IS_PUSH_ENABLE_OS, Boolean.valueOf(isPushEnableOs), 5,
                                        UserPropertiesUpdater.class.getName(), true));
                                AbxLog.d("Migrated is_push_enable_os = " + isPushEnableOs, true);
                            }
                            // When no user properties exist yet, the legacy profile replaces them
                            // and the legacy snapshot id is carried over. Otherwise the two are
                            // merged only if the user ids match. Example: stored "string:u1"
                            // becomes "u1" after stripping, which matches a legacy "u1", so
                            // addNewUserProperties runs.
                            if (userProfile != null && !userProfile.equals("")) {
                                try {
                                    ConfigData currentProperties = propertiesUpdater.propertyStore.get();
                                    JSONObject profile = new JSONObject(userProfile);
                                    if (currentProperties.properties.isEmpty()) {
                                        propertiesUpdater.overwriteUserProperties(profile);
                                        String snapshotId = propertiesUpdater.legacyStore.getStringValue("user_snapshot_id");
                                        registry.put(new EventLog(EventType.STRING_USER_SNAPSHOT_ID, snapshotId, 5,
                                                UserPropertiesUpdater.class.getName(), true));
                                    } else {
                                        String currentUserId;
                                        if (currentProperties.properties.containsKey("user_id")) {
                                            currentUserId = (String) currentProperties.properties.get("user_id");
                                        } else {
                                            currentUserId = null;
                                        }
                                        if (currentUserId != null) {
                                            currentUserId = currentUserId.replace("string:", "");
                                        }
                                        String legacyUserId = profile.has("user_id") ? profile.getString("user_id") : null;
                                        if (currentUserId != null && currentUserId.equals(legacyUserId)) {
                                            propertiesUpdater.addNewUserProperties(profile);
                                        }
                                    }
                                } catch (JSONException je) {
                                    AbxLog.e(je, true);
                                }
                                // The resulting properties are printed with an indent of 4 for the
                                // debug log; a JSON failure there is only logged.
                                ConfigData migratedProperties = propertiesUpdater.propertyStore.get();
                                try {
                                    AbxLog.d("UserProperties after migration = " + migratedProperties.getJson().toString(4), true);
                                } catch (JSONException je) {
                                    AbxLog.e(je, true);
                                }
                            }
                            // Stored as true, so later launches skip the value copy above even if
                            // legacy tables remain.
                            registry.put(new EventLog(EventType.BOOLEAN_IS_MIGRATED, Boolean.TRUE, 5,
                                    UserPropertiesUpdater.class.getName(), true));
                        }
                        AbxLog.d("V1 event migration is available. Start migrating!", true);
                        EventPackage legacyEvent = propertiesUpdater.legacyStore.loadEvents();
                        UnsentEventQueue eventQueue = propertiesUpdater.eventStore;
                        if (legacyEvent != null) {
                            try {
                                // the v1 event goes first, followed by the events already queued
                                LinkedList<EventPackage> merged = new LinkedList<>();
                                // Pending packages are copied into a separate list so they can be
                                // polled into merged without draining eventQueue.pendingPackages
                                // itself. Null entries are dropped. Example: legacy L and pending
                                // [A, B] give [L, A, B] for rebatch.
                                LinkedList pending = new LinkedList<>(eventQueue.pendingPackages);
                                merged.offer(legacyEvent);
                                while (!pending.isEmpty()) {
                                    EventPackage next = (EventPackage) pending.poll();
                                    if (next != null) {
                                        merged.offer(next);
                                    }
                                }
                                // The merged list is rebatched and replaces the queue's pending
                                // packages; any exception leaves the old queue in place and is
                                // logged.
                                eventQueue.pendingPackages = eventQueue.rebatch(merged);
                                AbxLog.d("Merging v1 events and v2 events is finished. EventQueue Size : " + eventQueue.pendingPackages.size(),
                                        true);
                            } catch (Exception e) {
                                AbxLog.e(e, true);
                            }
                        }
                        // Unsent packages are saved and storage committed before the legacy tables
                        // are dropped, so the migrated data is persisted before its source is
                        // removed.
                        propertiesUpdater.eventStore.saveUnsentPackages();
                        propertiesUpdater.storage.commit();
                        propertiesUpdater.legacyStore.dropLegacyTables();
                        isMigrated = true;
                    }
                    if (!isMigrated) {
                        // This branch builds the first_open parameters from install-referrer and
                        // package data before emitting the event.
                        PendingEventHandler listener = sessionGenerator.listener;
                        HashMap<String, Object> param = new HashMap<>();
                        try {
                            ComponentProvider handlerContainer = listener.container;
                            ReferrerInfo referrerInfo = new ReferrerInfo(listener.context, handlerContainer);
                            try {
                                Context context = ((ServiceLocator) handlerContainer).context;
                                // A null Context throws, the inner catch logs it, and first_open
                                // still proceeds with whatever values ReferrerInfo holds.
                                if (context == null) {
                                    throw new IllegalArgumentException("Please provide a valid Context.");
                                }
                                InstallReferrerClient connection = InstallReferrerClient.newBuilder(context).build();
                                // await() blocks this thread until the count of 1 reaches zero;
                                // the latch is handed only to InstallReferrerListener.
                                CountDownLatch latch = new CountDownLatch(1);
                                connection.startConnection(new InstallReferrerListener(referrerInfo, connection, latch));
                                latch.await();
                            } catch (Exception e) {
                                AbxLog.e(e, true);
                            }
                            param.put("abx:market_install_btn_clicked", referrerInfo.marketInstallClickTime);
                            param.put("abx:app_install_start", referrerInfo.installStartTime);
                            try {
                                // firstInstallTime is in milliseconds and is divided by 1000L and
                                // cast to int, so 5000 ms becomes 5. If the package is not found,
                                // 0 is stored instead.
                                param.put("abx:app_install_completed",
                                        (int) (listener.context.getPackageManager().getPackageInfo(listener.context.getPackageName(), 0).firstInstallTime
                                        / 1000L));
                            } catch (PackageManager.NameNotFoundException e) {
                                param.put("abx:app_install_completed", 0);
                            }
                            param.put("abx:referrer", referrerInfo.referrer);
                            // The first-open time is the current time in whole seconds, produced
                            // the same way.
                            param.put("abx:app_first_open", (int) (System.currentTimeMillis() / 1000L));
                            param.put("abx:click_adkey", referrerInfo.clickAdKey);
                        } catch (Exception e) {
                            AbxLog.e(e, false);
                        }
                        AbxLog.d("FirstOpen start", true);
                        sessionGenerator.startSession("first_open", param);
                        AbxLog.d("FirstOpen finished successfully", true);
                        // The deferred deeplink request is made only when an advertising id is
                        // stored. The request runs on a new Thread, so this method does not wait
                        // for its answer.
                        String adId = listener.dispatcher.getString(EventType.STRING_ADID, null);
                        AbxLog.d("getDeferredDeeplink start ::: ", true);
                        if (adId != null) {
                            CompletionRequest handler = new CompletionRequest<>(new DeferredDeeplinkCallback(listener), null);
                            String currentAdId = listener.dispatcher.getString(EventType.STRING_ADID, null);
                            String appKey = listener.dispatcher.getString(EventType.STRING_APPKEY, null);
                            DeeplinkRequest paramDefl = new DeeplinkRequest("and", currentAdId, appKey);
                            ApiConnection deferredDeeplinkConn =
                                    ((ServiceLocator) listener.container).getApiConnection().deferredDeeplinkConnection(paramDefl);
                            Thread thread = new Thread(new DeferredDeeplinkRunnable(listener, handler, deferredDeeplinkConn));
                            thread.start();
                        } else {
                            AbxLog.w("AdvertisingId null, so cannot get DeferredDeeplink data", true);
                        }
                        // The app is registered and the method returns, so first_open is never
                        // followed by basic_open.
                        String appKey = sessionGenerator.storage.getString(EventType.STRING_APPKEY, null);
                        SdkHelper.registerApp(activity, appKey);
                        return;
                    }
                } else {//일반적인 session logic
                    // stepId stays "" unless the push payload supplies abx:gf:step_id.
                    String stepId = "";
                    // A non-deeplink activity that was not opened from a push falls through to
                    // basic_open at the end.
                    if (!SdkHelper.isDeeplinkActivity(activity, sessionGenerator.storage)) {
                        if (isEmittedFromPush) {
                            Intent intent = activity.getIntent();
                            Map<String, Object> param = new HashMap<>();
                            if (intent == null) {
                                AbxLog.i("intent is null", true);
                            } else if (intent.getExtras() == null) {
                                AbxLog.i("intent extras is null", true);
                            } else {
                                // The push payload is a JSON string under the abx:gf:fcm extra.
                                // Only four fields are kept, with defaults. Example:
                                // {"abx:gf:campaign_id":"c1"} yields campaign_id "c1", step_id "",
                                // revision -1 and cycle_time "".
                                String pushData = intent.getExtras().getString("abx:gf:fcm");
                                if (CommonUtils.isNullOrEmpty(pushData)) {
                                    AbxLog.i("PUSH_REMOTE_DATA is null or empty", true);
                                } else {
                                    try {
                                        JSONObject json = new JSONObject(pushData);
                                        String campaignId = json.has("abx:gf:campaign_id") ? json.getString("abx:gf:campaign_id") : "";
                                        String cycleTime = json.has("abx:gf:cycle_time") ? json.getString("abx:gf:cycle_time") : "";
                                        if (json.has("abx:gf:step_id")) {
                                            stepId = json.getString("abx:gf:step_id");
                                        }
                                        int campaignRevisionNo = json.has("abx:gf:campaign_revision_no") ? json.getInt("abx:gf:campaign_revision_no") : -1;
                                        json = new JSONObject();
                                        json.put("abx:gf:campaign_id", campaignId).put("abx:gf:step_id", stepId)
                                                .put("abx:gf:campaign_revision_no", campaignRevisionNo).put("abx:gf:cycle_time", cycleTime);
                                        // If the data is missing or fails to parse, param remains
                                        // an empty map and push_open is still emitted.
                                        param = CommonUtils.getMapFromJSONObject(json);
                                    } catch (JSONException je) {
                                        AbxLog.e(je, true);
                                    }
                                }
                            }
                            // handle push tracking
                            sessionGenerator.startSession("push_open", param);
                            // The push extra is removed and the action set to ACTION_MAIN, so the
                            // activity's intent no longer carries the push payload when it is
                            // examined again.
                            Intent intent2 = activity.getIntent();
                            intent2.removeExtra("abx:gf:fcm");
                            intent2.setAction(Intent.ACTION_MAIN);
                            activity.setIntent(intent2);
                            return;
                        }
                    } else {
                        // A null deeplink URI falls through to basic_open.
                        Uri dl = SdkHelper.getDeeplinkUri(activity);
                        if (dl == null) {
                            AbxLog.d("deeplink uri is null", true);
                        } else {
                            String deeplinkString = dl.toString();
                            Map<String, Object> param = SdkHelper.parseDeeplinkParameters(deeplinkString);
                            // Parameter maps already in deeplinkHistory are not reported again.
                            // Example: the same link opened twice yields deeplink_open the first
                            // time and basic_open the second.
                            if (!sessionGenerator.deeplinkHistory.contains(param)) {
                                // A copy: startSession adds abx:open_type to the map it is given.
                                sessionGenerator.deeplinkHistory.add(new HashMap<>(param));
                                sessionGenerator.startSession("deeplink_open", param);
                                // After the session event, the raw deeplink string is passed to
                                // the shared DeeplinkPostingObservable instance.
                                DeeplinkPostingObservable deeplinkRegistry = DeeplinkPostingObservable.InstanceHolder.instance;
                                deeplinkRegistry.handle(deeplinkString);
                                String appKey = sessionGenerator.storage.getString(EventType.STRING_APPKEY, null);
                                // register current app.
                                SdkHelper.registerApp(activity, appKey);
                                return;
                            }
                        }
                    }
                }
                // handle regular sessions
                sessionGenerator.startSession("basic_open", null);
            }
        }
    }

    /**
     * Static form of runPostInstallCheck, for callers that have a core but no facade.
     */
    public static void runReferrerCheck(SdkCore core, Context context) {
        if (SdkHelper.needsReferrerCheck(context)) {
            (new PostInstallTask(core)).execute();
        }
    }

    @Override
    public void logEvent(AbxEvent abxEvent) {
        core.logEvent(abxEvent);
    }

    /**
     * Mirrors onNewIntent but tests the activity. A deeplink activity is skipped unless the
     * session is queued, and every other activity goes to handleActivity. Exceptions are logged.
     */
    @Override
    public void onDeepLink(Activity activity) {
        try{
            SessionAutoEventGenerator sessionGenerator = ((ServiceLocator) container).sessionGeneratorProvider.get();
            IntentDispatcher intentDispatcher = ((ServiceLocator) container).intentDispatcherProvider.get();
            final boolean isEmittedDeeplinkValidation = SdkHelper.isDeeplinkActivity(activity, sessionGenerator.storage) && !sessionGenerator.sessionState.queued.get();
            if(isEmittedDeeplinkValidation){
                return;
            }

            intentDispatcher.handleActivity(activity);
        }catch (Exception e){
            AbxLog.e(e, true);
        }
    }

    @Override
    public void updateFromJson(String json) {
        core.updateFromJson(json);
    }

    /**
     * Observer messages are cast to AbxEvent, so any other type throws ClassCastException here.
     */
    @Override
    public void update(Object eventMessage) {
        AbxEvent message = (AbxEvent) eventMessage;
        core.logEvent(message);
    }

    /**
     * Runs core's idle task. This is separate from onPause, which calls core.onPause.
     */
    @Override
    public void pause() {
        core.runIdleTask();
    }

    /**
     * The event name and the list of JSON objects are passed together to core.logEvents.
     */
    @Override
    public void logSameEventWithPaging(String event, List<JSONObject> jsonObjectList){
        core.logEvents(event, jsonObjectList);
    }
    /**
     * user_property_changed is logged only when core reports the save as true. A false result logs
     * nothing.
     */
    @Override
    public void saveUserProperty(UserProperties userProperty) {
        if (core.saveUserProperty(userProperty)) {
            AbxEvent event = new AbxEvent(
                    "abx",
                    "user_property_changed",
                    null, 0L, 0L);
            core.logEvent(event);
        }
    }
    /**
     * Both the push key and the id type may be null; core receives them unchanged.
     */
    @Override
    public void deleteAllActionHistory(@Nullable String pushKey,@Nullable ActionHistoryIdType type, Completion<Result<Empty>> listener){
        core.deleteActionHistory(pushKey,type,listener);
    }
    @Override
    public void insertPushData(final String pushKey, Completion<Result<Empty>> listener) {
        core.insertPushData(pushKey, listener);
    }
    /**
     * A null campaign key is allowed and is passed to core together with the event name and the
     * accumulated count.
     */
    @Override
    public void updateCampaignCount(@Nullable final String campaignKey, final String eventName, final long accum, final Completion<Result<Empty>> listener){
        core.updateCampaignCount(campaignKey, eventName, accum, listener);
    }
    /**
     * Runs the action with code 3, which wraps the resumed activity as ValueAction(2, activity),
     * then the StartAction for code 4. Each runs only if its p_2.h result is present.
     */
    @Override
    public void onResume(Activity targetActivity) {
        p_2.h(
                container,
                container,
                3
        ).ifPresent(new ValueAction(2, targetActivity));

        p_2.h(
                container,
                container, 4
        ).ifPresent(new StartAction(2));
    }

    @Override
    public void getAllActionHistory(List<String> campaignKeys, Completion<Result<List<ActionHistory>>> listener) {
        core.getAllActionHistory(campaignKeys, listener);
    }
    /**
     * The campaign key may be null; the key type and id list go to core.fetchActionHistory as
     * given.
     */
    @Override
    public void fetchActionHistoryFromServer(@Nullable String campaignKey, ActionHistoryIdType campaignKeyType, List<String> actionHistoryId, Completion<Result<List<ActionHistory>>> listener){
        core.fetchActionHistory(campaignKey, campaignKeyType, actionHistoryId, listener);
    }
    /**
     * Status and event type are plain ints; their meaning is decided by core.getActionHistory.
     */
    @Override
    public void getActionHistory(int status, int eventType, List<String> eventItems, Completion<Result<List<ActionHistory>>> listener) {
        core.getActionHistory(status, eventType, eventItems, listener);
    }

    @Override
    public void clearUserProperty() {
        core.clearUserProperties();
    }

    @Override
    public void deleteAllInAppMessageDBContents() {
        core.deleteAllInAppMessages();
    }

    /**
     * The message id and listener are forwarded unchanged; the outcome arrives through the
     * listener.
     */
    @Override
    public void openInAppMessage(String messageId, Completion<Result<Empty>> listener) {
        core.openInAppMessage(messageId, listener);
    }

    /**
     * The group code may be null; the history id and timestamp pick the entry that core deletes.
     */
    @Override
    public void deleteActionHistory(@Nullable String groupCode, String historyId, long timestamp, Completion<Result<Empty>> listener) {
        core.deleteActionHistory(groupCode, historyId, timestamp, listener);
    }
}

/*
 * Carries out the SDK's operations while it is active by handing them to the repository, the user
 * state store, the upload timer and the event queue, all reached through the service locator. The
 * repository is looked up again on each call, so if the locator returns a different one, the next
 * call uses it. Most methods are one-line delegations. logEvent adds a daily first-open event
 * after an abx start_session, and prepare and deactivate start and stop the timers and uploads in
 * a fixed order.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.data.Repository;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.domain.model.UserProperties;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.initializing.SdkFacade;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.repository.RepositoryImpl;
import io.selvedex.sdk.session.SessionAutoEventGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The work of the active state, on the repository and the event queue.
 */
public class SdkCore {
    public final ServiceLocator locator;

    public SdkCore(ServiceLocator locator) {
        this.locator = locator;
    }

    public Repository repository() {
        return locator.getRepository();
    }

    /**
     * Starts the periodic upload (and its retry while Wi-Fi is up) and the session's periodic
     * timer.
     */
    public void prepare() {
        UploadTimer.instance().schedule();
        repository().startWifiMonitoring();
        // deactivate asks the same provider again, so start and stop act on one observer only if
        // the provider returns the same instance both times.
        SdkFacade.startPeriodicTimer(locator.timerObserverProvider.get());
    }

    public void deactivate() {
        // Both timers stop before the pending events are flushed, so the flush is the last upload
        // work this call starts.
        UploadTimer.instance().cancel();
        locator.timerObserverProvider.get().stopTimer();
        repository().flushPendingEvents();
    }

    public void onPause() {
        SessionAutoEventGenerator session = locator.sessionGeneratorProvider.get();
        // Pausing starts the session's end timer instead of ending the session outright; the
        // session generator decides when that timer fires.
        session.startEndSessionTimer();
        repository().flushPendingEvents();
    }

    /**
     * After every command: uploads when enough events wait.
     */
    public void runIdleTask() {
        locator.getEventQueue().flushIfReady();
    }

    public void logEvent(AbxEvent event) {
        repository().logEvent(event);
        // The event name is checked against in-app message triggers right after the event is
        // logged.
        repository().triggerInAppMessage(event.name);
        // With the literals on the left, a null group or name simply fails the check instead of
        // throwing.
        if ("abx".equals(event.group) && "start_session".equals(event.name)) logDailyFirstOpen();
    }

    /**
     * The first session of a (local) day is followed by daily_first_open.
     */
    void logDailyFirstOpen() {
        EventDispatcher registry = locator.getStorage();
        // The date is the device's local date as an eight-digit year-month-day string; the US
        // locale keeps the digits ASCII whatever the default locale is.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // A match means this day already had its first open, so nothing more is logged. A missing
        // stored date, as on the first run, never matches.
        if (today.equals(registry.getString(EventType.STRING_DAILY_FIRST_OPEN_PREV_DATE, null))) return;
        // The date is written through to storage before the event is logged, so a second
        // start_session later the same day returns at the check above.
        registry.put(new EventLog(EventType.STRING_DAILY_FIRST_OPEN_PREV_DATE, today, 5, SdkCore.class.getName(), true));
        // Going through logEvent also runs the in-app trigger for daily_first_open. That name is
        // not start_session, so the call does not come back here.
        logEvent(new AbxEvent("abx", "daily_first_open", null, 0L, 0L));
    }

    public void logEvents(String eventName, List<JSONObject> params) {
        repository().logEvents(eventName, params);
    }

    public void flushAllEvents(Completion<Result<Empty>> completion) {
        repository().ensureEventBuffer(completion);
    }

    public Boolean saveUserProperty(UserProperties properties) {
        // Returns whether any property changed; UserStateStore.apply writes to storage only when
        // one did.
        return locator.getUserStateStore().apply(properties);
    }

    public void clearUserProperties() {
        RepositoryImpl.clearUserProperties(locator.getUserStateStore());
    }

    public void updateFromJson(String json) {
        try {
            UserProperties properties = new UserProperties();
            // The object's top-level entries become properties. A key whose value comes through as
            // null or JSONObject.NULL is removed by apply rather than stored.
            properties.putAll(io.selvedex.sdk.utils.CommonUtils.getMapFromJSONObject(new JSONObject(json)));
            saveUserProperty(properties);
        } catch (Exception e) {
            io.selvedex.sdk.component.AbxLog.e(e, true);
        }
    }

    public Result<Empty> deleteUserData(String adid) {
        // Unlike the in-app and action history calls, delete and restart return their result
        // directly to the caller instead of through a completion.
        return repository().sendDeleteRequest(adid);
    }

    public Result<Empty> restartSdk(String adid) {
        return repository().sendRestartRequest(adid);
    }

    public void fetchInAppMessages(Completion<Result<Empty>> completion) {
        repository().requestInAppMessages(completion);
    }

    public void getAllInAppMessages(Completion<Result<List<DfnInAppMessage>>> completion) {
        repository().loadInAppMessages(completion);
    }

    public void openInAppMessage(String id, Completion<Result<Empty>> completion) {
        repository().requestOpenInAppMessage(id, completion);
    }

    public void deleteAllInAppMessages() {
        repository().clearInAppMessageData();
    }

    public void insertPushData(String payload, Completion<Result<Empty>> completion) {
        // The push payload is used as an in-app trigger key. The completion gets an empty success
        // once the trigger call returns, carrying no result from it.
        repository().triggerInAppMessageByKey(payload);
        completion.handle(Success.empty());
    }

    public void updateCampaignCount(String campaignKey, String eventName, long accum, Completion<Result<Empty>> completion) {
        repository().triggerInAppMessage(eventName);
        completion.handle(Success.empty());
    }

    public void syncActionHistory(Completion<Result<Empty>> completion) {
        // The repository's clearActionHistoryAsync carries out the sync, and its outcome reaches
        // the caller's completion.
        repository().clearActionHistoryAsync(completion);
    }

    public void clearSyncedData() {
        repository().flushActionHistory();
    }

    public void deleteActionHistory(String groupCode, ActionHistoryIdType type, Completion<Result<Empty>> completion) {
        repository().deleteActionHistoryAsync(groupCode, type, completion);
    }

    public void deleteActionHistory(String groupCode, String historyId, long timestamp, Completion<Result<Empty>> completion) {
        repository().deleteActionHistoryEntry(groupCode, historyId, timestamp, completion);
    }

    public void getAllActionHistory(List<String> ids, Completion<Result<List<ActionHistory>>> completion) {
        repository().fetchActionHistory(ids, completion);
    }

    public void fetchActionHistory(String groupCode, ActionHistoryIdType type, List<String> ids,
                                   Completion<Result<List<ActionHistory>>> completion) {
        repository().syncActionHistoryAsync(groupCode, type, ids, completion);
    }

    public void getActionHistory(int offset, int count, List<String> ids, Completion<Result<List<ActionHistory>>> completion) {
        repository().fetchActionHistoryPage(offset, count, ids, completion);
    }
}

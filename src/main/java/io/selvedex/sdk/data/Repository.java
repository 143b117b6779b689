/*
 * Declares the data operations the SDK core calls: logging and flushing events, fetching,
 * triggering and showing in-app messages, syncing, fetching and deleting action history, GDPR
 * forget-me, delete and restart requests, and activity lifecycle hooks. Operations that take a
 * Completion report their outcome through it. sendDeleteRequest and sendRestartRequest return
 * their Result directly to the caller.
 */
package io.selvedex.sdk.data;

import android.app.Activity;

import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.UserEvent;
import io.selvedex.sdk.event.AbxEvent;

import java.util.List;

import org.json.JSONObject;

/**
 * Data access of the SDK (RepositoryImpl): events, in-app messages, action history, GDPR,
 * delete and restart requests.
 */
public interface Repository {
    void logEvent(AbxEvent event);

    void logEvents(String eventName, List<JSONObject> paramList);

    void ensureEventBuffer(Completion<Result<Empty>> handler);

    /**
     * SdkCore calls this on pause and at the end of deactivate, after the timers stop.
     */
    void flushPendingEvents();

    void closeResources();

    void startWifiMonitoring();

    void requestOpenInAppMessage(String messageId, Completion<Result<Empty>> handler);

    void scheduleRefresh();

    /**
     * SdkCore calls this with the name after each logged event, and again when a campaign count is
     * updated.
     */
    void triggerInAppMessage(String eventName);

    void runInAppMessageCheck();

    void clearInAppMessageData();

    void refreshInAppMessages();

    void loadInAppMessages(Completion<Result<List<DfnInAppMessage>>> handler);

    void requestInAppMessages(Completion<Result<Empty>> completion);

    void requestGdprForgetMe();

    void requestDfnId();

    Result<Empty> sendDeleteRequest(String googleAdid);

    Result<Empty> sendRestartRequest(String googleAdid);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void flushActionHistory();

    void clearActionHistoryAsync(Completion<Result<Empty>> handler);

    void syncActionHistoryAsync(String groupCode, ActionHistoryIdType idType, List<String> historyIds,
                                Completion<Result<List<ActionHistory>>> completion);

    void deleteActionHistoryAsync(String groupCode, ActionHistoryIdType idType, Completion<Result<Empty>> handler);

    void fetchActionHistoryPage(int offset, int count, List<String> historyIds,
                                Completion<Result<List<ActionHistory>>> completion);

    void triggerInAppMessageByKey(String key);

    void deleteActionHistoryEntry(String groupCode, String historyId, long id, Completion<Result<Empty>> completion);

    void fetchActionHistory(List<String> historyIds, Completion<Result<List<ActionHistory>>> completion);

    void dismissDialog(Activity activity);

    /**
     * The return type is Boolean rather than boolean, so an implementation may return null as well
     * as true or false.
     */
    Boolean checkEventStored(UserEvent event);

    void startTvAttributionBeacon(String dfnId);
}

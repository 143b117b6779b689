/*
 * Lists the commands every SDK state answers, with defaults for states that do not handle a
 * command. Most defaults throw InvalidStateException. Those taking a completion go through refuse,
 * which first hands the completion an Error naming the state's class and the command, then throws.
 * pause, reset, onDataReceived and handleEventPackage do nothing by default, and isDisabled
 * returns null. deleteUserData and restartSDK return an Error instead of throwing. Only initialize
 * has no default, so each state must implement it.
 */
package io.selvedex.sdk.initializing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.UserProperties;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.event.EventPackage;
import io.selvedex.sdk.exception.InvalidStateException;

import java.util.List;

import org.json.JSONObject;

/**
 * A state of the SDK (initializing, active, stopped). SdkController hands each command to the
 * current state. A command a state does not take throws InvalidStateException; one with a
 * completion first answers it with an Error.
 */
public interface AbxContext {

    /**
     * The completion is handled before the throw, so a caller waiting on it still gets an answer
     * even though the command then fails. If the completion itself throws, that exception
     * propagates instead of InvalidStateException.
     */
    static <T> void refuse(AbxContext state, String command, Completion<Result<T>> completion) {
        completion.handle(Error.of("현재상태 : " + state.getClass().getSimpleName() + " 에서는 " + command
                + " 명령을 수행할 수 없습니다. 호출은 무시됩니다."));
        throw new InvalidStateException();
    }

    Result<String> initialize(Context context, String appKey, String secretKey);

    /**
     * Runs after every command.
     */
    default void pause() {
    }

    /**
     * Lifecycle and data commands without a completion give no Error result; a state that does not
     * override them fails the call with InvalidStateException.
     */
    default void start() {
        throw new InvalidStateException();
    }

    default void shutdown() {
        throw new InvalidStateException();
    }

    default void reset() {
    }

    default void stopSDK() {
        throw new InvalidStateException();
    }

    default void onDataReceived(String rData, List<JSONObject> datas) {
    }

    default void onActivityResumed(Activity activity) {
        throw new InvalidStateException();
    }

    default void onActivityStarted(Activity activity) {
        throw new InvalidStateException();
    }

    default void onResume(Activity activity) {
        throw new InvalidStateException();
    }

    default void onPause() {
        throw new InvalidStateException();
    }

    default void onDeepLink(Activity activity) {
        throw new InvalidStateException();
    }

    default void onNewIntent(Intent intent) {
        throw new InvalidStateException();
    }

    default void setUserId(String userId) {
        throw new InvalidStateException();
    }

    default void setEventListener(EventLog listener) {
        throw new InvalidStateException();
    }

    default void saveUserProperty(UserProperties userProperty) {
        throw new InvalidStateException();
    }

    default Boolean saveUserPropertyWithoutEvent(UserProperties userProperty) {
        throw new InvalidStateException();
    }

    default void clearUserProperty() {
        throw new InvalidStateException();
    }

    default void logEvent(AbxEvent event) {
        throw new InvalidStateException();
    }

    default void logSameEventWithPaging(String eventName, List<JSONObject> params) {
        throw new InvalidStateException();
    }

    default void putDataRegistry(EventLog eventLog) {
        throw new InvalidStateException();
    }

    default void updateFromJson(String json) {
        throw new InvalidStateException();
    }

    /**
     * Null rather than false: a state that does not override this gives no verdict on whether the
     * package is disabled.
     */
    default Boolean isDisabled(EventPackage eventPackage) {
        return null;
    }

    default void handleEventPackage(EventPackage eventPackage) {
    }

    default void flushAllEvents(Completion<Result<Empty>> completion) {
        refuse(this, "flushAllEvents", completion);
    }

    default Result<Empty> deleteUserData(String userId) {
        // Returns an Error instead of throwing, so callers can check the Result without catching.
        return Error.of(getClass().getSimpleName() + " cannot run deleteUserData");
    }

    default Result<Empty> restartSDK(String appKey) {
        return Error.of(getClass().getSimpleName() + " cannot run restartSDK");
    }

    default void insertPushData(String data) {
        // The one-argument form passes a completion that ignores its result. In a state that
        // refuses the command, the Error is dropped but InvalidStateException is still thrown.
        insertPushData(data, result -> { });
    }

    default void insertPushData(String data, Completion<Result<Empty>> completion) {
        refuse(this, "insertPushData", completion);
    }

    default void updateCampaignCount(String campaignKey, String eventName, long accum,
                                     Completion<Result<Empty>> completion) {
        refuse(this, "updateCampaignCount", completion);
    }

    default void fetchInAppMessage(Completion<Result<Empty>> completion) {
        refuse(this, "fetchInAppMessage", completion);
    }

    default void getAllInAppMessage(Completion<Result<List<DfnInAppMessage>>> completion) {
        refuse(this, "getAllInAppMessage", completion);
    }

    default void openInAppMessage(String messageId, Completion<Result<Empty>> completion) {
        refuse(this, "openInAppMessage", completion);
    }

    default void deleteAllInAppMessageDBContents() {
        throw new InvalidStateException();
    }

    default void fetchActionHistoryFromServer(String id, ActionHistoryIdType type, List<String> ids,
                                              Completion<Result<List<ActionHistory>>> completion) {
        refuse(this, "fetchActionHistoryFromServer", completion);
    }

    default void getActionHistory(int offset, int limit, List<String> ids,
                                  Completion<Result<List<ActionHistory>>> completion) {
        refuse(this, "getActionHistory", completion);
    }

    default void getAllActionHistory(List<String> ids, Completion<Result<List<ActionHistory>>> completion) {
        refuse(this, "getAllActionHistory", completion);
    }

    default void deleteActionHistory(String id, String historyId, long timestamp, Completion<Result<Empty>> completion) {
        refuse(this, "deleteActionHistory", completion);
    }

    default void deleteAllActionHistory(String id, ActionHistoryIdType idType, Completion<Result<Empty>> completion) {
        refuse(this, "deleteAllActionHistory", completion);
    }

    default void clearSyncedActionHistoryInLocalDB(Completion<Result<Empty>> completion) {
        refuse(this, "clearSyncedActionHistoryInLocalDB", completion);
    }

    default void clearCache() {
        throw new InvalidStateException();
    }
}

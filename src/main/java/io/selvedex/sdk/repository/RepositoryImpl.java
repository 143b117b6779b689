/*
 * Implements the SDK repository: event logging into the event queue, in-app message loading and
 * display, local and server action history, and the GDPR, DFN-ID, delete and restart requests,
 * plus Wi-Fi monitoring. Work on in-app message data or on the current activity goes to one
 * single-thread executor, and action history work goes to another, so each kind runs in submission
 * order. Public entry points mostly check that the matching executor exists and is not shut down,
 * then submit a private worker method. Settings and identifiers live in the shared EventDispatcher
 * held in preferences; deleteUserData wipes it along with the tables and executors, and restartSdk
 * can recreate them.
 */
package io.selvedex.sdk.repository;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.lifecycle.p_2;

import beacon.TvBeacon;

import io.selvedex.sdk.actionhistory.ActionHistoryDbHelper;
import io.selvedex.sdk.actionhistory.ActionHistoryRepo;
import io.selvedex.sdk.builder.ActionHistoryModelBuilder;
import io.selvedex.sdk.builder.ActionHistorySyncModelBuilder;
import io.selvedex.sdk.builder.ApiModelBuilder;
import io.selvedex.sdk.builder.CommonModelBuilder;
import io.selvedex.sdk.builder.EventModelBuilder;
import io.selvedex.sdk.builder.GdprModelBuilder;
import io.selvedex.sdk.builder.InAppMessageModelBuilder;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.core.ModelProvider;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.core.UserStateStore;
import io.selvedex.sdk.core.WifiRetryScheduler;
import io.selvedex.sdk.datasource.LogMessages;
import io.selvedex.sdk.data.Repository;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.core.EventQueue;
import io.selvedex.sdk.core.EventRecorder;
import io.selvedex.sdk.core.SamplingFilter;
import io.selvedex.sdk.session.TimerObserver;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionContent;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryError;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.ActionHistoryRequest;
import io.selvedex.sdk.domain.model.ActionHistorySyncModel;
import io.selvedex.sdk.domain.model.ApiModel;
import io.selvedex.sdk.domain.model.CommonModel;
import io.selvedex.sdk.domain.model.DeviceIdentity;
import io.selvedex.sdk.domain.model.DfnIdModel;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.EventModel;
import io.selvedex.sdk.domain.model.GdprModel;
import io.selvedex.sdk.domain.model.InAppMessageRequestModel;
import io.selvedex.sdk.domain.model.InitState;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.domain.model.UserEvent;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.inappmessage.InAppMessageDao;
import io.selvedex.sdk.inappmessage.InAppMessageDbHelper;
import io.selvedex.sdk.inappmessage.InAppMessageDialog;
import io.selvedex.sdk.inappmessage.InAppMessagePresenter;
import io.selvedex.sdk.info.AppInfo;
import io.selvedex.sdk.network.ApiConnection;
import io.selvedex.sdk.network.ApiRequest;
import io.selvedex.sdk.state.DisplayState;
import io.selvedex.sdk.state.EventFilter;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepositoryImpl implements Repository {

    /**
     * Also cast to ServiceLocator wherever an API request is built; if the constructor's cast
     * fails, the exception is logged and every other field it would set stays null.
     */
    public ComponentProvider appComponent;
    public Context context;
    /**
     * Shared settings store, read with typed getters and written with EventLog entries followed by
     * commit; deleteUserData replaces its maps and clears its storage.
     */
    public EventDispatcher preferences;

    /**
     * Set and cleared by tasks on inAppMessageExecutor and nulled by deleteUserData; the request
     * methods read it on the caller's thread only as an early check, and the queued task checks it
     * again.
     */
    public Activity currentActivity;
    public InAppMessageDao inAppMessageDao;
    /**
     * Single-thread executor that orders in-app database work, activity tracking and display;
     * deleteUserData stops it with shutdownNow and restartSdk can replace it with a new one.
     */
    public ExecutorService inAppMessageExecutor;
    public InAppMessagePresenter inAppMessagePresenter;
    public AppInfo appInfo;
    public ActionHistoryRepo actionHistoryRepo;
    /**
     * Single-thread executor for action history database and API work, stopped by deleteUserData
     * and recreated by restartSdk in the same way as the in-app executor.
     */
    public ExecutorService actionHistoryExecutor;
    /**
     * Last dialog handed back by a viewer's show callback; dismissDialog drops the reference.
     */
    public InAppMessageDialog dialogHolder;
    /**
     * Holds shared flags: inAppMessageShown blocks a second message while one is on screen, and
     * sessionStarted is read by handleEndSession.
     */
    public DisplayState displayState;
    public EventFilter eventFilter;
    public ConnectivityManager connectivityManager;
    /**
     * Created by startWifiMonitoring; the callback reference is kept so deleteUserData can
     * unregister it.
     */
    public WifiRetryScheduler wifiRetryScheduler;
    public ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Filters, samples, builds and queues one event. It then stores the event's id as the previous
     * id, which logEvents reads as eventPrevId. Last, it lets handleEndSession decide whether an
     * end_session event should schedule a refresh.
     */
    @Override
    public void logEvent(AbxEvent event) {
        if (eventFilter.isFiltered(event.name, event.group)) {
            return;
        }
        // With no SamplingFilter the check falls back to FALSE and the event is kept; only an
        // explicit sampled-out answer drops it.
        if (p_2.<SamplingFilter>h(appComponent, appComponent, 19)
                .map(checker -> checker.isSampledOut(checker.eventKey(event)))
                .orElse(Boolean.FALSE)) {
            return;
        }

        EventModel eventModel = createEventModel(event);
        // createEventModel leaves the model null when its ifPresent callback does not run; the
        // event is then dropped with an error log and the previous id is not touched.
        if (eventModel == null) {
            AbxLog.e("repositoryImpl::logEvent error!! eventModel is null", true);
            return;
        }
        p_2.<EventQueue>h(appComponent, appComponent, 20).ifPresent(buffer -> buffer.enqueue(eventModel));
        // Written whether or not an EventQueue took the model, but only after a model was built,
        // so filtered, sampled or failed events never become the previous id.
        preferences.put(new EventLog(EventType.STRING_PREV_ID, event.eventId, 5, RepositoryImpl.class.getName(), true));
        p_2.<Context>h(appComponent, appComponent, 21).ifPresent(sessionContext -> handleEndSession(event, sessionContext));
    }

    /**
     * Logs one event name once per parameter object, as numbered pages. All pages share one event
     * id, timestamp, previous id and pair of order numbers, and differ only in their abx:page
     * value. For a list of three objects, the pages are 1, 2 and 3, and afterwards the previous id
     * becomes the shared id. An empty list queues nothing but still stores the new id as the
     * previous id.
     */
    @Override
    public void logEvents(String eventName, List<JSONObject> paramList) {
        // The group is fixed to abx here, matching the abx: prefix of the sampling key below.
        if (eventFilter.isFiltered(eventName, "abx")) {
            return;
        }
        Boolean isStored = p_2.<SamplingFilter>h(appComponent, appComponent, 16)
                .map(checker -> checker.isSampledOut("abx:" + eventName))
                .orElse(Boolean.FALSE);

        // True means the event name is sampled out, and the whole batch is skipped before any id
        // is made.
        if (isStored) {
            return;
        }
        long currentTimeStamp = System.currentTimeMillis();
        final String eventID = CommonUtils.randomUUIDWithCurrentTime(currentTimeStamp);
        final String pureUTCDateTime = CommonUtils.getCurrentUTCInDBFormat(currentTimeStamp);

        // Read once before the loop, so every page carries the same previous id and the same order
        // numbers; this method does not advance the stored counters.
        String eventPrevId = preferences.getString(EventType.STRING_PREV_ID, (String) null);
        long sessionOrderNo = preferences.getLong(EventType.LONG_SESSION_ORDER_NO);
        long eventOrderNo = preferences.getLong(EventType.LONG_EVENT_ORDER_NO);
        int page = 1;
        for (JSONObject paramJson : paramList) {
            try {
                // The page number goes through parseValueWithDataType with the PREFIX fix type,
                // and the string it returns is what gets stored. paramJson is the caller's own
                // object, so it is changed in place. A JSON error only leaves that page without an
                // abx:page key.
                JSONObject pageJson = new JSONObject();
                pageJson.put("abx:page", page);
                JSONObject parsedJsonObj = CommonUtils.parseValueWithDataType(pageJson, CommonUtils.FixType.PREFIX);
                paramJson.put("abx:page", parsedJsonObj.getString("abx:page"));
            } catch (JSONException jex) {
                AbxLog.e(jex, true);
            }
            // Each page becomes its own AbxEvent built from the shared values, with the page's
            // parameters turned into a map.
            EventModel eventModel = createEventModel(new AbxEvent(eventID,
                    eventPrevId,
                    "abx",
                    eventName,
                    CommonUtils.getMapFromJSONObject(paramJson),
                    0L,
                    0L,
                    sessionOrderNo,
                    eventOrderNo,
                    pureUTCDateTime));
            // A null model stops the rest of the batch and skips the previous id update, though
            // earlier pages may already be queued.
            if (eventModel == null) {
                AbxLog.e("repositoryImpl::logEvent error!! eventModel is null", true);
                return;
            }
            p_2.<EventQueue>h(appComponent, appComponent, 17).ifPresent(buffer -> buffer.enqueue(eventModel));
            ++page;
        }
        // Stored once after the loop, using the id that all pages share.
        preferences.put(new EventLog(EventType.STRING_PREV_ID, eventID, 5, RepositoryImpl.class.getName(), true));
    }

    /**
     * The flush result reaches the handler through flushWithCompletion; when the ifPresent call
     * leaves value null, the handler gets the EventBuffer Not Exist error instead.
     */
    @Override
    public void ensureEventBuffer(Completion<Result<Empty>> handler) {
        if (p_2.<EventQueue>h(appComponent, appComponent, 22).ifPresent(buffer -> buffer.flushWithCompletion(handler)).value == null)
            handleEventBufferMissing(handler);
    }

    @Override
    public void flushPendingEvents() {
        p_2.<EventQueue>h(appComponent, appComponent, 15).ifPresent(task -> task.flush());
    }

    /**
     * shutdown stops new submissions but still runs queued tasks, and then the DAO's writable
     * database is closed. After this, every in-app entry point sees isShutdown and returns or
     * reports an error.
     */
    @Override
    public void closeResources() {
        if (inAppMessageExecutor != null) {
            inAppMessageExecutor.shutdown();
        }
        inAppMessageDao.database.getWritableDatabase().close();
    }

    /**
     * Runs only on API 21 (Lollipop) and above, where NetworkRequest and NetworkCallback exist.
     * The request covers the Wi-Fi transport only, so onAvailable starts the retry scheduler when
     * a Wi-Fi network appears and onLost cancels it.
     */
    @Override
    public void startWifiMonitoring() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wifiRetryScheduler = new WifiRetryScheduler(preferences);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = null;
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest request = builder.build();
            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    wifiRetryScheduler.start();
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    AbxLog.d("SKB:: Wifi is disconnected! Cancel repeat.", true);
                    wifiRetryScheduler.cancel();
                }
            };
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    /**
     * Long.parseLong("-1") is -1, so a missing setting counts as inactive; only a stored value of
     * exactly 1 lets the request go on.
     */
    @Override
    public void requestOpenInAppMessage(String messageId, Completion<Result<Empty>> handler) {
        if (preferences.getLong(EventType.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, Long.parseLong("-1")) != 1) {
            handler.handle(Error.of("InAppMessage is not active!"));
            return;
        }

        if (inAppMessageExecutor == null || inAppMessageExecutor.isShutdown()) {
            handler.handle(Error.of("inAppMessageExecutorService is null or shutdowned"));
            return;
        }
        // Checked here on the caller's thread for a quick error, and again inside openInAppMessage
        // on the executor, because the activity can change before the task runs.
        if (currentActivity == null || currentActivity.isFinishing()) {
            AbxLog.d("InAppMessage:: Can't use current activity!", true);
            handler.handle(Error.of("inAppMessageExecutorService is null or shutdowned"));
            return;
        }
        // The handler is later called from the executor thread by openInAppMessage, with one
        // result for each outcome.
        inAppMessageExecutor.submit(() -> openInAppMessage(handler, messageId));
    }

    @Override
    public void scheduleRefresh() {
        p_2.<TimerObserver>h(appComponent, appComponent, 18).ifPresent(task -> task.startRefresh());
    }

    /**
     * Has the same three gates as requestOpenInAppMessage but takes no handler, so each refusal is
     * silent apart from a log line.
     */
    @Override
    public void triggerInAppMessage(String eventName) {
        if (preferences.getLong(EventType.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, Long.parseLong("-1")) != 1) {
            return;
        }
        if (inAppMessageExecutor == null || inAppMessageExecutor.isShutdown()) {
            return;
        }
        if (currentActivity == null || currentActivity.isFinishing()) {
            AbxLog.d("InAppMessage:: Can't use current activity!", true);
            return;
        }
        inAppMessageExecutor.submit(() -> showInAppMessage(eventName));
    }

    /**
     * The queued task zeroes the per-session frequency counter in every CurrentFrequency row; the
     * DAO is required because the task uses its database.
     */
    @Override
    public void runInAppMessageCheck() {
        if (inAppMessageDao == null) {
            return;
        }

        if (inAppMessageExecutor == null || inAppMessageExecutor.isShutdown()) {
            return;
        }
        inAppMessageExecutor.submit(this::resetFrequencyCapPerSession);
    }

    /**
     * Queued behind earlier in-app tasks, so a load or display that is already pending finishes
     * before the tables are emptied.
     */
    @Override
    public void clearInAppMessageData() {
        if (inAppMessageExecutor == null || inAppMessageExecutor.isShutdown()) {
            return;
        }
        inAppMessageExecutor.submit(this::deleteAllInAppMessageTables);
    }

    @Override
    public void refreshInAppMessages() {
        p_2.<TimerObserver>h(appComponent, appComponent, 24).ifPresent(task -> task.refresh());
    }

    @Override
    public void loadInAppMessages(Completion<Result<List<DfnInAppMessage>>> handler) {
        if (inAppMessageDao == null) {
            handler.handle(Error.of("InAppMessageDAO is null!"));
            return;
        }
        if (inAppMessageExecutor == null || inAppMessageExecutor.isShutdown()) {
            handler.handle(Error.of("inAppMessageExecutorService is null or shutdowned"));
            return;
        }
        inAppMessageExecutor.submit(() -> getInAppMessages(handler));
    }

    /**
     * Builds the request on the caller's thread and sends it on inAppMessageExecutor. The DAO is
     * passed as connection state, so InAppMessageCallback can save the response through it on the
     * same executor. A stored token, when present, is sent as the Authorization header; without
     * one, the header map stays empty.
     */
    @Override
    public void requestInAppMessages(Completion<Result<Empty>> completion) {
        if (preferences.getLong(EventType.LONG_S3_CONFIG_IN_APP_MESSAGE_ACTIVE, Long.parseLong("-1")) != 1) {
            completion.handle(Error.of("InAppMessage is not active!"));
            return;
        }
        AbxLog.d("inAppMessageApiConnection start ::: ", true);
        try {
            ApiConnection apiConnection = new ApiConnection<>(new InAppMessageCallback(this, completion), inAppMessageDao);
            InAppMessageRequestModel requestModel = new InAppMessageModelBuilder(preferences, context, appInfo, appComponent,
                    new JSONArray()).build();
            AbxLog.d("inAppMessageRequest: " + requestModel.getJson().toString(4), true);
            AbxLog.d("inAppMessageRequest: " + LogMessages.inAppMessageRequestInfo, true);
            String token = preferences.getString(EventType.STRING_IN_APP_MESSAGE_TOKEN, (String) null);
            HashMap<String, String> headerMap = new HashMap<>();
            if (token != null) {
                headerMap.put("Authorization", token);
            }
            ApiRequest apiRequest = ((ServiceLocator) appComponent).getApiConnection().withHeaders(headerMap)
                    .create(requestModel);
            // Checked only after the request is built, so a JSON error while building takes the
            // catch path and reaches the completion instead.
            if (inAppMessageExecutor == null || inAppMessageExecutor.isShutdown()) {
                AbxLog.d("inAppMessageExecutorService is null or shutdowned", true);
                completion.handle(Error.of("inAppMessageExecutorService is null or shutdowned"));
                return;
            }
            // connect runs as an executor task, and the callback's save is then queued on this
            // same executor behind it.
            inAppMessageExecutor.submit(() -> apiConnection.connect(apiRequest));
        } catch (JSONException e) {
            AbxLog.e("inAppMessageApiConnection Request Error: ", e, true);
            completion.handle(Error.of(e));
        }
    }

    /**
     * Both callbacks set the local forget-me flag to 1. The server-sync flag records the outcome,
     * with 1 after success and 0 after failure. The dispatcher passed as state is this preferences
     * store. An exception while building or connecting is logged and skips both flags.
     */
    @Override
    public void requestGdprForgetMe() {
        try {
            final ApiConnection apiConnection = new ApiConnection<>(
                    new ApiConnection.Callback() {
                        @Override
                        public void onSuccess(String response, int responseCode, Object state) {
                            EventDispatcher dispatcher = (EventDispatcher) state;
                            AbxLog.d("GDPR connect success!!", true);
                            Long forgetMe = Long.valueOf(1L);
                            dispatcher.put(new EventLog(EventType.LONG_GDPR_FORGETME, forgetMe, 5, getClass().getName(), true));
                            dispatcher.put(new EventLog(EventType.LONG_GDPR_FORGETME_SERVER_SYNC, forgetMe, 5, getClass().getName(), true));
                        }

                        @Override
                        public void onFailure(int responseCode, Object state) {
                            EventDispatcher dispatcher = (EventDispatcher) state;
                            AbxLog.d("GDPR connect failed!! responseCode : " + responseCode, true);
                            dispatcher.put(new EventLog(EventType.LONG_GDPR_FORGETME, Long.valueOf(1L), 5, getClass().getName(), true));
                            dispatcher.put(new EventLog(EventType.LONG_GDPR_FORGETME_SERVER_SYNC, Long.valueOf(0L), 5, getClass().getName(), true));
                        }
                    }, preferences);
            GdprModel gdprModel = new GdprModelBuilder(preferences).build();
            AbxLog.d("GDPRModel : " + gdprModel.getJson().toString(4), true);
            ApiRequest apiRequest = ((ServiceLocator) appComponent).getApiConnection().create(gdprModel);
            apiConnection.connect(apiRequest);
        } catch (Exception e) {
            AbxLog.e("GDPR Request Error: ", e, true);
        }
        // Runs after the try, even when an exception was caught above.
        preferences.commit();
    }

    /**
     * Asks the server for a DFN id. A response whose data object holds a non-empty dfn_id has it
     * stored; when TV attribution is active, the beacon is then started with that id. A missing
     * data object, an empty id or a parse error is only logged, and a failed call is only logged
     * too.
     */
    @Override
    public void requestDfnId() {
        final ApiConnection<EventDispatcher> apiConnection = new ApiConnection<>(
                new ApiConnection.Callback() {

                    @Override
                    public void onSuccess(String response, int responseCode, Object state) {
                        EventDispatcher dispatcher = (EventDispatcher) state;
                        AbxLog.d("DFN-ID API connect success!! " + response, true);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                            String dfnId = null;
                            if (dataJsonObject != null)
                                dfnId = dataJsonObject.optString("dfn_id");
                            if (CommonUtils.isNullOrEmpty(dfnId)) {
                                AbxLog.e("DFN-ID is null or empty", true);
                                return;
                            }
                            dispatcher.put(new EventLog(EventType.STRING_DFN_ID, dfnId, 5, getClass().getName(), true));
                            // startTvAttributionBeacon checks this same setting again, along with
                            // the context and the beacon class.
                            if (dispatcher.getLong(EventType.LONG_S3_CONFIG_TV_ATTRIBUTION_ACTIVE, 0L) == 1L)
                                startTvAttributionBeacon(dfnId);
                        } catch (JSONException e) {
                            AbxLog.w(e, true);
                        }
                    }

                    @Override
                    public void onFailure(int responseCode, Object state) {
                        AbxLog.d("DFN-ID API connect failed!! responseCode : " + responseCode, true);
                    }
                }, preferences
        );
        CommonModel commonModel = new CommonModelBuilder(preferences, context, appInfo).build();
        DfnIdModel dfnIdModel = new DfnIdModel(commonModel.deviceInfo, commonModel.appInfo, CommonUtils.getCurrentUTCInDBFormat());
        // The JSON is built only for the log line; a failure there does not stop the request.
        try {
            AbxLog.d("dfnidModel : " + dfnIdModel.getJson().toString(4), true);
        } catch (JSONException e) {
            AbxLog.e(e, true);
        }
        final ApiRequest apiRequest = ((ServiceLocator) appComponent).getApiConnection().create(dfnIdModel);
        apiConnection.connect(apiRequest);
    }

    /**
     * Returns the outcome of connectWithResult. Before that, the success or failure handler calls
     * deleteUserData with true or false. So local data is wiped either way, unless the state is
     * already DELETE_NOT_SYNCED and the retry failed again. Any exception while building or
     * sending becomes an Error.
     */
    @Override
    public Result<Empty> sendDeleteRequest(String googleAdid) {
        try {
            ApiModel apiModel = new ApiModelBuilder(appComponent, googleAdid, ApiModel.RequestType.DELETE).build();
            AbxLog.d(apiModel.getJson().toString(4), true);
            AbxLog.d(apiModel.getRequestInfo(), true);
            ApiRequest apiRequest = ((ServiceLocator) appComponent).getApiConnection().create(apiModel);
            ApiConnection<Void> apiConnection = new ApiConnection<>();

            if (apiConnection.connectWithResult(apiRequest)
                    .onSuccess(this::onDeleteUserDataSuccess)
                    .onFailure(this::onDeleteUserDataFailure)
                    .isSucceeded())
                return Success.empty();
            return Error.of("Delete API Request Error");
        } catch (Exception e) {
            AbxLog.e("Delete API Request Error: ", e, true);
            return Error.of(e);
        }
    }

    /**
     * Works like sendDeleteRequest but uses the model from buildInitModel, and its handlers call
     * restartSdk(true) or restartSdk(false). A second failure while the state is
     * INIT_RESTART_NOT_SYNCED changes nothing.
     */
    @Override
    public Result<Empty> sendRestartRequest(String googleAdid) {
        try {
            ApiModel apiModel = buildInitModel(googleAdid);
            AbxLog.d(apiModel.getJson().toString(4), true);
            AbxLog.d(apiModel.getRequestInfo(), true);
            ApiRequest apiRequest = ((ServiceLocator) appComponent).getApiConnection().create(apiModel);

            ApiConnection<Void> apiConnection = new ApiConnection<>();

            if (apiConnection.connectWithResult(apiRequest)
                    .onSuccess(this::onRestartSdkSuccess)
                    .onFailure(this::onRestartSdkFailure)
                    .isSucceeded())
                return Success.empty();
            return Error.of("Restart API Request Error");

        } catch (Exception e) {
            AbxLog.e("Restart API Request Error: ", e, true);
            return Error.of(e);
        }
    }

    /**
     * Tracking runs on the in-app executor, so activity changes are ordered with the display tasks
     * queued before and after them.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (inAppMessageExecutor == null || inAppMessageExecutor.isShutdown()) {
            return;
        }
        inAppMessageExecutor.submit(() -> setCurrentActivity(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (inAppMessageExecutor == null || inAppMessageExecutor.isShutdown()) {
            return;
        }
        inAppMessageExecutor.submit(() -> clearCurrentActivity(activity));
    }

    /**
     * The queued task deletes every local action history row; the outcome is only logged through
     * the static handlers.
     */
    @Override
    public void flushActionHistory() {
        if (actionHistoryExecutor == null || actionHistoryExecutor.isShutdown()) {
            return;
        }
        actionHistoryExecutor.submit(this::clearAllActionHistory);
    }

    /**
     * The queued task hands the result of actionHistoryRepo.clearAll to the handler.
     */
    @Override
    public void clearActionHistoryAsync(Completion<Result<Empty>> handler) {
        if (actionHistoryExecutor == null || actionHistoryExecutor.isShutdown()) {
            handler.handle(Error.of("actionHistoryExecutor is not available now!"));
            return;
        }
        actionHistoryExecutor.submit(() -> getActionHistoryStatus(handler));
    }

    @Override
    public void syncActionHistoryAsync(@Nullable String groupCode, ActionHistoryIdType idType, List<String> historyIds, Completion<Result<List<ActionHistory>>> completion) {
        if (actionHistoryExecutor == null || actionHistoryExecutor.isShutdown()) {
            completion.handle(Error.of("actionHistoryExecutor is not available now!"));
            return;
        }
        actionHistoryExecutor.submit(() -> syncActionHistory(idType, historyIds, groupCode, completion));
    }

    /**
     * Clears local history first, and only then asks the server to delete; see
     * deleteAllActionHistory for the order of results.
     */
    @Override
    public void deleteActionHistoryAsync(@Nullable String groupCode, @Nullable ActionHistoryIdType idType, Completion<Result<Empty>> handler) {
        if (actionHistoryExecutor == null || actionHistoryExecutor.isShutdown()) {
            handler.handle(Error.of("actionHistoryExecutor is not available now!"));
            return;
        }
        actionHistoryExecutor.submit(() -> deleteAllActionHistory(handler, idType, groupCode));
    }

    @Override
    public void fetchActionHistoryPage(int offset, int count, List<String> historyIds, Completion<Result<List<ActionHistory>>> completion) {
        if (actionHistoryExecutor == null || actionHistoryExecutor.isShutdown()) {
            completion.handle(Error.of("actionHistoryExecutor is not available now!"));
            return;
        }
        actionHistoryExecutor.submit(() -> getActionHistoryPage(completion, offset, count, historyIds));
    }

    /**
     * The key is a push payload JSON string, which saveCustomAlert stores as a PUSH_ANDROID action
     * history row on the action history executor.
     */
    @Override
    public void triggerInAppMessageByKey(String key) {
        if (actionHistoryExecutor == null || actionHistoryExecutor.isShutdown()) {
            return;
        }
        actionHistoryExecutor.submit(() -> saveCustomAlert(key));
    }

    /**
     * id is passed on as the timestamp, and deleteActionHistory uses it both for the local delete
     * and for the server request.
     */
    @Override
    public void deleteActionHistoryEntry(@Nullable String groupCode, String historyId, long id, Completion<Result<Empty>> completion) {
        if (actionHistoryExecutor == null || actionHistoryExecutor.isShutdown()) {
            completion.handle(Error.of("actionHistoryExecutor is not available now!"));
            return;
        }
        actionHistoryExecutor.submit(() -> deleteActionHistory(historyId, id, completion, groupCode));
    }

    @Override
    public void fetchActionHistory(List<String> historyIds, Completion<Result<List<ActionHistory>>> completion) {
        if (actionHistoryExecutor == null || actionHistoryExecutor.isShutdown()) {
            completion.handle(Error.of("actionHistoryExecutor is not available now!"));
            return;
        }
        actionHistoryExecutor.submit(() -> getActionHistoryByIds(completion, historyIds));
    }

    /**
     * Dismisses only a dialog that is showing and owned by the given activity. The reference is
     * dropped whether or not a dismiss happened.
     */
    @Override
    public void dismissDialog(final Activity activity) {
        if (dialogHolder != null) {
            if (dialogHolder.isShowing() && activity != null && activity.equals(dialogHolder.getOwnerActivity())) {
                dialogHolder.dismiss();
            }
            dialogHolder = null;
        }
    }

    /**
     * Defaults to false when no EventRecorder is available; the AtomicBoolean only carries the
     * answer out of the lambda.
     */
    @Override
    public Boolean checkEventStored(UserEvent event) {
        AtomicBoolean isStored = new AtomicBoolean(false);
        p_2.<EventRecorder>h(appComponent, appComponent, 14).ifPresent(store -> isStored.getAndSet(store.isStored(event)));
        return isStored.get();
    }

    /**
     * Each check returns quietly: no context, an empty id, a TV attribution setting other than 1,
     * or the beacon class missing by name. The class check happens before any TvBeacon call is
     * made.
     */
    @Override
    public void startTvAttributionBeacon(String dfnId) {
        if (context == null) {
            AbxLog.w("context is null", true);
            return;
        }
        if (CommonUtils.isNullOrEmpty(dfnId)) {
            AbxLog.d("dfnId is null", true);
            return;
        }
        long active = preferences.getLong(EventType.LONG_S3_CONFIG_TV_ATTRIBUTION_ACTIVE, 0L);
        if (active != 1) {
            AbxLog.d("LONG_S3_CONFIG_TV_ATTRIBUTION_ACTIVE is " + active, true);
            return;
        }
        if (!CommonUtils.hasClass("com.pci.beacon.PCI")) {
            return;
        }
        AbxLog.i("startTvAttributionBeacon", true);
        // A new single-thread executor runs the start off the caller's thread; any exception is
        // logged. It is shut down at once, so its thread ends when the start has run.
        ExecutorService beaconExecutor = Executors.newSingleThreadExecutor();
        beaconExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TvBeacon.getInstance(context).start(dfnId);
                } catch (Exception e) {
                    AbxLog.w(e, true);
                }
            }
        });
        beaconExecutor.shutdown();
    }

    /**
     * buildEventModel fills the reference when a UserStateStore is supplied to the ifPresent
     * callback; otherwise the result is null. The AtomicReference only carries the model out of
     * the lambda.
     */
    public EventModel createEventModel(AbxEvent event) {
        AtomicReference<EventModel> eventModel = new AtomicReference<>();
        p_2.<UserStateStore>h(appComponent, appComponent, 23).ifPresent(store ->
                buildEventModel(event, eventModel, store)
        );
        return eventModel.get();
    }

    /**
     * Chooses the request by init state. NORMAL sends a RESTART model. INIT_RESTART_NOT_SYNCED
     * builds an INITIALIZE payload by hand from stored identifiers plus a synthetic first event.
     * Any other state uses the plain INITIALIZE build.
     */
    public ApiModel buildInitModel(String googleIdentifier) {
        if (SdkHelper.getInitState(preferences) == InitState.NORMAL)
            return new ApiModelBuilder(appComponent, googleIdentifier, ApiModel.RequestType.RESTART).build();

        ApiModelBuilder apiModelBuilder = new ApiModelBuilder(appComponent, googleIdentifier, ApiModel.RequestType.INITIALIZE);
        if (SdkHelper.getInitState(preferences) == InitState.INIT_RESTART_NOT_SYNCED) {
            // Device and app info are refreshed before CommonModelBuilder reads them below.
            apiModelBuilder.deviceInfo.refresh();
            apiModelBuilder.appInfo.refresh();
            DeviceIdentity deviceIdentity = new DeviceIdentity(
                    apiModelBuilder.eventDispatcher.getString(EventType.STRING_ADID, (String) null),
                    apiModelBuilder.eventDispatcher.getString(EventType.STRING_GAID, (String) null),
                    apiModelBuilder.eventDispatcher.getString(EventType.STRING_UUID, (String) null),
                    apiModelBuilder.eventDispatcher.getString(EventType.STRING_IDFA, (String) null),
                    apiModelBuilder.eventDispatcher.getString(EventType.STRING_IDFV, (String) null),
                    apiModelBuilder.eventDispatcher.getString(EventType.STRING_IGAW_ID, (String) null),
                    apiModelBuilder.eventDispatcher.getString(EventType.STRING_DFN_ID, (String) null),
                    apiModelBuilder.eventDispatcher.getBoolean(EventType.BOOLEAN_AD_ID_OPT_OUT, false),
                    apiModelBuilder.eventDispatcher.getString(EventType.STRING_DEVICE_ID, (String) null),
                    apiModelBuilder.eventDispatcher.getString(EventType.STRING_REGISTRATION_ID, (String) null),
                    apiModelBuilder.eventDispatcher.getBoolean(EventType.BOOLEAN_IS_PUSH_ENABLE, false),
                    false);

            // One timestamp feeds both the fallback datetime and the fallback open id, so the two
            // match when both are generated.
            long syncedDateTimeInMillis = System.currentTimeMillis();
            String releaseNotSyncedDatetime = apiModelBuilder.eventDispatcher.getString(EventType.STRING_INIT_RESTART_EVENT_DATETIME, (String) null);
            // With no pending datetime stored, the current time becomes that datetime and is put
            // back into the store, so later calls read the same value.
            if (CommonUtils.isNullOrEmpty(releaseNotSyncedDatetime)) {
                AbxLog.w("getNotSyncedInitRestartDatetime is null", true);
                releaseNotSyncedDatetime = CommonUtils.getCurrentUTCInDBFormat(syncedDateTimeInMillis);
                apiModelBuilder.eventDispatcher.put(new EventLog(EventType.STRING_INIT_RESTART_EVENT_DATETIME,
                        releaseNotSyncedDatetime,
                        5,
                        ApiModelBuilder.class.getName(),
                        true));
            }
            String notSyncedInitRestartFirstOpenId = apiModelBuilder.eventDispatcher.getString(EventType.STRING_LAST_OPEN_ID, (String) null);
            // A missing last open id is replaced by a fresh time-based UUID, stored through
            // setLastOpenId.
            if (CommonUtils.isNullOrEmpty(notSyncedInitRestartFirstOpenId)) {
                AbxLog.w("getNotSyncedInitRestartLastFirstOpenId is null", true);
                notSyncedInitRestartFirstOpenId = CommonUtils.randomUUIDWithCurrentTime(syncedDateTimeInMillis);
                apiModelBuilder.setLastOpenId(notSyncedInitRestartFirstOpenId);
            }

            String appKey = apiModelBuilder.eventDispatcher.getString(EventType.STRING_APPKEY, (String) null);
            // The previous id is cleared here, and it is set to the synthetic event's id only once
            // that event is built; after a JSON error it stays cleared.
            apiModelBuilder.eventDispatcher.put(new EventLog(EventType.STRING_PREV_ID,
                    null,
                    5,
                    ApiModelBuilder.class.getName(),
                    true));
            JSONObject eventsJson = new JSONObject();
            try {
                // The synthetic event reuses the open id as its event id, in group abx, with an
                // empty name, no parameters and the pending datetime.
                AbxEvent initializeEvent = new AbxEvent(notSyncedInitRestartFirstOpenId,
                        null,
                        "abx",
                        "",
                        null,
                        0L, 0L,
                        releaseNotSyncedDatetime);
                CommonModel commonModel = new CommonModelBuilder(apiModelBuilder.eventDispatcher,
                        apiModelBuilder.context,
                        apiModelBuilder.appInfo).build();
                // Uses EmptyModelProvider in the slot where buildEventModel passes a
                // UserStateStore.
                EventModelBuilder eventModelBuilder = new EventModelBuilder(new ModelProvider.EmptyModelProvider(),
                        apiModelBuilder.eventDispatcher);
                eventModelBuilder.event = initializeEvent;
                EventModel eventModel = eventModelBuilder.build();
                // eventsJson carries a common key and an evt key. After a JSON error it may be
                // partly filled and is still put into the model.
                eventsJson.put("common", commonModel.getJson());
                eventsJson.put("evt", eventModel.getJson());
                apiModelBuilder.eventDispatcher.put(new EventLog(EventType.STRING_PREV_ID,
                        notSyncedInitRestartFirstOpenId,
                        5,
                        ApiModelBuilder.class.getName(),
                        true));
            } catch (JSONException jsonException) {
                AbxLog.e(jsonException, true);
            }
            // Built directly from the stored identifiers, the builder's domains and the stored
            // appKey, without calling apiModelBuilder.build().
            return new ApiModel(deviceIdentity,
                    apiModelBuilder.httpsDomain,
                    apiModelBuilder.httpDomain,
                    releaseNotSyncedDatetime,
                    eventsJson,
                    appKey);
        } else {
            return apiModelBuilder.build();
        }
    }

    /**
     * A failed retry while the state is already INIT_RESTART_NOT_SYNCED does nothing. After
     * success, the pending datetime is cleared. Unless the state is then NORMAL, the in-app
     * tables, the action history table, the DAO executor and both repository executors are
     * recreated. In both cases the stopped flag is set to false, and its server-sync flag is
     * stored as the opposite of isSynced: false after success, true after failure.
     */
    public void restartSdk(boolean isSynced) {

        if (SdkHelper.getInitState(preferences) == InitState.INIT_RESTART_NOT_SYNCED && !isSynced) {
            AbxLog.e("Initialize restart failed again!", true);
            return;
        }

        if (isSynced) {
            preferences.put(new EventLog(EventType.STRING_INIT_RESTART_EVENT_DATETIME,
                    null,
                    5,
                    RepositoryImpl.class.getName(),
                    true));
            if (SdkHelper.getInitState(preferences) != InitState.NORMAL) {
                InAppMessageDao dao = inAppMessageDao;
                // Replaces the DAO executor that deleteUserData stopped with shutdownNow.
                dao.executor = Executors.newSingleThreadExecutor();
                InAppMessageDbHelper dbHelper = dao.database;
                SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                // Runs getCreateQuery for each of the five in-app tables that deleteUserData
                // drops.
                writableDatabase.execSQL(dbHelper.inAppMessageTable.getCreateQuery());
                writableDatabase.execSQL(dbHelper.imageTable.getCreateQuery());
                writableDatabase.execSQL(dbHelper.triggerTable.getCreateQuery());
                writableDatabase.execSQL(dbHelper.frequencyCapTable.getCreateQuery());
                writableDatabase.execSQL(dbHelper.currentFrequencyTable.getCreateQuery());
                AbxLog.d("InAppMessage Database is created", true);

                // A shut-down executor cannot be reused; without new ones, every entry point that
                // checks isShutdown would keep refusing.
                inAppMessageExecutor = Executors.newSingleThreadExecutor();

                try {
                    ActionHistoryDbHelper actionHistoryDbHelper = actionHistoryRepo.dbHelper;
                    SQLiteDatabase actionHistoryDatabase = actionHistoryDbHelper.getWritableDatabase();
                    // IF NOT EXISTS leaves an existing table as it is; any error is logged and the
                    // executor is still recreated below.
                    actionHistoryDatabase.execSQL("CREATE TABLE IF NOT EXISTS ActionHistory (HistoryId TEXT UNIQUE, ActionType TEXT ,TimeStamp INT, StepId TEXT, CycleTime TEXT, Contents TEXT, CampaignRevisionNO INT, CampaignId TEXT, GroupCode TEXT, IsServerSynced INT DEFAULT 0, IsRead INT DEFAULT 0)");
                    AbxLog.d("ActionHistory Database is created", true);
                } catch (Exception e) {
                    AbxLog.e(e, true);
                }

                actionHistoryExecutor = Executors.newSingleThreadExecutor();
            }
        }

        preferences.put(new EventLog(EventType.BOOLEAN_IS_SDK_STOPPED,
                Boolean.FALSE,
                5,
                RepositoryImpl.class.getName(),
                true));
        preferences.put(new EventLog(EventType.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC,
                Boolean.valueOf(!isSynced),
                5,
                RepositoryImpl.class.getName(),
                true));
        preferences.commit();
    }

    /**
     * Wipes local SDK data after a delete request; a repeated failure while already
     * DELETE_NOT_SYNCED does nothing. In-app rows are deleted and their tables dropped, the action
     * history table is dropped, and every executor is stopped. The settings store is cleared and
     * the Wi-Fi callback unregistered. Only the app key and secret key are put back, along with
     * the stopped flag set to true and a sync flag equal to isSynced.
     */
    public void deleteUserData(boolean isSynced) {

        if (SdkHelper.getInitState(preferences) == InitState.DELETE_NOT_SYNCED && !isSynced) {
            AbxLog.e("Delete API failed again!", true);
            return;
        }

        // Read before the store is cleared below, because they are written back at the end.
        String savedAppKey = preferences.getString(EventType.STRING_APPKEY, (String) null);
        String savedSecretKey = preferences.getString(EventType.STRING_SECRETKEY, (String) null);

        InAppMessageDao dao = inAppMessageDao;
        // shutdownNow tries to interrupt running DAO work and drops queued tasks before the tables
        // are removed.
        dao.executor.shutdownNow();
        String deleteResultMessage = "InAppMessage DB is already deleted";
        boolean isTableCleared;
        // If deleteAllInAppMessages throws, the drops are skipped and the log keeps the
        // already-deleted message.
        try {
            dao.deleteAllInAppMessages();
            isTableCleared = true;
        } catch (Exception e) {
            isTableCleared = false;
        }
        if (isTableCleared) {
            InAppMessageDbHelper dbHelper = dao.database;
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            writableDatabase.execSQL(dbHelper.inAppMessageTable.getDropQuery());
            writableDatabase.execSQL(dbHelper.imageTable.getDropQuery());
            writableDatabase.execSQL(dbHelper.triggerTable.getDropQuery());
            writableDatabase.execSQL(dbHelper.frequencyCapTable.getDropQuery());
            writableDatabase.execSQL(dbHelper.currentFrequencyTable.getDropQuery());
            deleteResultMessage = "InAppMessage Database is deleted";
        }
        AbxLog.d(deleteResultMessage, true);
        if (inAppMessageExecutor != null) {
            inAppMessageExecutor.shutdownNow();
        }
        // Cleared directly instead of through the executor, which has just been stopped.
        currentActivity = null;

        try {
            ActionHistoryDbHelper actionHistoryDbHelper = actionHistoryRepo.dbHelper;
            SQLiteDatabase actionHistoryDatabase = actionHistoryDbHelper.getWritableDatabase();
            actionHistoryDatabase.execSQL("DROP TABLE IF EXISTS ActionHistory");
            AbxLog.d("ActionHistory Database is deleted", true);
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
        if (actionHistoryExecutor != null) {
            actionHistoryExecutor.shutdownNow();
        }
        EventDispatcher dispatcher = preferences;
        // New empty maps replace the in-memory state and the backing storage is cleared, so every
        // key is gone except those put below.
        dispatcher.dataMap = new ConcurrentHashMap<>();
        dispatcher.pendingDataMap = new HashMap<>();
        dispatcher.storage.clear();

        // Unregisters the Wi-Fi callback only if one was registered; nulling it keeps a second
        // call from unregistering it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        }
        preferences.put(new EventLog(EventType.BOOLEAN_IS_SDK_STOPPED,
                Boolean.TRUE,
                5,
                RepositoryImpl.class.getName(),
                true));
        preferences.put(new EventLog(EventType.BOOLEAN_IS_SDK_STOPPED_SERVER_SYNC,
                Boolean.valueOf(isSynced),
                5,
                RepositoryImpl.class.getName(),
                true));
        preferences.put(new EventLog(EventType.STRING_APPKEY, savedAppKey, 5, RepositoryImpl.class.getName(), true));
        preferences.put(new EventLog(EventType.STRING_SECRETKEY, savedSecretKey, 5, RepositoryImpl.class.getName(), true));
        preferences.commit();
    }

    /**
     * Wires every field from the component, which must be a ServiceLocator. appComponent is set
     * before the try, so it is set even when a later step throws. Any exception is only logged,
     * and the fields after the failing step stay null.
     */
    public RepositoryImpl(ComponentProvider component) {
        appComponent = component;
        try {
            ServiceLocator sl = (ServiceLocator) component;
            preferences = sl.getStorage();
            context = sl.getContext();

            inAppMessageDao = new InAppMessageDao(context, preferences);
            // Each single-thread executor runs its tasks one at a time in submission order, which
            // keeps in-app and action history work ordered.
            inAppMessageExecutor = Executors.newSingleThreadExecutor();
            inAppMessagePresenter = new InAppMessagePresenter(inAppMessageDao, sl.getConfiguration());
            appInfo = sl.getAppInfo();
            actionHistoryRepo = new ActionHistoryRepo(context, preferences);
            actionHistoryExecutor = Executors.newSingleThreadExecutor();
            displayState = sl.getDisplayState();
            eventFilter = sl.getEventFilter();
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    public static void handleEventBufferMissing(Completion completion) {
        completion.handle(Error.of("EventBuffer Not Exist"));
    }

    /**
     * Any database exception becomes SQLITE_QUERY_ERROR, so the handler gets one result either
     * way.
     */
    public void getActionHistoryByIds(Completion completion, List historyIds) {
        Result result;
        try {
            result = Success.of(actionHistoryRepo.dbHelper.getActionHistoriesByIds(historyIds));
        } catch (Exception e) {
            result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        completion.handle(result);
    }

    /**
     * Starts an async request for histories. On success, the histories array is saved to the repo
     * and returned as ActionHistory objects. A null or empty body gives NULL_RESPONSE_ERROR, and a
     * failed call gives SYNC_SERVER_ERROR. Without waiting for the response, it then reads the
     * stored last server timestamp and passes it to saveLastServerTimeStamp; a read failure is
     * only logged.
     */
    public void syncActionHistory(ActionHistoryIdType idType, List historyIds, String groupCode, Completion completion) {
        HashMap<String, String> headerMap = new HashMap<>();

        ActionHistorySyncModel actionHistorySyncModel = new ActionHistorySyncModelBuilder(
                preferences,
                context,
                appInfo,
                appComponent,
                idType,
                historyIds,
                0,
                0, 0L)
                .build();

        try {
            AbxLog.d(actionHistorySyncModel.getJson().toString(4), true);
            AbxLog.d(LogMessages.actionHistorySyncRequestInfo, true);
        } catch (JSONException e) {
            AbxLog.e(e, true);
        }

        // groupCode, when given, is sent as the Authorization header value.
        if (groupCode != null) {
            headerMap.put("Authorization", groupCode);
        }

        ApiRequest apiRequest = ((ServiceLocator) appComponent)
                .getApiConnection()
                .withHeaders(headerMap)
                .create(actionHistorySyncModel);

        // actionHistoryRepo is the connection state, handed back to the callback as repo.
        new ApiConnection<>(new ApiConnection.Callback() {
            @Override
            public void onSuccess(String response, int code, Object state) {
                ActionHistoryRepo repo = (ActionHistoryRepo) state;
                if (completion == null) {
                    AbxLog.d("completion is null", true);
                    return;
                }
                if (CommonUtils.isNullOrEmpty(response)) {
                    completion.handle(ActionHistoryError.NULL_RESPONSE_ERROR.getError());
                } else {
                    JSONArray jsonArray;
                    try {
                        // An unparsable body, or one without a histories array, becomes an
                        // empty array, which still yields a successful empty list.
                        jsonArray = new JSONObject(response).getJSONArray("histories");
                    } catch (JSONException e) {
                        AbxLog.e(e, true);
                        jsonArray = new JSONArray();
                    }
                    AbxLog.d(jsonArray.toString(), true);

                    // Saved before the list is built; each index goes through optJSONObject, which
                    // yields null for an entry that is not an object.
                    repo.saveServerActionHistories(jsonArray);

                    List<ActionHistory> actionHistories = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ActionHistory actionHistory = ActionHistory.fromJSONObject(jsonArray.optJSONObject(i), true);
                        actionHistories.add(actionHistory);
                    }

                    completion.handle(Success.of(actionHistories));
                }
            }

            @Override
            public void onFailure(int code, Object state) {
                if (completion == null) {
                    AbxLog.d("completion is null", true);
                    return;
                }
                completion.handle(ActionHistoryError.SYNC_SERVER_ERROR.getError());
            }
        }, actionHistoryRepo).connectAsync(apiRequest);

        Result<Long> serverTimeLocalDBResult;
        try {
            serverTimeLocalDBResult = Success.of(actionHistoryRepo.dbHelper.getLastServerTimeStamp());
        } catch (Exception e) {
            serverTimeLocalDBResult = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        serverTimeLocalDBResult
                .onSuccess(this::saveLastServerTimeStamp)
                .onFailure(RepositoryImpl::onLastServerTimeStampFailure);
    }

    /**
     * The where clause "1" is true for every row, so all rows are removed and their count is
     * logged.
     */
    private void clearAllActionHistory() {
        Result<Empty> localDBDeleteResult;
        try {
            AbxLog.d("clearAllActionHistoryInLocalDB: Deleted row count = "
                    + actionHistoryRepo.dbHelper.getWritableDatabase().delete("ActionHistory", "1", null), true);
            localDBDeleteResult = Success.empty();
        } catch (Exception e) {
            localDBDeleteResult = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        localDBDeleteResult.onSuccess(RepositoryImpl::onClearActionHistorySuccess).onFailure(RepositoryImpl::onClearActionHistoryFailure);
    }

    /**
     * Clears only when the paused activity is the one being tracked, so a pause that arrives after
     * another activity's resume leaves the newer activity in place.
     */
    private void clearCurrentActivity(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    private void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Runs on inAppMessageExecutor. It rechecks the activity, then refuses while a message is
     * shown. Otherwise it takes the message available for the event and the current orientation,
     * and shows it, keeping the dialog through setDialogHolder. Errors are only logged.
     */
    private void showInAppMessage(String eventName) {
        if (currentActivity == null || currentActivity.isFinishing()) {
            AbxLog.d("InAppMessage:: Can't use current activity!", true);
            return;
        }
        if (displayState.inAppMessageShown.get()) {
            AbxLog.d("InAppMessage already shown", true);
            return;
        }

        try {
            // Any orientation other than ORIENTATION_PORTRAIT, including landscape or undefined,
            // counts as not portrait.
            boolean isPortraitMode = currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            DfnInAppMessage inAppMessage = inAppMessageDao.getAvailableInAppMessage(eventName, isPortraitMode);
            if (inAppMessage != null) {
                inAppMessagePresenter.getViewer(inAppMessage).show(currentActivity, inAppMessage, this::setDialogHolder);
            }
        } catch (Exception e) {
            AbxLog.e("triggerInAppMessage: ", e, true);
        }
    }

    /**
     * Makes the same checks as showInAppMessage but looks the message up by id, and reports each
     * outcome. The completion gets an error for no usable activity, a message already shown, no
     * message for that id and orientation, or an exception, and success once show returns.
     */
    public void openInAppMessage(Completion completion, String messageId) {
        if (currentActivity == null || currentActivity.isFinishing()) {
            AbxLog.d("InAppMessage:: Can't use current activity!", true);
            completion.handle(Error.of("InAppMessage:: Can't use current activity!"));
            return;
        }
        if (displayState.inAppMessageShown.get()) {
            AbxLog.d("InAppMessage already shown", true);
            completion.handle(Error.of("InAppMessage already shown"));
            return;
        }

        try {
            boolean isPortraitMode = currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            DfnInAppMessage inAppMessage = inAppMessageDao.getInAppMessage(messageId, isPortraitMode);
            if (inAppMessage == null) {
                completion.handle(Error.of("InAppMessage is null."));
                return;
            }
            inAppMessagePresenter.getViewer(inAppMessage).show(currentActivity, inAppMessage, this::setDialogHolderRef);
            completion.handle(Success.empty());
        } catch (Exception e) {
            AbxLog.e("openInAppMessage: ", e, true);
            completion.handle(Error.of(e));
        }
    }

    private void setDialogHolder(InAppMessageDialog dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    private void setDialogHolderRef(InAppMessageDialog dialogHolder) {
        this.dialogHolder = dialogHolder;
    }

    /**
     * A null where clause updates every CurrentFrequency row, setting
     * CurrentFrequencyCapPerSession to 0 so per-session counts start again.
     */
    private void resetFrequencyCapPerSession() {
        SQLiteDatabase db = inAppMessageDao.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("CurrentFrequencyCapPerSession", Integer.valueOf(0));
        int resultCount = db.update("CurrentFrequency", values, null, null);
        String resultMsg = "resetFrequencyCapPerSessionQuery: resetFrequencyCapPerSession SUCCESS";
        if (resultCount == -1)
            resultMsg = "resetFrequencyCapPerSessionQuery: resetFrequencyCapPerSession Fail!";
        AbxLog.d(resultMsg, true);
    }

    /**
     * Reads every InAppMessage row and, for each campaign, joins in portrait and landscape image
     * info and triggers through the DAO. Image fields are null when the DAO returns no map, and
     * the click action comes from the portrait image only. The cursor is closed in finally, and
     * any exception turns the whole call into one Error.
     */
    private void getInAppMessages(Completion completion) {
        InAppMessageDao dao = inAppMessageDao;
        ArrayList<DfnInAppMessage> inAppMessages = new ArrayList<>();
        Result result;
        Cursor cursor = null;
        try {
            cursor = dao.database.getReadableDatabase()
                    .query("InAppMessage",
                            new String[]{"CampaignId", "PortraitAvailable", "LandscapeAvailable", "TimezoneOffset",
                                    "TimezoneType", "Type", "Layout", "html", "BgStyleBgColor", "BgStyleOverlayColor", "ContentsText",
                                    "ContentsButtons", "DefaultCloseButtonColor", "DefaultCloseButtonBgColor", "StickyBannerOption",
                                    "ScrollableImageOption", "StartDateTime", "EndDateTime", "ExternalAttr", "ExtConfig"}, null, null,
                            null, null, null);
            while (cursor.moveToNext()) {
                String campaignId = cursor.getString(cursor.getColumnIndex("CampaignId"));
                HashMap<String, Object> portraitImage = dao.getImageInfo(campaignId, "portrait", false);
                HashMap<String, Object> landscapeImage = dao.getImageInfo(campaignId, "landscape", false);
                String clickAction = portraitImage != null ? (String) portraitImage.get("clickAction") : null;
                DfnInAppMessage inAppMessage = new DfnInAppMessage(campaignId, cursor.getString(cursor.getColumnIndex("Type")),
                        cursor.getString(cursor.getColumnIndex("Layout")),
                        portraitImage == null ? null : (Bitmap) portraitImage.get("imageBitmap"),
                        portraitImage == null ? null : (String) portraitImage.get("imageURL"),
                        portraitImage == null ? null : (Boolean) portraitImage.get("isDownLoaded"),
                        landscapeImage == null ? null : (Bitmap) landscapeImage.get("imageBitmap"),
                        landscapeImage == null ? null : (String) landscapeImage.get("imageURL"),
                        landscapeImage == null ? null : (Boolean) landscapeImage.get("isDownLoaded"), clickAction,
                        cursor.getString(cursor.getColumnIndex("BgStyleBgColor")),
                        cursor.getString(cursor.getColumnIndex("BgStyleOverlayColor")),
                        cursor.getString(cursor.getColumnIndex("ContentsText")),
                        cursor.getString(cursor.getColumnIndex("ContentsButtons")),
                        cursor.getString(cursor.getColumnIndex("DefaultCloseButtonColor")),
                        cursor.getString(cursor.getColumnIndex("DefaultCloseButtonBgColor")),
                        cursor.getString(cursor.getColumnIndex("StickyBannerOption")),
                        cursor.getString(cursor.getColumnIndex("ScrollableImageOption")),
                        cursor.getLong(cursor.getColumnIndex("StartDateTime")),
                        cursor.getLong(cursor.getColumnIndex("EndDateTime")),
                        CommonUtils.convertNullStringToNull(cursor.getString(cursor.getColumnIndex("ExternalAttr"))),
                        CommonUtils.convertNullStringToNull(cursor.getString(cursor.getColumnIndex("ExtConfig"))),
                        dao.getTriggers(campaignId));
                inAppMessages.add(inAppMessage);
            }
            result = Success.of(inAppMessages);
        } catch (Exception e) {
            result = Error.of(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        completion.handle(result);
    }

    /**
     * Empties the message, image, trigger, available-time and current-frequency data, then sets
     * minutes-to-expiry to 0 and clears the checksum. An exception at any step is logged and skips
     * the steps after it, including both setting resets.
     */
    private void deleteAllInAppMessageTables() {
        InAppMessageDao dao = inAppMessageDao;
        try {
            dao.deleteAllInAppMessages();
            AbxLog.d("deleteAllImageTable: Deleted row count = "
                    + dao.database.getWritableDatabase().delete("Image", null, null), true);
            dao.deleteAllTriggers();
            dao.deleteAllAvailableTimes();
            AbxLog.d("deleteAllCurrentFrequencyCapTable: Deleted row count = "
                    + dao.database.getWritableDatabase().delete("CurrentFrequency", null, null), true);
            dao.eventDispatcher.put(new EventLog(EventType.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY, Integer.valueOf(0),
                    5, InAppMessageDao.class.getName(), true));
            dao.eventDispatcher.put(new EventLog(EventType.STRING_IN_APP_MESSAGE_CHECKSUM, null, 5,
                    InAppMessageDao.class.getName(), true));
        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    /**
     * Schedules a refresh only when all three hold: the session is no longer alive, sessionStarted
     * is false, and the event is named end_session.
     */
    private void handleEndSession(AbxEvent abxEvent, Context context) {
        boolean sessionReset = !SdkHelper.isSessionAlive(context);
        boolean shouldProcessInApp = sessionReset && !displayState.sessionStarted.get() && abxEvent.name.equals("end_session");
        if (shouldProcessInApp) {
            scheduleRefresh();
        }
    }

    private void buildEventModel(AbxEvent abxEvent, AtomicReference<EventModel> eventModelRef, UserStateStore userStateStore) {
        EventModelBuilder eventModelBuilder = new EventModelBuilder(userStateStore, preferences);
        eventModelBuilder.event = abxEvent;
        eventModelRef.getAndSet(eventModelBuilder.build());
    }

    /**
     * Parses a push payload and stores it as an action history row. Text comes from custom_alert
     * under the full language value, then its first two characters, then the top-level alert
     * object; failing all three, an empty object gives empty strings through optString. For
     * example, "en-US" with only an "en" entry uses "en". Any exception, such as a missing
     * custom_alert object, is logged and nothing is stored.
     */
    private void saveCustomAlert(String json) {
        try {
            JSONObject alertJson = new JSONObject(json);
            JSONObject customAlertJson = alertJson.getJSONObject("custom_alert");
            String lang = CommonUtils.getLanguage(actionHistoryRepo.context);

            JSONObject prefix_json;
            if (customAlertJson.has(lang)) {
                prefix_json = customAlertJson.getJSONObject(lang);
            } else if (customAlertJson.has(lang.substring(0, 2))) {
                prefix_json = customAlertJson.getJSONObject(lang.substring(0, 2));
            } else if (alertJson.has("alert")) {
                prefix_json = alertJson.getJSONObject("alert");
            } else {
                prefix_json = new JSONObject();
            }

            String title = prefix_json.optString("title");
            String body = prefix_json.optString("body");
            String imgUrl = prefix_json.optString("img");
            String largeIconImgUrl = prefix_json.optString("large_icon");
            String bigTextTitle = prefix_json.optString("big_text_title");
            String bigTextBody = prefix_json.optString("big_text_body");
            String summaryText = prefix_json.optString("summary_text");

            String campaignId = alertJson.optString("abx:gf:campaign_id");
            String stepId = alertJson.optString("abx:gf:step_id");
            String cycleTime = alertJson.optString("abx:gf:cycle_time");
            long notificationId = alertJson.optLong("notification_id");
            // optLong gives 0 when notification_id is absent, so such payloads all get the id
            // PUSH_ANDROID::0.
            String historyId = "PUSH_ANDROID::" + notificationId;
            int campaignRevisionNO = alertJson.optInt("abx:gf:campaign_revision_no");
            JSONObject deepLinkJson = alertJson.optJSONObject("deep_link_json");
            String deepLinkUrl = alertJson.optString("deep_link_url");
            long pushTimeMs = System.currentTimeMillis();
            ActionContent actionContent = new ActionContent(
                    notificationId,
                    title,
                    null,
                    body,
                    bigTextTitle,
                    bigTextBody,
                    summaryText,
                    largeIconImgUrl,
                    imgUrl,
                    deepLinkJson,
                    deepLinkUrl,
                    false,
                    null,
                    new ArrayList<>());
            // Stored with the current time as the timestamp and an empty group code.
            actionHistoryRepo.dbHelper.insertActionHistory(historyId, "PUSH_ANDROID", actionContent.getJson().toString(), pushTimeMs, campaignId, campaignRevisionNO, stepId, cycleTime, "", false, false);

        } catch (Exception e) {
            AbxLog.e(e, true);
        }
    }

    private void getActionHistoryStatus(Completion completion) {
        Result result = actionHistoryRepo.clearAll();
        completion.handle(result);
    }

    /**
     * Passes offset, count and the id filter straight to the database helper; any exception
     * becomes SQLITE_QUERY_ERROR.
     */
    private void getActionHistoryPage(Completion completion, int offset, int count, List historyIds) {
        Result result;
        try {
            result = Success.of(actionHistoryRepo.dbHelper.getActionHistories(offset, count, historyIds));
        } catch (Exception e) {
            result = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        completion.handle(result);
    }

    /**
     * Clears local action history first; if that fails, the handler gets SQLITE_QUERY_ERROR and no
     * request is sent. Otherwise it builds a delete request for the id type, with the group code
     * as Authorization. The connectWithResult outcome then becomes Success.empty or
     * DELETE_REMOTE_DB_FAIL_ERROR. A builder exception is reported as an Error from the exception.
     */
    public void deleteAllActionHistory(Completion completion, ActionHistoryIdType idType, String groupCode) {
        ActionHistoryError error;
        if (!actionHistoryRepo.clearAll().isSucceeded()) {
            error = ActionHistoryError.SQLITE_QUERY_ERROR;
        } else {
            ActionHistoryRequest actionHistoryRequest;
            try {
                actionHistoryRequest = new ActionHistoryModelBuilder(preferences,
                        context,
                        appInfo,
                        appComponent,
                        idType,
                        null,
                        0L)
                        .build();
            } catch (Exception e) {
                AbxLog.e(e, true);
                completion.handle(Error.of(e));
                actionHistoryRequest = null;
                return;
            }
            if (actionHistoryRequest != null) {
                HashMap<String, String> headerMap = new HashMap<>();
                if (groupCode != null) {
                    headerMap.put("Authorization", groupCode);
                }
                ApiRequest apiRequest = ((ServiceLocator) appComponent).getApiConnection().withHeaders(headerMap)
                        .createDelete(actionHistoryRequest);
                try {
                    AbxLog.d(actionHistoryRequest.getJson().toString(4), true);
                    AbxLog.d(actionHistoryRequest.getRequestInfo(), true);
                } catch (JSONException e) {
                    AbxLog.e(e, true);
                }
                ApiConnection<Void> apiConnection = new ApiConnection<>();
                completion.handle(apiConnection.connectWithResult(apiRequest)
                        .onSuccess(RepositoryImpl::onDeleteAllActionHistorySuccess)
                        .onFailure(RepositoryImpl::onDeleteAllActionHistoryFailure)
                        .isSucceeded() ? Success.empty() : ActionHistoryError.DELETE_REMOTE_DB_FAIL_ERROR.getError());
                return;
            }
            error = ActionHistoryError.NULL_ACTION_HISTORY_API_MODEL_ERROR;
        }
        completion.handle(error.getError());
    }

    /**
     * Unboxes the timestamp and writes it through the database helper.
     */
    private void saveLastServerTimeStamp(Long timeStamp) {
        AbxLog.d("getLastServerTimeStamp : " + timeStamp, true);
        long lastServerTimeStamp = timeStamp;
        try {
            actionHistoryRepo.dbHelper.saveLastServerTimeStamp(lastServerTimeStamp);
            Success.empty();
        } catch (Exception e) {
            ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
    }

    /**
     * Deletes one row locally by history id and timestamp; a local failure returns
     * SQLITE_QUERY_ERROR before any request. It then asks the server to delete the same entry
     * asynchronously. The completion is called from the callback with Success.empty or
     * DELETE_REMOTE_DB_FAIL_ERROR.
     */
    private void deleteActionHistory(String historyId, long timeStamp, Completion completion, String groupCode) {
        Result<Empty> localDBResult;
        try {
            actionHistoryRepo.dbHelper.deleteActionHistory(historyId, timeStamp);
            localDBResult = Success.empty();
        } catch (Exception e) {
            localDBResult = ActionHistoryError.SQLITE_QUERY_ERROR.getError();
        }
        if (!localDBResult.isSucceeded()) {
            completion.handle(ActionHistoryError.SQLITE_QUERY_ERROR.getError());
            return;
        }
        ActionHistoryRequest actionHistoryRequest = null;
        try {
            actionHistoryRequest = new ActionHistoryModelBuilder(preferences,
                    context,
                    appInfo,
                    appComponent,
                    null,
                    historyId,
                    timeStamp)
                    .build();
        } catch (Exception e) {
            AbxLog.e(e, true);
            completion.handle(Error.of(e));
            return;
        }
        if (actionHistoryRequest == null) {
            completion.handle(ActionHistoryError.NULL_ACTION_HISTORY_API_MODEL_ERROR.getError());
            return;
        }
        HashMap<String, String> headerMap = new HashMap<>();
        if (groupCode != null) {
            headerMap.put("Authorization", groupCode);
        }
        try {
            AbxLog.d(actionHistoryRequest.getJson().toString(4), true);
            AbxLog.d(actionHistoryRequest.getRequestInfo(), true);
        } catch (JSONException e) {
            AbxLog.e(e, true);
        }
        ApiRequest apiRequest = ((ServiceLocator) appComponent).getApiConnection().withHeaders(headerMap)
                .createDelete(actionHistoryRequest);
        new ApiConnection<>(new ApiConnection.Callback() {

            @Override
            public void onSuccess(String response, int code, Object state) {
                AbxLog.d("deleteActionHistory connect success!!", true);
                if (completion == null) {
                    AbxLog.d("completion is null", true);
                } else {
                    completion.handle(Success.empty());
                }
            }

            @Override
            public void onFailure(int code, Object state) {
                AbxLog.w("deleteActionHistory connect failed!!", true);
                if (completion == null) {
                    AbxLog.d("completion is null", true);
                } else {
                    completion.handle(ActionHistoryError.DELETE_REMOTE_DB_FAIL_ERROR.getError());
                }
            }
        }, null).connectAsync(apiRequest);
    }

    /**
     * Maps the restart outcome to restartSdk, passing true here and false in the failure handler
     * below.
     */
    private void onRestartSdkSuccess(ApiConnection.Response response) {
        AbxLog.d("Restart SDK API connect success!!", true);
        restartSdk(true);
    }

    private void onRestartSdkFailure(Throwable throwable) {
        AbxLog.w("Restart SDK API connect failed!!", true);
        restartSdk(false);
    }

    private void onDeleteUserDataSuccess(ApiConnection.Response response) {
        AbxLog.d("Delete User Data API connect success!!", true);
        deleteUserData(true);
    }

    private void onDeleteUserDataFailure(Throwable throwable) {
        AbxLog.w("Delete User Data API connect failed!!", true);
        deleteUserData(false);
    }

    /**
     * Empties the in-memory properties, removes the LAST_USER_PROPERTY key from storage, and then
     * saves the store.
     */
    public static void clearUserProperties(UserStateStore userStateStore) {
        userStateStore.properties.clear();
        userStateStore.storage.remove("LAST_USER_PROPERTY");
        userStateStore.save();
    }

    public static void onClearActionHistorySuccess(Empty empty) {
        AbxLog.d("clearAllActionHistoryInLocalDB onSuccess!", true);
    }

    public static void onClearActionHistoryFailure(Throwable throwable) {
        AbxLog.d("clearAllActionHistoryInLocalDB onFailure: " + throwable.getMessage(), true);
    }

    public static void onDeleteAllActionHistorySuccess(ApiConnection.Response response) {
        AbxLog.d("deleteAllActionHistory connect success!!", true);
    }

    public static void onDeleteAllActionHistoryFailure(Throwable throwable) {
        AbxLog.d("deleteAllActionHistory connect failed!!", true);
    }

    public static void onLastServerTimeStampFailure(Throwable throwable) {
        AbxLog.d("getLastServerTimeStamp failed!", true);
    }

}

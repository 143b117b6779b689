/*
 * Queues SDK commands onto an executor and sends each one to the current AbxContext, a state
 * object the code swaps between InitializingABXContext, SdkFacade and StoppedAbxContext instances.
 * Methods such as logEvent, initialize and onResume wrap their arguments in a CommandTask through
 * submit. submit holds most commands in backgroundQueue and ON_RESUME in pendingQueue until
 * INITIALIZE has been submitted and a resume is present, then releases them in order and lets
 * later commands pass straight through. Each task's execute switches on the command type, unpacks
 * positional arguments, calls the matching AbxContext method and then pauses that context.
 * Registry listeners react to pause, all-stop, id, SDK-version and fetch-mode changes, and
 * disableSDK swaps in a StoppedAbxContext, unregisters listeners and cancels the upload timer.
 */
package io.selvedex.sdk.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.core.StringEventListener;
import io.selvedex.sdk.core.UploadTimer;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessageFetchMode;
import io.selvedex.sdk.domain.model.InitState;
import io.selvedex.sdk.domain.model.UserProperties;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.exception.SdkException;
import io.selvedex.sdk.handler.PauseHandler;
import io.selvedex.sdk.helper.SdkHelper;
import io.selvedex.sdk.initializing.AbxContext;
import io.selvedex.sdk.initializing.SdkFacade;
import io.selvedex.sdk.initializing.InitializingABXContext;
import io.selvedex.sdk.initializing.StoppedAbxContext;
import io.selvedex.sdk.network.LifecycleLogger;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.version.VersionComparator;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Apart from the flags, no field is filled here; executor, both queues, context, logger and
 * dataRegistry must be assigned before submit, disableSDK or registerListeners can do anything.
 */
public class SdkController implements AppConfiguration {
    /**
     * Receives every dispatched command and the pause after it. changeABXContext replaces it and
     * mirrors it into ServiceLocator; a CHANGE_ABX_CONTEXT command replaces it without mirroring.
     */
    public AbxContext abxContext;
    /**
     * Cast to ServiceLocator in onRestartCompleted, onResume, recordEventName, disableSDK and
     * changeABXContext, so another ComponentProvider makes those calls throw ClassCastException;
     * only the cast in onRestartCompleted's try block is caught.
     */
    public ComponentProvider context;
    public EventDispatcher dataRegistry;
    public ExecutorService executor;
    public LifecycleLogger logger;
    /**
     * FIFO backlog of every command except INITIALIZE and ON_RESUME until the drain in submit;
     * LOG_EVENT entries have id and timestamp cleared.
     */
    public Queue<CommandTask> backgroundQueue;
    /**
     * Holds ON_RESUME commands that arrive before the drain; only the head is ever run and the
     * rest are cleared.
     */
    public Queue<CommandTask> pendingQueue;
    public StringEventListener adapter;
    /**
     * Set as soon as INITIALIZE is handed to the executor, not when it succeeds; once true, the
     * four bypass types in submit skip the queues.
     */
    public boolean initialized = false;
    /**
     * Becomes true when the first held ON_RESUME is dispatched and the backlog drained; from then
     * on submit sends every command straight to the executor, and nothing here resets it.
     */
    public boolean stopped = false;
    /**
     * Lets only one RESTART_SDK request be in flight; cleared in onRestartCompleted.
     */
    public boolean restartInProgress = false;
    /**
     * Lets only one delete request be in flight; cleared only in onSdkStopped, the completion
     * handler of that request.
     */
    public boolean deleteInProgress = false;

    @Override
    public EventDispatcher getDataRegistry() {
        return dataRegistry;
    }

    /**
     * Also handed to SdkHelper.checkKey as the callback in the delete and restart cases.
     */
    public void gdprForgetMe() {
        submit(CommandType.GDPR_FORGET_ME);
    }

    /**
     * Completion handler of RESTART_SDK, so it runs on whatever thread finishes the restart. When
     * the current context is a StoppedAbxContext it re-runs initialization with the stored keys
     * and replays a resume; otherwise it only clears the in-progress flag.
     */
    public void onRestartCompleted() {
        restartInProgress = false;

        if (abxContext != null && context != null && dataRegistry != null) {
            if (abxContext instanceof StoppedAbxContext) {

                // Swapped in immediately on this thread, so the INITIALIZE queued below calls
                // initialize on an InitializingABXContext rather than on the stopped context;
                // changeABXContext allows it because the classes differ.
                changeABXContext(new InitializingABXContext(context, logger));

                // If the cast fails, the error is only logged and initialize receives a null
                // Android Context.
                Context sdkContext = null;
                try {
                    sdkContext = ((ServiceLocator) context).context;
                } catch (Exception e) {
                    AbxLog.d(Arrays.toString(e.getStackTrace()), true);
                }

                // Missing registry entries give null keys, which are passed on unchecked.
                final String appKey = dataRegistry.getString(EventType.STRING_APPKEY, null);
                final String secretKey = dataRegistry.getString(EventType.STRING_SECRETKEY, null) ;

                // Only queues INITIALIZE. The ServiceLocator's pendingResume is then cleared, and
                // onResume(null) replays a resume with no Activity, which also passes null to
                // logger.onActivity.
                initialize(sdkContext, appKey, secretKey);
                ((ServiceLocator) context).getAppState().pendingResume.set(false);
                onResume(null);
            }
        } else {
            AbxLog.d("controller.onRestartCompleted is called before controller.startcontroller", true);
        }
    }

    /**
     * Ready to take commands: the registry's listeners are registered.
     */
    public void prepare() {
        registerListeners();
    }

    /**
     * Records, on the caller's thread, that an event of this name was logged.
     */
    public void recordEventName(String group, String name) {
        if (context != null) {
            ((ServiceLocator) context).getEventRecorder().record(new io.selvedex.sdk.domain.model.UserEvent(group, name));
        }
    }

    /**
     * Only queues INITIALIZE; execute later reads the arguments back by position as context,
     * appKey, secretKey.
     */
    public void initialize(Context context, String appKey, String secretKey) {
        submit(CommandType.INITIALIZE, context, appKey, secretKey);
    }

    /**
     * Foreground is marked and the logger informed on the caller's thread at once, even when the
     * ON_RESUME itself waits in pendingQueue until INITIALIZE has been submitted.
     */
    public void onResume(final Activity activity) {
        ((ServiceLocator) context).getAppState().foreground.set(true);
        submit(CommandType.ON_RESUME, activity);

        if (logger != null) {
            logger.onActivity(activity);
        }
    }

    public boolean isSdkReady() {

        if (dataRegistry == null) {
            AbxLog.d("dataRegistry is null", true);
            return false;
        }

        if (!CommonUtils.isNullOrEmpty(dataRegistry.getString(EventType.STRING_DFN_ID, null))) {
            return false;
        }

        if (SdkHelper.checkKey(dataRegistry,
                () -> { })) {
            return false;
        }

        if (!"2.3.1.6".equals(dataRegistry.getString(EventType.STRING_SDK_VERSION, null))) {
            return false;
        }

        if (SdkHelper.isPaused(dataRegistry)) {
            return false;
        }

        return !SdkHelper.isStopped(dataRegistry);
    }

    public void logEvent(AbxEvent event) {
        submit(CommandType.LOG_EVENT, event);
    }

    public void putDataRegistry(EventLog lastPausedUTCTime) {
        submit(CommandType.PUT_DATA_REGISTRY, lastPausedUTCTime);
    }

    /**
     * Runs on the caller's thread without synchronization and only decides whether a command is
     * handed to the executor now or held; execution always happens in CommandTask.run.
     */
    public final void submit(CommandType type, Object... args) {

        // Without an executor and both queues the command is dropped after a debug log, not held.
        if (executor == null || backgroundQueue == null || pendingQueue == null) {
            AbxLog.d("controller.submit is called before controller.startcontroller", true);
            return;
        }

        // A shut-down executor would reject the task, so a new single-thread executor replaces it.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // Once INITIALIZE has been submitted, these four types skip both queues even before the
        // first resume, so they can run ahead of held commands; before that they fall through and
        // are queued like the rest.
        if (initialized && type == CommandType.RUN_IN_BACKGROUND_WITHOUT_ORDER) {
            runTask(executor, new CommandTask(type, args));
            return;
        }

        if (initialized && type == CommandType.RESTART_SDK) {
            runTask(executor, new CommandTask(type, args));
            return;
        }

        if (initialized && type == CommandType.DELETE_USER_DATA_AND_STOP_SDK) {
            runTask(executor, new CommandTask(type, args));
            return;
        }

        if (initialized && type == CommandType.INSERT_PUSH_DATA) {
            runTask(executor, new CommandTask(type, args));
            return;
        }

        // After the drain every command, including a repeated INITIALIZE or ON_RESUME, goes
        // straight to the executor.
        if (stopped) {
            runTask(executor, new CommandTask(type, args));
            return;
        }

        // Until INITIALIZE has run and the first ON_RESUME arrives, commands are held in the queues.
        if (type == CommandType.INITIALIZE) {
            // initialized is set after hand-over whatever the outcome; a failing initialize ends
            // in handleError and a StoppedAbxContext.
            runTask(executor, new CommandTask(type, args));
            initialized = true;
        } else if (type == CommandType.ON_RESUME) {
            // Held, not run, until initialized is true; the check below releases it.
            pendingQueue.offer(new CommandTask(type, args));
        } else {
            // Queued events have their id and timestamp cleared so both are stamped at drain time,
            // not at enqueue time. A null event is queued, and later dispatched, unchanged.
            if (type == CommandType.LOG_EVENT) {
                // args needs at least one element holding an AbxEvent or null, else
                // ArrayIndexOutOfBoundsException or ClassCastException reaches the caller.
                AbxEvent event = (AbxEvent) args[0];
                if (event != null) {
                    event.eventId = null;
                    event.utcTimestamp = null;
                    args = new Object[]{event};
                }
            }
            backgroundQueue.offer(new CommandTask(type, args));
        }

        // Fires when a held resume meets an initialized controller, whichever came first. Example:
        // calls logEvent, onResume, initialize in that order; the event waits in backgroundQueue,
        // the resume in pendingQueue, and the initialize call submits INITIALIZE, then ON_RESUME,
        // then the stamped LOG_EVENT.
        if (initialized && !pendingQueue.isEmpty() && !stopped) {
            CommandTask commandTask = pendingQueue.poll();

            if (commandTask != null) {
                runTask(executor, commandTask);
            }
            // Set although only the head ran: two resumes queued before INITIALIZE yield a single
            // dispatch, because clear drops the second.
            stopped = true;
            pendingQueue.clear();
        }

        // The backlog is non-empty here only in the call that just set stopped, since later calls
        // return at the stopped check above; the whole backlog is submitted FIFO from this thread.
        if (stopped) {

            while (!backgroundQueue.isEmpty()) {
                CommandTask commandTask = backgroundQueue.poll();

                if (commandTask != null) {

                    CommandType commandType = commandTask.command.type;
                    if (commandType == CommandType.LOG_EVENT) {
                        AbxEvent event = (AbxEvent) commandTask.command.args[0];
                        // Only events whose id and timestamp were both cleared at enqueue are
                        // stamped; one currentTimeMillis reading feeds both, so id and timestamp
                        // agree.
                        if (event != null && event.eventId == null && event.utcTimestamp == null) {
                            long current = System.currentTimeMillis();
                            event.eventId = CommonUtils.randomUUIDWithCurrentTime(current);
                            event.utcTimestamp = CommonUtils.getCurrentUTCInDBFormat(current);
                            Object[] output = new Object[]{event};
                            commandTask = new CommandTask(commandType, output);
                        }
                    }
                    runTask(executor, commandTask);
                }
            }
        }
    }

    /**
     * Runnable handed to the executor; as an inner class it reads and writes the controller's
     * abxContext, flags and dataRegistry from the executor thread.
     */
    public class CommandTask implements Runnable {
        public Command command;

        public CommandTask(CommandType commandType, Object... args) {
            command = new Command(commandType, args);
        }

        @Override
        public void run() {

            // Failures stay inside the task so the executor keeps going: SdkException is logged as
            // a warning with its text, any other exception as an error naming the command type,
            // and the command is dropped.
            try {
                // With no command, the current context is only paused.
                if (command == null) {
                    abxContext.pause();
                } else {
                    try {
                        execute(command);
                    } catch (SdkException ex) {
                        AbxLog.w(command.type + "\n" + String.format(
                                "초기화전에 호출되었습니다. 하지만 초기화 이후 안전하게 처리됩니다." + " 메시지 : %s", ex.toString()), true);
                    }
                }

            } catch (Exception e) {

                AbxLog.e(String.format("메시지를 처리하는 도중 에러가 발생했습니다. 해당 메시지는 무시합니다. 메시지 : %s", command.type.toString()),
                        e, true);
            }
        }

        /**
         * Arguments are positional and cast unchecked; a wrong type or short array throws, which
         * run catches and logs. Cases that return skip the pause after the switch; those that
         * break pause the context in force at that moment.
         */
        public final void execute(Command command) {
            switch (command.type) {
                case CHANGE_ABX_CONTEXT: {
                    // Assigns the field directly, skipping changeABXContext's same-class check and
                    // the ServiceLocator update; the local shadows the field only in this block,
                    // so the pause below reaches the new context.
                    AbxContext abxContext = (AbxContext) command.args[0];
                    SdkController.this.abxContext = abxContext;
                    break;
                }
                case INITIALIZE: {

                    Object[] args = command.args;
                    Context context = (Context) args[0];
                    String appKey = (String) args[1];
                    String secretKey = (String) args[2];

                    // Success swaps in an SdkFacade through onInitialized; failure disables the
                    // SDK with the error message.
                    abxContext.initialize(context, appKey, secretKey)
                            .onSuccess(this::onInitialized)
                            .onFailure(this::handleError);
                    break;
                }
                case SAVE_USER_PROPERTY:
                    abxContext.saveUserProperty((UserProperties) command.args[0]);
                    break;
                case SAVE_USER_PROPERTY_WITHOUT_EVENT:
                    abxContext.saveUserPropertyWithoutEvent((UserProperties) command.args[0]);
                    break;
                case CLEAR_USER_PROPERTY:
                    abxContext.clearUserProperty();
                    break;
                case LOG_EVENT: {
                    AbxEvent event = (AbxEvent) command.args[0];
                    abxContext.logEvent(event);
                    break;
                }
                case LOG_SAME_EVENT_WITH_PAGING: {
                    String eventName = (String) command.args[0];
                    List eventList = (List) command.args[1];
                    abxContext.logSameEventWithPaging(eventName, eventList);
                    break;
                }
                case FLUSH_ALL_EVENTS: {
                    Completion completion = (Completion) command.args[0];
                    abxContext.flushAllEvents(completion);
                    break;
                }
                case ON_RESUME: {
                    Activity activity = (Activity) command.args[0];
                    abxContext.onResume(activity);
                    break;
                }
                case ON_PAUSE:
                    abxContext.onPause();
                    break;
                case DEEPLINK: {
                    Activity deeplinkActivity = (Activity) command.args[0];
                    abxContext.onDeepLink(deeplinkActivity);
                    break;
                }
                case DEEPLINK_WITH_INTENT: {
                    Intent intent = (Intent) command.args[0];
                    abxContext.onNewIntent(intent);
                    break;
                }
                case GDPR_FORGET_ME:
                    // checkKey gets a no-op callback here; only when it returns true and the
                    // registry already records GDPR as set does the command end early, skipping
                    // the logger clear and the pause.
                    if (SdkHelper.checkKey(dataRegistry,
                            () -> { })) {

                        AbxLog.i("Set GDPR Sync set:: " + SdkHelper.
                                isGdprSet(dataRegistry), true);
                        if (SdkHelper.isGdprSet(dataRegistry)) {
                            AbxLog.i("Set GDPR is already set the 'true'", true);
                            return;
                        }
                    }

                    // The lifecycle logger is cleared before the stopped context takes over.
                    logger.clear();
                    disableSDK("GDPR FORGET ME");
                    break;
                case PUT_DATA_REGISTRY: {
                    EventLog output = (EventLog) command.args[0];
                    abxContext.putDataRegistry(output);
                    break;
                }
                case RUN_IN_BACKGROUND_IN_ORDER:
                // Both run the supplied Runnable on the executor thread; they differ only in
                // submit, where the unordered type bypasses the queues once initialized.
                case RUN_IN_BACKGROUND_WITHOUT_ORDER:
                    ((Runnable) command.args[0]).run();
                    break;
                case DELETE_USER_DATA_AND_STOP_SDK: {

                    Object[] argsDelete = command.args;
                    // Arguments: app key, postTask run on success or when already synced,
                    // finalTask run on failure, when paused, or when checkKey returns true.
                    final String deleteAppKey = (String) argsDelete[0];

                    Runnable postTask = (Runnable) argsDelete[1];
                    Runnable finalTask = (Runnable) argsDelete[2];

                    if (!SdkHelper.isPaused(dataRegistry)) {
                        // checkKey receives gdprForgetMe as its callback; a true result sends
                        // control to the finalTask path below.
                        if (!SdkHelper.checkKey(dataRegistry,
                                SdkController.this::gdprForgetMe)) {

                            SdkHelper.refreshSyncState(dataRegistry);

                            // Already synced: only postTask runs, with no new request and no
                            // pause.
                            if (SdkHelper.getInitState(dataRegistry) == InitState.DELETE_SYNCED) {

                                AbxLog.d("Delete user data already synced!", true);

                                if (postTask != null) {
                                    postTask.run();
                                }
                                return;
                            }

                            // A repeat while one request is in flight returns without running
                            // postTask or finalTask.
                            if (deleteInProgress) {

                                AbxLog.d("Delete API is already processing!", true);
                                return;
                            }

                            deleteInProgress = true;

                            // onComplete hands over to onSdkStopped, which clears deleteInProgress
                            // and disables the SDK after the request settles.
                            abxContext.deleteUserData(deleteAppKey)
                                    .onSuccess(ignore -> {
                                        if (postTask != null) {
                                            postTask.run();
                                        }
                                    })
                                    .onFailure(ignore -> {
                                        if (finalTask != null) {
                                            finalTask.run();
                                        }
                                    })
                                    .onComplete(ignore -> onSdkStopped());
                            // break pauses the current context while the request is still pending.
                            break;
                        }
                    }

                    // Paused or checkKey true: finalTask runs and the command returns without a
                    // pause.
                    if (finalTask != null) {
                        finalTask.run();
                    }

                    AbxLog.d("deleteUserDataAndStopSDK is failed due to (gdpr || pause || stop)", false);

                    return;
                }
                // Same flow as the delete case, with INIT_RESTART_SYNCED, restartInProgress and
                // onRestartCompleted in place of DELETE_SYNCED, deleteInProgress and onSdkStopped.
                case RESTART_SDK: {

                    Object[] argsRestart = command.args;

                    final String restartAppKey = (String) argsRestart[0];

                    Runnable postTaskRestart = (Runnable) argsRestart[1];
                    Runnable finalTaskRestart = (Runnable) argsRestart[2];

                    if (!SdkHelper.isPaused(dataRegistry)) {
                        if (!SdkHelper.checkKey(dataRegistry,
                                SdkController.this::gdprForgetMe)) {

                            SdkHelper.refreshSyncState(dataRegistry);

                            if (SdkHelper.getInitState(dataRegistry) == InitState.INIT_RESTART_SYNCED) {

                                AbxLog.d("Restart already synced!", true);

                                if (postTaskRestart != null) {
                                    postTaskRestart.run();
                                }
                                return;
                            }

                            if (restartInProgress) {

                                AbxLog.d("InitRestart API is already processing!", true);
                                return;
                            }

                            restartInProgress = true;

                            // onRestartCompleted, reached through onComplete, clears
                            // restartInProgress and re-initializes if the SDK is stopped by then.
                            abxContext.restartSDK(restartAppKey)
                                    .onSuccess(ignore -> {
                                        if (postTaskRestart != null) {
                                            postTaskRestart.run();
                                        }
                                    })
                                    .onFailure(ignore -> {
                                        if (finalTaskRestart != null) {
                                            finalTaskRestart.run();
                                        }
                                    })
                                    .onComplete(ignore -> onRestartCompleted());
                            break;
                        }
                    }

                    if (finalTaskRestart != null) {
                        finalTaskRestart.run();
                    }

                    AbxLog.d("restartSDK is failed due to (gdpr || pause || stop)", false);

                    return;
                }
                case FETCH_ACTION_HISTORY_FROM_SERVER: {
                    String fetchAppKey = (String) command.args[0];
                    ActionHistoryIdType actionHistoryIdType = (ActionHistoryIdType) command.args[1];
                    // Unchecked cast: element types are not verified until the list is read.
                    List<String> uids = (List<String>) command.args[2];
                    Completion completion = (Completion) command.args[3];
                    abxContext.fetchActionHistoryFromServer(fetchAppKey, actionHistoryIdType, uids, completion);
                    break;
                }
                case INSERT_PUSH_DATA: {
                    String pushData = (String) command.args[0];
                    abxContext.insertPushData(pushData);
                    break;
                }
                case GET_ACTION_HISTORY: {
                    // Casting Object to int unboxes, so page and limit must be Integer; a Long or
                    // null throws and the command is logged and dropped.
                    int page = (int) command.args[0];
                    int limit = (int) command.args[1];
                    List<String> events = (List<String>) command.args[2];
                    Completion completion = (Completion) command.args[3];
                    abxContext.getActionHistory(page, limit, events, completion);
                    break;
                }
                case GET_ALL_ACTION_HISTORY: {
                    List<String> events = (List<String>) command.args[0];
                    Completion completion = (Completion) command.args[1];
                    abxContext.getAllActionHistory(events, completion);
                    break;
                }
                case DELETE_ACTION_HISTORY: {
                    String idType = (String) command.args[0];
                    String idValue = (String) command.args[1];
                    // Likewise the action id must be a Long; an Integer such as 5 fails the cast.
                    long actionId = (long) command.args[2];
                    Completion completion = (Completion) command.args[3];
                    abxContext.deleteActionHistory(idType, idValue, actionId, completion);
                    break;
                }
                case DELETE_ALL_ACTION_HISTORY: {
                    String idType = (String) command.args[0];
                    ActionHistoryIdType actionHistoryIdType = (ActionHistoryIdType) command.args[1];
                    Completion completion = (Completion) command.args[2];
                    abxContext.deleteAllActionHistory(idType, actionHistoryIdType, completion);
                    break;
                }
                case CLEAR_SYNCED_ACTION_HISTORY_IN_LOCAL_DB: {
                    Completion completion = (Completion) command.args[0];
                    abxContext.clearSyncedActionHistoryInLocalDB(completion);
                    break;
                }
                case CLEAR_ALL_ACTION_HISTORY_IN_LOCAL_DB:
                    abxContext.clearCache();
                    break;
                case FETCH_IN_APP_MESSAGE: {
                    Completion completion = (Completion) command.args[0];
                    abxContext.fetchInAppMessage(completion);
                    break;
                }
                case GET_ALL_IN_APP_MESSAGE: {
                    Completion completion = (Completion) command.args[0];
                    abxContext.getAllInAppMessage(completion);
                    break;
                }
                case OPEN_IN_APP_MESSAGE: {
                    String messageId = (String) command.args[0];
                    Completion completion = (Completion) command.args[1];
                    abxContext.openInAppMessage(messageId, completion);
                    break;
                }
                case DELETE_ALL_IN_APP_MESSAGE_DB_CONTENTS:
                    abxContext.deleteAllInAppMessageDBContents();
                    break;
                // Every CommandType constant has a case above, so only a constant added without a
                // case lands here; run catches and logs the exception.
                default:
                    throw new IllegalStateException("Unexpected value: " + command.type);
            }
            // Runs after every case that breaks, including CHANGE_ABX_CONTEXT and INITIALIZE, on
            // the context current at this point.
            abxContext.pause();
        }

        /**
         * Clears the in-progress flag first so a later delete request can start, then disables
         * with a fixed message.
         */
        private void onSdkStopped() {

            deleteInProgress = false;
            disableSDK("SDK STOPPED");
        }

        /**
         * context here is the controller's ComponentProvider, not the Android Context carried by
         * the command.
         */
        private void onInitialized(String message) {
            changeABXContext(new SdkFacade(context, logger));
            AbxLog.d(message, true);
        }

        /**
         * The throwable's message, null or not, becomes the StoppedAbxContext message.
         */
        private void handleError(Throwable throwable) {

            disableSDK(throwable.getMessage());

            AbxLog.w(throwable.getMessage(), true);
        }
    }

    /**
     * dataRegistry must already be set, since nothing here checks for null; each handler receives
     * the old and new EventLog for its key.
     */
    public void registerListeners() {

        dataRegistry.ready = true;

        dataRegistry.register(EventType.LONG_S3_CONFIG_SELVEDEX_PAUSE, this::handlePause);

        dataRegistry.register(EventType.LONG_S3_CONFIG_SELVEDEX_ALL_STOP, this::handleAllStop);

        // A change to any of these four id keys triggers a registry refresh.
        dataRegistry.register(Arrays.asList(EventType.STRING_LAST_FIRSTOPEN_ID,
                EventType.STRING_LAST_DEEPLINK_ID,
                EventType.STRING_LAST_OPEN_ID,
                EventType.STRING_DFN_ID), this::handleIdChange);

        dataRegistry.register(EventType.STRING_SDK_VERSION, this::handleSdkVersionChange);

        dataRegistry.register(EventType.INT_IN_APP_MESSAGE_FETCH_MODE_VALUE, this::handleFetchModeChange);
    }

    private void handleIdChange(EventLog oldValue, EventLog newValue) {
        dataRegistry.refresh();
    }

    /**
     * A new long value of exactly 1 runs PauseHandler and then disables the SDK; any other value,
     * including 0, does nothing. A non-long value raises ValueException, which is logged.
     */
    private void handlePause(EventLog output, EventLog newValue) {

        try {

            if (newValue.getLongValue() == 1L) {

                new PauseHandler(logger).execute();

                disableSDK("Selvedex Pause");
            }
        } catch (EventLog.ValueException e) {
            AbxLog.e(e, true);
        }
    }

    private void handleFetchModeChange(EventLog oldValue, EventLog newValue) {

        // With no earlier value there is nothing to compare, so stored messages are kept.
        if (oldValue == null) {
            return;
        }

        try {
            DfnInAppMessageFetchMode oldMode =
                    DfnInAppMessageFetchMode.fromInteger(oldValue.getIntValue());
            DfnInAppMessageFetchMode newMode =
                    DfnInAppMessageFetchMode.fromInteger(newValue.getIntValue());

            // Differing modes wipe stored in-app messages; the delete goes through submit, so
            // before the drain it waits in backgroundQueue.
            if (oldMode != newMode) {
                submit(CommandType.DELETE_ALL_IN_APP_MESSAGE_DB_CONTENTS);
            }
        } catch (EventLog.ValueException e) {
            AbxLog.e(e, true);
        }
    }


    private void handleAllStop(EventLog output, EventLog newValue) {

        try {

            // Only exactly 1 stops the SDK; unlike pause, no PauseHandler runs.
            if (newValue.getLongValue() == 1L) {

                disableSDK("Selvedex All Stop");
            }
        } catch (EventLog.ValueException e) {
            AbxLog.e(e, true);
        }
    }

    private void handleSdkVersionChange(EventLog oldValue, EventLog newValue) {

        // The first write of the version, with no earlier value, changes nothing.
        if (oldValue == null) {
            return;
        }

        try {
            if (VersionComparator.compare(oldValue.getStringValue(),
                    "2.3.0.0") >= 0) {
                return;
            }
            AbxLog.d("SDKVersion changed, oldValue : " + oldValue.getStringValue() + ", newValue " +
                    ": " + newValue.getStringValue(), true);

            // Stores 0 expiry minutes and a null checksum for in-app messages, overwriting
            // whatever the older version left.
            EventLog inAppMessageMinutesToExpiry = new EventLog(EventType.INT_IN_APP_MESSAGE_MINUTES_TO_EXPIRY,
                    0, 5, SdkController.class.getName(), true);

            dataRegistry.put(inAppMessageMinutesToExpiry);

            EventLog inAppMessageChecksum = new EventLog(EventType.STRING_IN_APP_MESSAGE_CHECKSUM,
                    null, 5, SdkController.class.getName(), true);

            dataRegistry.put(inAppMessageChecksum);
        } catch (Exception e) {
            // Any failure, including ValueException from getStringValue, is logged; a failure
            // before a put leaves that put and later ones undone.
            AbxLog.e(e, true);
        }
    }

    /**
     * Needs context and logger, else nothing is stopped. Unregistering and the timer cancel still
     * run when changeABXContext refuses because the context is already stopped, and then the first
     * stop message stays.
     */
    public void disableSDK(String message) {

        if (context == null || logger == null) {
            AbxLog.d("controller.disableSDK is called before controller.startcontroller", true);
            return;

        }

        changeABXContext(new StoppedAbxContext(message, logger));

        ((ServiceLocator) context).unRegisterListeners();

        UploadTimer.instance().cancel();
    }


    /**
     * Runs immediately on the calling thread, not as a queued command. It cannot install the first
     * context, which must already be in the field, and refuses a swap to the same class, so a
     * second StoppedAbxContext is discarded.
     */
    public void changeABXContext(AbxContext abxContext) {

        if (this.abxContext == null || context == null) {
            AbxLog.d("controller.changeABXContext is called before controller.startcontroller", true);
            return;
        }

        if (this.abxContext.getClass() == abxContext.getClass()) {
            AbxLog.d("Same ABXContext! : " + this.abxContext.getClass().getName() + ", Cannot change " +
                    "ABXContext!", true);
            return;
        }

        // Both references are updated so they stay equal; the CHANGE_ABX_CONTEXT command updates
        // only the controller's.
        this.abxContext = abxContext;

        ((ServiceLocator) context).abxContext = abxContext;
    }

    /**
     * SELVEDEX 로그를 남기기 위해서 사용합니다.
     */
    public void sendLog(String tag, String msg) {

        // Nothing is sent without a logger; tag and msg are joined by a colon, so tag Push and msg
        // open give Push:open.
        if (logger != null) {
            logger.log(tag + ":" + msg);
        }
    }


    /**
     * The logged thread is the submitter's, not the one that runs the task; the returned Future is
     * discarded, so outcomes surface only through run's logging.
     */
    public final void runTask(ExecutorService executorService, CommandTask commandTask) {
        AbxLog.d("submit()->" + commandTask.command.type + " Thread: " + Thread.currentThread().getName(), true);
        executorService.submit(commandTask);
    }


    /**
     * Holds a type and its positional arguments; the varargs array is stored as passed.
     */
    public static class Command {
        public CommandType type;
        public Object[] args;

        public Command(CommandType type, Object... args) {
            this.type = type;
            this.args = args;
        }
    }


    /**
     * Each constant has a case in CommandTask.execute, which fixes the order and types of its
     * arguments.
     */
    public enum CommandType {
        CHANGE_ABX_CONTEXT,
        INITIALIZE,
        SAVE_USER_PROPERTY,
        SAVE_USER_PROPERTY_WITHOUT_EVENT,
        CLEAR_USER_PROPERTY,
        LOG_EVENT,
        LOG_SAME_EVENT_WITH_PAGING,
        FLUSH_ALL_EVENTS,
        ON_RESUME,
        ON_PAUSE,
        DEEPLINK,
        DEEPLINK_WITH_INTENT,
        GDPR_FORGET_ME,
        PUT_DATA_REGISTRY,
        RUN_IN_BACKGROUND_IN_ORDER,
        RUN_IN_BACKGROUND_WITHOUT_ORDER,
        DELETE_USER_DATA_AND_STOP_SDK,
        RESTART_SDK,
        FETCH_ACTION_HISTORY_FROM_SERVER,
        INSERT_PUSH_DATA,
        GET_ACTION_HISTORY,
        GET_ALL_ACTION_HISTORY,
        DELETE_ACTION_HISTORY,
        DELETE_ALL_ACTION_HISTORY,
        CLEAR_SYNCED_ACTION_HISTORY_IN_LOCAL_DB,
        CLEAR_ALL_ACTION_HISTORY_IN_LOCAL_DB,
        FETCH_IN_APP_MESSAGE,
        GET_ALL_IN_APP_MESSAGE,
        OPEN_IN_APP_MESSAGE,
        DELETE_ALL_IN_APP_MESSAGE_DB_CONTENTS,
    }
}

package io.selvedex.sdk.initializing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.selvedex.sdk.core.ComponentProvider;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.ActionHistory;
import io.selvedex.sdk.domain.model.ActionHistoryIdType;
import io.selvedex.sdk.domain.model.DfnInAppMessage;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.event.EventPackage;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.data.EventLog;
import io.selvedex.sdk.data.EventType;
import io.selvedex.sdk.event.AbxEvent;
import io.selvedex.sdk.exception.InvalidStateException;
import io.selvedex.sdk.processor.EventProcessor;
import io.selvedex.sdk.repository.EventDispatcher;
import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.configuration.SdkController;
import io.selvedex.sdk.config.ConfigAdapter;
import io.selvedex.sdk.configuration.AppConfiguration;
import io.selvedex.sdk.status.SdkStatusChecker;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * The state used before the SDK has finished initializing. Only initialize does real work here.
 * Lifecycle and user calls throw InvalidStateException, query calls report an Error, and reset,
 * pause, logEvent, onDataReceived and handleEventPackage do nothing.
 */
public class InitializingABXContext implements AbxContext {
    public ComponentProvider controller;
    public AppConfiguration store;

    public InitializingABXContext(ComponentProvider controller, AppConfiguration store) {
        this.controller = controller;
        this.store = store;
    }

    /**
     * Steps run in order and stop at the first failure: controller check, context injection, key
     * validation, user info refresh, disabled check, then processor setup. Key validation also
     * submits the keys for saving, so they are saved even when the SDK later turns out disabled.
     */
    @Override
    public Result<String> initialize(Context context, String appKey, String secretKey) {
        AbxLog.d("Trying to initialize Selvedex Remastered SDK", true);
        AbxLog.d("SDK Version :: 2.3.1.7", true);

        // A missing controller is reported as an Error, not thrown, so callers must check the
        // Result. Beyond this point the controller must be a ServiceLocator, or the casts below
        // throw ClassCastException.
        if (controller == null) {
            return Error.of("InitializngABXContext.initialize is called before startcontroller");
        }

        /**
         * context 주입
         */
        ((ServiceLocator) controller).context = context;

        if (!validateKeys(appKey, secretKey)) {
            return Error.of("Error occurred while processing appKey / secretKey.");
        }


        ((ServiceLocator) controller).getUserInfo().refresh();

        {
            //disable 설정시 SDK disable
            final boolean disabled;

            EventDispatcher eventDispatcher = ((ServiceLocator) controller).getStorage();

            // When the controller already reports the SDK disabled, checkDisabled gets noop.
            // Otherwise the stored configuration decides through ConfigAdapter.isDisabled.
            boolean sdkDisbled = ((SdkController) ((ServiceLocator) controller).configuration).isSdkReady();
            if (sdkDisbled) {
                disabled = SdkStatusChecker.isDisabled(eventDispatcher, InitializingABXContext::noop);
            } else {
                ConfigAdapter configAdapter = new ConfigAdapter(store);
                disabled = SdkStatusChecker.isDisabled(eventDispatcher, configAdapter::isDisabled);
            }

            if (disabled) {
                return Error.of("Selvedex Disabled");
            }
        }

        boolean initializeResult = true;
        try {
            // One flag is shared by every open callback and read once, after all open calls have
            // returned.
            AtomicBoolean success = new AtomicBoolean(true);
            List<EventProcessor> processors = new ArrayList<>();
            processors.add(((ServiceLocator) controller).appStateProvider.get());
            processors.add(((ServiceLocator) controller).getEventSender());
            // 모든 프로세서를 먼저 생성한 뒤 하나씩 연다
            for (EventProcessor processor : processors) {
                processor.create();
            }
            // Opening starts only after every create() has returned. An exception in either loop
            // skips the remaining processors, and the catch below reports it as an initialization
            // failure.
            for (EventProcessor processor : processors) {
                processor.open(new ProcessorOpenCallback(this, processor, success));
            }
            initializeResult = success.get();
        } catch (Exception e) {
            AbxLog.e("컴포넌트를 만들지 못했습니다.", e, true);
            initializeResult = false;
        }

        if (!initializeResult) {
            return Error.of("Error occurred while initializing data providers");
        }
        return Success.of("Result of initializing Selvedex SDK : Success");
    }

    @Override
    public void start() {
        throw new InvalidStateException();
    }

    @Override
    public void reset() {

    }

    @Override
    public void onDataReceived(String rData, List<JSONObject> datas) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void shutdown() {
        throw new InvalidStateException();
    }

    @Override
    public void stopSDK() {
        throw new InvalidStateException();
    }

    @Override
    public Result<Empty> restartSDK(String userId) {
        // Returns an Error instead of throwing, unlike start or shutdown, so the call is ignored
        // without breaking the caller.
        String message = String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.",
                "InitializingABXContext",
                "restartSDK");
        return Error.of(message);
    }

    /**
     * 앱 라이프 사이클
     */
    @Override
    public void onActivityResumed(final Activity activity) {
        throw new InvalidStateException();
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        throw new InvalidStateException();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        throw new InvalidStateException();
    }

    /**
     * 유저 설정
     */
    @Override
    public void setUserId(String userId) {
        throw new InvalidStateException();
    }

    @Override
    public Result<Empty> deleteUserData(String userId) {
        String message = String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.",
                "InitializingABXContext",
                "deleteUserData");
        return Error.of(message);
    }

    @Override
    public void setEventListener(EventLog listener) {
        throw new InvalidStateException();
    }

    @Override
    public void logEvent(AbxEvent event) {

    }

    @Override
    public void flushAllEvents(Completion<Result<Empty>> completion) {
        // The completion receives the Error before the exception is thrown, so callers see both.
        // The in-app message and action history methods below follow the same pattern.
        completion.handle(Error.of("현재상태 : " + "InitializingABXContext" +
                " 에서는 " + "flushAllEvents" + " 명령을 수행할 수 없습니다. 호출은 무시됩니다."));
        throw new InvalidStateException();
    }

    @Override
    public Boolean isDisabled(EventPackage eventPackage) {
        return null;
    }

    @Override
    public void handleEventPackage(EventPackage eventPackage) {

    }

    @Override
    public void fetchInAppMessage(Completion<Result<Empty>> completion) {
        completion.handle(Error
                .of("현재상태 : " + "InitializingABXContext" + " 에서는 " + "fetchInAppMessage" + " 명령을 수행할 " +
                        "수 " +
                        "없습니다. 호출은 무시됩니다."));
        throw new InvalidStateException();
    }

    @Override
    public void getAllInAppMessage(Completion<Result<List<DfnInAppMessage>>> completion) {
        completion.handle(Error
                .of("현재상태 : " + "InitializingABXContext" + " 에서는 " + "getAllInAppMessage" + " 명령을 수행할 " +
                        "수 " +
                        "없습니다. 호출은 무시됩니다."));
        throw new InvalidStateException();
    }

    @Override
    public void openInAppMessage(String messageId, Completion<Result<Empty>> completion) {
        completion.handle(Error
                .of("현재상태 : " + "InitializingABXContext" + " 에서는 " + "openInAppMessage" + " 명령을 수행할 " +
                        "수 " +
                        "없습니다. 호출은 무시됩니다."));
        throw new InvalidStateException();
    }

    @Override
    public void deleteAllActionHistory(@Nullable String id, @Nullable ActionHistoryIdType idType,
                                       Completion<Result<Empty>> completion) {
        completion.handle(Error.of(
                String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext",
                        "deleteAllActionHistory")));
        throw new InvalidStateException();
    }


    @Override
    public void getAllActionHistory(List<String> ids, Completion<Result<List<ActionHistory>>> completion) {
        completion.handle(Error.of(
                String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext",
                        "getAllActionHistory")));
        throw new InvalidStateException();
    }

    @Override
    public void deleteActionHistory(@Nullable String id, String historyId, long timestamp,
                                    Completion<Result<Empty>> completion) {
        completion.handle(Error.of(
                String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext",
                        "deleteActionHistory")));
        throw new InvalidStateException();
    }


    @Override
    public void fetchActionHistoryFromServer(@Nullable String id, ActionHistoryIdType type,
                                             List<String> ids,
                                             Completion<Result<List<ActionHistory>>> completion) {
        completion.handle(Error.of(
                String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext",
                        "fetchActionHistoryFromServer")));
        throw new InvalidStateException();
    }

    @Override
    public void getActionHistory(int offset, int limit, List<String> ids,
                                 Completion<Result<List<ActionHistory>>> completion) {
        completion.handle(Error.of(
                String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext",
                        "getActionHistory")));
        throw new InvalidStateException();
    }

    @Override
    public void clearSyncedActionHistoryInLocalDB(Completion<Result<Empty>> completion) {
        completion.handle(Error.of(
                String.format("현재상태 : %s 에서는 %s 명령을 수행할 수 없습니다. 호출은 무시됩니다.", "InitializingABXContext",
                        "clearSyncedActionHistoryInLocalDB")));
        throw new InvalidStateException();
    }
    
    /**
     * Both keys must be non-null, non-empty and exactly 22 characters long. The app key is checked
     * first, so only its error is logged when both keys are bad.
     */
    public final boolean validateKeys(String key1, String key2) {
        if (CommonUtils.isNullOrEmpty(key1) || key1.length() != 22) {
            AbxLog.e("AppKey가 길이 22의 문자열이 아닙니다.", true);
            return false;
        }

        if (CommonUtils.isNullOrEmpty(key2) || key2.length() != 22) {
            AbxLog.e("SecretKey가 길이 22의 문자열이 아닙니다.", true);
            return false;
        }
        AbxLog.d("Both AppKey and SecretKey are valid", true);

        // Saving is submitted only after both checks pass. True is returned whatever the save
        // later does.
        androidx.lifecycle.p_2.<EventDispatcher>h(controller, controller, 10)
                .ifPresent(storage -> saveKeys(key1, key2, storage));
        return true;
    }

    /**
     * Both entries are put before a single commit, so the pair is committed together.
     */
    public static void saveKeys(String appKey, String secretKey, EventDispatcher repo) {
        repo.put(new EventLog(
                EventType.STRING_APPKEY,
                appKey,
                5, "Initializing", false));
        repo.put(new EventLog(
                EventType.STRING_SECRETKEY,
                secretKey, 5, "Initializing", false));
        repo.commit();
    }

    /**
     * Stands in for the config check when the controller already reports the SDK disabled.
     */
    public static void noop() {
    }
}

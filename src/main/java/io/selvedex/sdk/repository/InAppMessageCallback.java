/*
 * Turns the in-app message API call's outcome into a result for the caller's completion. On
 * success, the response body is written through the InAppMessageDao that was passed as the
 * connection state. The write runs as a task on the repository's inAppMessageExecutor, not on the
 * calling thread. On failure, the completion gets an error at once. The executor is read when the
 * response arrives, so a shutdown between request and response yields an error instead of a
 * submit.
 */
package io.selvedex.sdk.repository;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Error;
import io.selvedex.sdk.domain.model.Success;
import io.selvedex.sdk.inappmessage.InAppMessageDao;
import io.selvedex.sdk.network.ApiConnection;

public class InAppMessageCallback implements ApiConnection.Callback {

    private final RepositoryImpl repository;
    private final Completion completion;

    public InAppMessageCallback(RepositoryImpl repository, Completion completion) {
        this.repository = repository;
        this.completion = completion;
    }

    @Override
    public void onSuccess(String response, int code, Object state) {
        // The state is whatever the connection was built with; RepositoryImpl.requestInAppMessages
        // passes its InAppMessageDao, which is what makes this cast hold.
        InAppMessageDao inAppMessageDao = (InAppMessageDao) state;
        AbxLog.d("Terminated inAppMessageApiConnection", true);
        AbxLog.d("inAppMessageApiConnection connectSuccess !! response: " + response, true);
        // A null executor or a null completion ends here with only a log line, and no result is
        // delivered.
        if (repository.inAppMessageExecutor == null) {
            AbxLog.d("inAppMessageExecutorService is null", true);
            return;
        }
        if (completion == null) {
            AbxLog.d("completion is null", true);
            return;
        }
        if (repository.inAppMessageExecutor.isShutdown()) {
            completion.handle(Error.of("inAppMessageExecutorService is shutdowned"));
            return;
        }
        repository.inAppMessageExecutor.submit(() -> InAppMessageCallback.saveApiResponse(inAppMessageDao, response, completion));
    }

    @Override
    public void onFailure(int code, Object state) {
        InAppMessageDao inAppMessageDao = (InAppMessageDao) state;
        AbxLog.d("Terminated inAppMessageApiConnection", true);
        AbxLog.d("inAppMessageApiConnection connectFail !! ", true);
        if (completion == null) {
            AbxLog.d("completion is null", true);
            return;
        }
        completion.handle(Error.of("inAppMessageApiConnection connectFail !!"));
    }

    /**
     * Any exception from insertApiResponse becomes an Error result, so the completion gets one
     * result on either path.
     */
    public static void saveApiResponse(InAppMessageDao inAppMessageDao, String response, Completion completion) {
        try {
            inAppMessageDao.insertApiResponse(response);
            completion.handle(Success.empty());
        } catch (Exception e) {
            AbxLog.d("inserApiResponse2Table jsonerror : " +
                    e, true);
            completion.handle(Error.of(e));
        }
    }
}

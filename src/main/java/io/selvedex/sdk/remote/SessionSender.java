/*
 * Forwards the server work of a new session to the repository, fetching the repository from the
 * service locator on each call. The work covers the in-app message check and request, the DFN id
 * request, and starting the TV attribution beacon.
 */
package io.selvedex.sdk.remote;

import io.selvedex.sdk.core.ServiceLocator;
import io.selvedex.sdk.domain.function.Completion;
import io.selvedex.sdk.domain.model.Empty;
import io.selvedex.sdk.domain.model.Result;
import io.selvedex.sdk.utils.CommonUtils;

/**
 * The server work a new session starts, done through the repository.
 */
public class SessionSender {
    public final ServiceLocator locator;

    public SessionSender(ServiceLocator locator) {
        this.locator = locator;
    }

    public void prepareSession() {
        locator.getRepository().runInAppMessageCheck();
    }

    public void requestInAppMessage(Completion<Result<Empty>> completion) {
        locator.getRepository().requestInAppMessages(completion);
    }

    public void requestDfnId() {
        locator.getRepository().requestDfnId();
    }

    public void setDfnId(String dfnId) {
        // A null or empty id starts no beacon.
        if (!CommonUtils.isNullOrEmpty(dfnId)) {
            locator.getRepository().startTvAttributionBeacon(dfnId);
        }
    }
}

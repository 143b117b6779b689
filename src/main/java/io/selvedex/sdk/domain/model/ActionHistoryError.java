/*
 * Fixed failure kinds of action history operations, each of which can become an Error result.
 */
package io.selvedex.sdk.domain.model;

public enum ActionHistoryError {
    SQLITE_QUERY_ERROR("local action history query failed"),
    NULL_RESPONSE_ERROR("server answered nothing"),
    SYNC_SERVER_ERROR("action history server request failed"),
    DELETE_REMOTE_DB_FAIL_ERROR("server delete failed"),
    NULL_ACTION_HISTORY_API_MODEL_ERROR("action history request could not be built");

    public final String message;

    ActionHistoryError(String message) {
        this.message = message;
    }

    /**
     * Generic so that any Result type can carry it; for example SQLITE_QUERY_ERROR gives the
     * message "SQLITE_QUERY_ERROR: local action history query failed".
     */
    public <T> Result<T> getError() {
        return Error.of(name() + ": " + message);
    }
}

package io.selvedex.sdk.domain.model;

/**
 * Where the SDK stands after deleteUserData or restartSDK, and whether the server heard it.
 */
public enum InitState {
    NORMAL,
    DELETE_SYNCED,
    DELETE_NOT_SYNCED,
    INIT_RESTART_SYNCED,
    INIT_RESTART_NOT_SYNCED
}

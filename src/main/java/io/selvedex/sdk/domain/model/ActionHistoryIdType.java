package io.selvedex.sdk.domain.model;

/**
 * Whose action history a call means: a logged-in user's or the device's.
 */
public enum ActionHistoryIdType {
    USER_ID, DEVICE_ID
}

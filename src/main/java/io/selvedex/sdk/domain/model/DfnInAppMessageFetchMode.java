package io.selvedex.sdk.domain.model;

/**
 * Whose in-app messages are fetched: the device's or the logged-in user's.
 */
public enum DfnInAppMessageFetchMode {
    ADID(0), USER_ID(1);

    private final int value;

    DfnInAppMessageFetchMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values (and -1, "never set") read as ADID.
     */
    public static DfnInAppMessageFetchMode fromInteger(int value) {
        return value == USER_ID.value ? USER_ID : ADID;
    }
}

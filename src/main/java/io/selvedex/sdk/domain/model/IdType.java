/*
 * Which identifier event sampling is keyed on.
 */
package io.selvedex.sdk.domain.model;

public enum IdType {
    ADID, UUID, NONE;

    /**
     * The match ignores case; null or any other text gives NONE.
     */
    public static IdType from(String value) {
        if ("adid".equalsIgnoreCase(value)) return ADID;
        if ("uuid".equalsIgnoreCase(value)) return UUID;
        return NONE;
    }
}
